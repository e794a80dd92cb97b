/*
 * Drives the home-screen engine end to end against the model test setup. Two photo rows go
 * straight into the vault database, the fake cloud server is given one album and one share, and
 * then the engine is started. Its listener turns every loaded set of intervals into a text
 * snapshot and notes when a refresh finishes. The test waits for "refreshed" and then checks the
 * last snapshot. The listener writes the events and snapshots lists while the test reads them, so
 * both are only touched under their own locks.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import static com.bridato.syncdrive.android.model.ModelTestSetup.provider;
import static com.bridato.syncdrive.android.model.ModelTestSetup.recorder;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.containers.Base;
import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.syncdrive.android.nab.NabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    ModelTestSetup model;
    Engine engine;
    /**
     * Holds the listener's "refreshed" entry. The recorders built in setUp are handed this same
     * list, so every writer and the polling reader lock on it.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Holds one string per onIntervalsLoaded call, in call order; only the last one is checked.
     */
    final List<String> snapshots = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
        Context context = model.context;
        // The offline-mode manager below needs a Wi-Fi status provider, built here from the test
        // context's own system services.
        WifiStatusProvider wifi = new WifiStatusProvider((WifiManager) context.getSystemService(Context.WIFI_SERVICE),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), model.log, context.getContentResolver());
        // Every collaborator is built fresh on the model's context, log and configuration. The
        // thumbnail cache and the intent activity manager are recorders over the events list
        // rather than real objects.
        engine = new Engine(context, model.log, new PlaylistDefinitionManager(model.log), new QueryMapper(),
                new VaultContract(context), model.apiConfig, recorder(ThumbnailCacheManager.class, events),
                new ShareDataEndPoint(context, model.log), new VaultSyncManager(context, model.log),
                new NabManager(context, model.log, new BatteryState(context, model.log, model.apiConfig, new UploadQueueState()),
                        provider(model.auth), provider(model.apiConfig), new NabUtil(context)),
                new ServerMessageStore(context, model.log, model.apiConfig), new RemoteDescriptionFactory(model.apiConfig,
                model.log), new OfflineModeManager(context, provider(recorder(IntentActivityManager.class, events)), wifi,
                new AuthenticationStorage(context, model.log, false), model.log, false),
                new LocalMediaScanner(context, model.log, new LocalDescriptionFactory()), new PackageNameHelper(context));
        // the home screen of this carrier shows no contacts, messages or calls
        engine.loadDataSetConfig(new ByteArrayInputStream(
                "{\"classes\":[{\"contacts\":false},{\"messages\":false},{\"calls\":false}]}".getBytes("UTF-8")));
        // Added in setUp, before any test calls start, so no snapshot or refresh can come before
        // the listener is in place.
        engine.addListener(new EngineListener() {
            public void startLoading() {
            }

            public void stopLoading() {
            }

            // Builds one line per set of intervals. Each item gives its type, a colon and then its
            // number if it is a Count or its key if not, followed by a space; two photo rows
            // counted as images give "images:2 ".
            public void onIntervalsLoaded(OrderedIntervals intervals) {
                StringBuilder items = new StringBuilder();
                for (int i = 0; i < intervals.getItemCount(); i++) {
                    Base item = intervals.getItem(i);
                    items.append(item.getType()).append(':').append(item instanceof Count ? ((Count) item).getCount()
                            : item.getKey()).append(' ');
                }
                synchronized (snapshots) {
                    snapshots.add(items.toString());
                }
            }

            public void onDataLoaded() {
            }

            // This is the test's wait condition: once this entry is added, the last snapshot is
            // taken as the refreshed state.
            public void onRefreshFinished() {
                synchronized (events) {
                    events.add("refreshed");
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Stops the engine before the model it was built on is closed.
        engine.stop();
        model.close();
    }

    /**
     * Inserts one /Photos file row straight into the vault database of the shared cloud SDK
     * object. insertOrThrow makes a rejected row fail the test at once.
     */
    private void photo(String name) {
        ContentValues row = new ContentValues();
        row.put("repository", model.store.repository());
        row.put("parentPath", "/Photos");
        row.put("name", name);
        row.put("file", 1);
        row.put("mediaType", 1);
        // A content token per name keeps the two rows apart.
        row.put("contentToken", "ct-" + name);
        // Created one second ago, so the row counts among today's.
        row.put("versionCreated", System.currentTimeMillis() - 1000);
        CloudSDKShareObjectImpl.getInstance().getVaultDatabase().getWritableDatabase().insertOrThrow("file", null, row);
    }

    /**
     * Started, the engine loads today's vault counts, the albums of DV-ext and the shares of the
     * cloud-share service, and hands its listeners the intervals holding them.
     */
    @Test
    public void engineLoadsCountsAlbumsAndShares() throws Exception {
        photo("a.jpg");
        photo("b.jpg");
        // Server dates are written in UTC with a literal Z. Formatting one minute back keeps every
        // creation date just before the engine's own clock reading.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = iso.format(new Date(System.currentTimeMillis() - 60000));
        // The album lookup is routed under the test user's path and answers with one image-video
        // album pointing at a.jpg.
        model.store.cloud.server.route("GET /dvext/user/" + model.store.user + "/playlist", 200,
                "application/vnd.bridato.dv-1.10+xml", "<playlistDefinitions xmlns=\"http://playlist.dv.bridato.com/ns/1.0\""
                        + " totalCount=\"1\"><playlistDefinition><uid>p1</uid><name>Summer</name><type>image-video</type>"
                        + "<creationDate>" + now + "</creationDate><repositoryPath>Default:/Photos/a.jpg</repositoryPath>"
                        + "</playlistDefinition></playlistDefinitions>");
        // Answers with one private share that has a single image sample and one member, dated like
        // the album.
        model.store.cloud.server.route("GET /cs/shares", 200, "application/vnd.bridato.cloud.share-1.0+xml",
                "<shares xmlns=\"http://cloud.share.bridato.com/ns/1.0\"><totalCount>1</totalCount><share><uid>s1</uid>"
                        + "<name>Trip</name><sharer><uid>u9</uid><firstName>Ann</firstName><email>ann@example.org</email></sharer>"
                        + "<member><uid>m1</uid><email>bob@example.org</email></member><resourceSummaryGroup>"
                        + "<type>file</type><subType>image</subType><count>1</count><sample><uid>r1</uid><name>c.jpg</name><type>file</type>"
                        + "<resourceId>/Photos/c.jpg</resourceId>"
                        + "<contentToken>ct1</contentToken><lastModifiedDate>" + now + "</lastModifiedDate></sample>"
                        + "</resourceSummaryGroup><totalMemberCount>1</totalMemberCount><totalResourceCount>1</totalResourceCount><visibility>private</visibility>"
                        + "<creationDate>" + now + "</creationDate><lastModifiedDate>" + now + "</lastModifiedDate>"
                        + "<inboundLastModifiedDate>" + now + "</inboundLastModifiedDate></share></shares>");

        // start must report true; the load then goes on while the test polls for the refresh.
        assertTrue(engine.start());
        ModelTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (events) {
                    return events.contains("refreshed");
                }
            }
        });
        String last;
        synchronized (snapshots) {
            last = snapshots.isEmpty() ? "" : snapshots.get(snapshots.size() - 1);
        }
        // On failure the message shows every snapshot. The two inserted photos must show as
        // images:2, while albums and shares are only checked to appear, not counted; an empty
        // string, when no snapshot arrived, fails the check.
        assertTrue(snapshots.toString(), last.contains("images:2") && last.contains("albums:") && last.contains("shares:"));
    }
}
