/*
 * Starts ShareStateUpdateService under Robolectric with ModelTestSetup.App as the application, so
 * the service's @Inject fields are filled from App.objects. setUp fills that list with the log, a
 * cloud share controller, a ShareStateManager over it and the package helpers. Each update()
 * starts the service and idles the main looper until the service stops itself. The test then
 * checks the broadcasts and the state kept by the ShareStateManager against the replies routed on
 * the store's loopback server.
 */
package com.bridato.syncdrive.android.model.cloudshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = ModelTestSetup.App.class)
public class ShareStateUpdateServiceTest {

    ModelTestSetup model;
    ShareStateManager states;
    /**
     * The action the service's update broadcast is expected to carry.
     */
    final String action = "com.bridato.syncdrive.android.ui.SHARE_INFO_UPDATED";

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
        ICloudSDKShareObject share = CloudSDKShareObjectImpl.getInstance();
        CloudShareController controller = CloudShareControllerFactory.newController(model.context, model.log, share);
        states = new ShareStateManager(model.log, model.context, share, controller);
        // objects is static and shared by every test, so it is cleared first. App.inject takes the
        // first instance of a field's type, so the order here matters when types overlap.
        ModelTestSetup.App.objects.clear();
        ModelTestSetup.App.objects.add(model.log);
        ModelTestSetup.App.objects.add(controller);
        ModelTestSetup.App.objects.add(states);
        ModelTestSetup.App.objects.add(new PackageNameHelper(model.context));
        ModelTestSetup.App.objects.add(new PackageSignatureHelper(model.context));
    }

    @After
    public void tearDown() throws Exception {
        model.close();
    }

    /** Runs the service once and waits until it has stopped itself. */
    private void update() throws Exception {
        final ServiceController<ShareStateUpdateService> service = Robolectric.buildService(ShareStateUpdateService.class)
                .create().startCommand(0, 1);
        ModelTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isStoppedBySelf turns true once the service calls stopSelf; waitFor throws if
                // that has not happened within 20 s.
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
    }

    /**
     * The count of unviewed shares is read from the cloud-share service, kept as the share state
     * and broadcast to the app; when it cannot be read nothing is told.
     */
    @Test
    public void unviewedSharesAreCountedKeptAndBroadcast() throws Exception {
        model.store.cloud.server.route("GET /cs/shares/count", 200, "application/vnd.bridato.cloud.share-1.0+xml",
                "<count xmlns=\"http://cloud.share.bridato.com/ns/1.0\">3</count>");
        update();
        // Only the last broadcast is checked, since others may have been sent before it.
        List<Intent> sent = shadowOf((Application) model.context).getBroadcastIntents();
        assertEquals(action, sent.get(sent.size() - 1).getAction());
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("new_shares_count", -1));
        assertEquals(3, states.getShareInfo().getInt("new_shares_count"));
        // One of the recorded requests must mention "unviewed", showing the count asked for is of
        // unviewed shares.
        assertTrue(model.store.requests().toString(), model.store.requests().toString().contains("unviewed"));

        // Same key, so this replaces the earlier route; the next update gets a 500 with an empty
        // body.
        model.store.cloud.server.route("GET /cs/shares/count", 500, "application/xml", "");
        int broadcasts = sent.size();
        update();
        // An unchanged broadcast count shows nothing is sent when the count cannot be read.
        assertEquals(broadcasts, shadowOf((Application) model.context).getBroadcastIntents().size());
    }
}
