package com.minonia.cloudsdk.impl.pdsync;

import android.content.Context;

import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.impl.api.PDPreferencesImpl;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;

/**
 * Personal Data sync preferences
 */
public class PDSyncPreferencesImpl
        extends PDPreferencesImpl
        implements IPDSyncPreferences {

    /** Auto sync key  */
    private static final String AUTO_SYNC = "AUTO_SYNC";

    /** Auto synced */
    private boolean mAutoSync;

    /**
     * Constructor
     * @param context used to access to Shared preferences
     * @param aServicePreferences service preferences
     * @param cl client to get specific properties
     */
    public PDSyncPreferencesImpl(Context context,
            PreferencesEndPoint aServicePreferences, Client cl) {
        super(context, aServicePreferences, cl);
        // Without an endpoint, mAutoSync keeps the Java default of false, not the stored default
        // of true.
        if (mPreferencesEndPointImpl != null) {
            // Auto sync is on by default when the key has never been saved.
            mAutoSync = mPreferencesEndPointImpl.getBooleanPreference(
                    AUTO_SYNC, true);
        }
    }

    @Override
    public void setAutoSync(boolean autoSync) {
        mAutoSync = autoSync;
        // Each change is saved immediately under AUTO_SYNC, so a new instance reads it back in its
        // constructor.
        mPreferencesEndPointImpl.saveBooleanPreference(AUTO_SYNC, mAutoSync);
    }
    
    @Override
    public boolean isAutoSync() {
        return mAutoSync;
    }


}
