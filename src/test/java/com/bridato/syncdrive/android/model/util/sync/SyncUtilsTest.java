/*
 * Runs the backup path from SyncUtils.checkUpdatesThenSync through the services it starts: on
 * Wi-Fi, on a mobile network with Wi-Fi only set, and with no network. SyncUtils is built by hand
 * on the model test setup. Its sync listener, error listener, instrumentation and permission
 * notifications are recorders over one events list, and it and its helpers are put into the test
 * application's object list. Started services are read one at a time from the shadow application
 * and then built with Robolectric. The sync status in the preferences shows how far a sync got.
 */
package com.bridato.syncdrive.android.model.util.sync;

import static com.bridato.syncdrive.android.model.ModelTestSetup.provider;
import static com.bridato.syncdrive.android.model.ModelTestSetup.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.nab.util.AsyncTaskHandler;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.fusionone.android.sync.provider.Settings;
import com.minonia.android.instrumentation.IImplementation;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.storage.preferences.PreferencesEndPointImpl;
import com.minonia.syncdrive.android.nab.NabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ModelTestSetup.App runs as the application for every test here, holding the objects list filled
 * in setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModelTestSetup.App.class)
public class SyncUtilsTest {

    ModelTestSetup model;
    Context context;
    final List<String> events = new ArrayList<>();
    PreferencesEndPointImpl preferences;
    SyncPreferences syncPreferences;
    VaultSyncManager vault;
    SyncUtils syncUtils;
    ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
        context = model.context;
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active network before anything is built, so a plain sync call sees
        // Wi-Fi.
        network(ConnectivityManager.TYPE_WIFI);
        // The same preferences object backs SyncPreferences, the task factory and SyncUtils.
        preferences = new PreferencesEndPointImpl(context, "t-model-sync");
        syncPreferences = new SyncPreferences(preferences);
        // One SyncState is shared by the task factory and SyncUtils.
        SyncState state = new SyncState();
        vault = new VaultSyncManager(context, model.log);
        WifiStatusProvider wifi = new WifiStatusProvider((WifiManager) context.getSystemService(Context.WIFI_SERVICE),
                connectivity, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), model.log,
                context.getContentResolver());
        SyncUtilsTaskFactory tasks = new SyncUtilsTaskFactory(context, model.log, provider(new SyncServiceChecker(vault)),
                preferences, provider(model.configUpdater), model.apiConfig, provider(model.auth), state,
                provider(new LocalMediaScanner(context, model.log, new LocalDescriptionFactory())));
        ICloudSDKShareObject share = CloudSDKShareObjectImpl.getInstance();
        NabManager nab = new NabManager(context, model.log, new BatteryState(context, model.log, model.apiConfig,
                new UploadQueueState()), provider(model.auth), provider(model.apiConfig), new NabUtil(context));
        syncUtils = new SyncUtils(context, recorder(SyncListener.class, events), tasks, model.log, wifi, model.apiConfig,
                share.getStorage(), share.getDataStorage(), syncPreferences, provider(new SyncConfigurationPrefHelper(context
                .getContentResolver(), model.log)), null, state, new NabUtil(context), new AsyncTaskHandler(),
                new PreferenceManager(model.log, new PackageNameHelper(context), context), preferences,
                recorder(ErrorListener.class, events), nab, null, (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE), model.auth);
        // Set after construction, so the instrumentation implementation is a recorder over events
        // as well.
        syncUtils.mInstrumentationManager = new InstrumentationManager();
        syncUtils.mInstrumentationManager.setImplementation(recorder(IImplementation.class, events));
        syncUtils.mPermissionNotifications = recorder(IPermissionNotification.class, events);
        // Cleared first so that no object from an earlier test remains. The objects go in as log,
        // SyncUtils, vault manager, preferences, Wi-Fi provider and connectivity state.
        ModelTestSetup.App.objects.clear();
        ModelTestSetup.App.objects.add(model.log);
        ModelTestSetup.App.objects.add(syncUtils);
        ModelTestSetup.App.objects.add(vault);
        ModelTestSetup.App.objects.add(preferences);
        ModelTestSetup.App.objects.add(wifi);
        ConnectivityState connectivityState = new ConnectivityState(context, model.log, connectivity);
        // Registered so that the connectivity broadcasts sent by network() reach it.
        connectivityState.register();
        ModelTestSetup.App.objects.add(connectivityState);
    }

    @After
    public void tearDown() throws Exception {
        model.close();
    }

    /**
     * Unlike the helper in the connectivity test, this one does not idle the main looper after the
     * broadcast.
     */
    private void network(Integer type) {
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The service the sync started last, waiting for the background checks (20 s at most). */
    private Intent started() throws Exception {
        // Each getNextStartedService call takes the next service off the shadow's queue, so
        // successive calls see successive services. The array carries the found intent out of the
        // callable.
        final Intent[] started = new Intent[1];
        ModelTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf((android.app.Application) context).getNextStartedService();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * A sync asked for on Wi-Fi checks for updates, then starts the backup service, which asks the
     * vault SyncAdapter for a vault sync; when the vault sync succeeds the backup is completed.
     */
    @Test
    public void checkUpdatesThenSyncReachesTheVaultSync() throws Exception {
        // Flags 8 must come through unchanged as the "flags" extra of the started service.
        syncUtils.checkUpdatesThenSync(context, 8);
        Intent intent = started();
        assertEquals(SyncService.class.getName(), intent.getComponent().getClassName());
        assertEquals(8, intent.getIntExtra("flags", 0));

        // create, then startCommand with flags 0 and start id 1, runs the service as for one
        // start.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, intent).create();
        service.startCommand(0, 1);
        // The status is 1 right after the start and 2 once the vault sync is reported as
        // succeeded.
        assertEquals(1, syncPreferences.getSyncStatus());
        // The vault sync adapter's authority is the package name plus ".cloudsdk.vault.sync".
        final String authority = context.getPackageName() + ".cloudsdk.vault.sync";
        ModelTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until an account of the type named by R.string.d exists and the shadow
                // resolver counts at least one sync request for that account and authority.
                Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(
                        com.bridato.syncdrive.android.model.R.string.d));
                return accounts.length > 0 && ShadowContentResolver.getStatus(accounts[0], authority) != null
                        && ShadowContentResolver.getStatus(accounts[0], authority).syncRequests > 0;
            }
        });
        // The success broadcast the backup waits on before it completes.
        context.sendBroadcast(new Intent("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED"));
        ModelTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return syncPreferences.getSyncStatus() == 2;
            }
        });
        assertTrue(events.toString(), events.toString().contains("BackupCompleted"));
    }

    /**
     * With Wi-Fi only set and only a mobile network the sync waits for Wi-Fi; the wait service
     * starts it once Wi-Fi connects. Without any network the backup is cancelled, silently when
     * it started by itself.
     */
    @Test
    public void syncWaitsForWifiOrIsCancelledWithoutNetwork() throws Exception {
        // A value of 1 for is.wifi.on sets the sync to Wi-Fi only.
        Settings.createOrUpdateSetting(context.getContentResolver(), "is.wifi.on", 1);
        network(ConnectivityManager.TYPE_MOBILE);
        syncUtils.checkUpdatesThenSync(context, 8);
        Intent wait = started();
        assertEquals(WaitForWifiService.class.getName(), wait.getComponent().getClassName());
        // The started service is the wait service, not the sync.
        assertTrue(syncUtils.isWaitingForWifi());

        ServiceController<WaitForWifiService> waiting = Robolectric.buildService(WaitForWifiService.class, wait).create();
        waiting.startCommand(0, 1);
        // Wi-Fi connecting while the wait service runs makes it start SyncService with the same
        // flags 8.
        network(ConnectivityManager.TYPE_WIFI);
        Intent sync = started();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(8, sync.getIntExtra("flags", 0));

        // With no network, both calls end in a cancelled backup. They differ only in flags, 8 and
        // 1, and the events must show one NO_WIFI_OR_MOBILE and one ABORT_SILENTLY cancellation.
        network(null);
        syncUtils.checkUpdatesThenSync(context, 8);
        syncUtils.checkUpdatesThenSync(context, 1);
        ModelTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("onBackupStateChanged CANCELLED NO_WIFI_OR_MOBILE true");
            }
        });
        // Checked without waiting, once the NO_WIFI_OR_MOBILE entry has arrived.
        assertTrue(events.toString(), events.contains("onBackupStateChanged CANCELLED ABORT_SILENTLY true"));
    }
}
