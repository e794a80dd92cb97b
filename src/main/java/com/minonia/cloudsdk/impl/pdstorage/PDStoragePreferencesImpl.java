/*
 * Keeps the auto-upload setting in memory, loading it from the preferences endpoint at
 * construction and writing it back on every set.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import android.content.Context;

import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.impl.api.PDPreferencesImpl;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;

public class PDStoragePreferencesImpl extends PDPreferencesImpl implements IPDStoragePreferences {

    /**
     * Key under which the flag is stored in the endpoint.
     */
    private static final String AUTO_UPLOAD = "AUTO_UPLOAD";

    private boolean mAutoUpload;

    public PDStoragePreferencesImpl(Context context, final PreferencesEndPoint preferencesEndPoint, final Client client) {
        super(context, preferencesEndPoint, client);
        // With no endpoint the field keeps Java's default of false, even though a read from the
        // endpoint would default to TRUE.
        if(mPreferencesEndPointImpl != null) {
            mAutoUpload = mPreferencesEndPointImpl.getBooleanPreference(AUTO_UPLOAD, Boolean.TRUE);
        }
    }

    @Override
    public void setAutoUpload(boolean autoUpload) {
        mAutoUpload = autoUpload;
        // The in-memory value changes even when there is no endpoint, so in that case the setting
        // lasts only for this instance.
        if(mPreferencesEndPointImpl != null) {
            mPreferencesEndPointImpl.saveBooleanPreference(AUTO_UPLOAD, mAutoUpload);
        }
    }

    @Override
    public boolean isAutoUpload() {
        return mAutoUpload;
    }


}
