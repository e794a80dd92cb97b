/*
 * Starts the CloudSDK inside an Android service, wires up what a sync adapter needs, and hands
 * that adapter's binder to clients that bind. onCreate takes the log, client, authentication
 * storage, maintenance mode and vault database from the shared object. It builds a
 * DvConfiguration, an operation factory and an executor from them and passes these, with the
 * content resolver, to the SyncAdapter. Local configuration is fetched on a separate thread that
 * nothing waits for. If a CloudSDKException escapes setup, mSyncAdapter stays null and onBind
 * returns null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.AtpPlatform;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.DVOperationFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

public class SyncService extends Service {
    private static final String TAG = SyncService.class.getSimpleName();
    /**
     * Null until onCreate finishes its setup; onBind reads it to decide which binder to return.
     */
    SyncAdapter mSyncAdapter;
    private ApiConfigManager mApiConfigManager;
    Log mLog;
    private DvConfiguration mDvConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        // Trigger CloudSDK initialisation for sync service purposes.
        try {
            CloudSDK.createInstance(this, new LogImpl());
            ICloudSDKShareObject shareObject = CloudSDKShareObjectImpl.getInstance();
            mLog = shareObject.getLog();
            mApiConfigManager = ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager())
                    .getApiConfigManager();
            // The thread is started and never joined, so the adapter below may be built before
            // local configuration has loaded; a ConfigurationException from the fetch is
            // swallowed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager()).retrieveLocalConfig(null);
                    } catch (ConfigurationException e) {
                        // no-op
                    }
                }
            }).start();
            mDvConfiguration = new DvConfiguration(mApiConfigManager, mLog, shareObject.getClient());

            // The same mDvConfiguration object goes both to the Android platform and to the
            // factory, so both work from one configuration.
            DVOperationFactory dvOperationFactory = new DVOperationFactory(new AtpPlatform(AndroidPlatformFactory.createPlatform(this, mDvConfiguration),
                    mApiConfigManager, mLog, shareObject.getClient()), mDvConfiguration, null, null);

            mSyncAdapter = new SyncAdapter(this, new DvOperationExecutor(mApiConfigManager, mLog, new HttpRequestHelper(mLog, shareObject.getAuthenticationStorage()), shareObject.getMaintenanceMode()),
                    getApplicationContext().getContentResolver(), dvOperationFactory, mApiConfigManager, mLog, shareObject.getVaultDatabase(), shareObject.getVaultContract());

        } catch (CloudSDKException e) {
            // Logs through android.util.Log because mLog is only assigned after createInstance
            // returns and may still be null here.
            android.util.Log.e(TAG, new StringBuilder("Service created CloudSDK.createInstance ").append(e).toString(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null instead of throwing when setup failed, so a bind gets no binder.
        return mSyncAdapter != null ? mSyncAdapter.getSyncAdapterBinder() : null;
    }
}
