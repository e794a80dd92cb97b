/*
 * Holds three migration values as plain strings: the last legacy upload, the minutes until
 * completion and the status. The setters fill the fields and the IMigrationInfo getters return
 * them unchanged. No value is parsed or checked, and any field not yet set reads as null.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.authentication.IMigrationInfo;

public class MigrationInfoImpl implements IMigrationInfo {

    public void setLastLegacyUpload(String mLastLegacyUpload) {
        this.mLastLegacyUpload = mLastLegacyUpload;
    }

    public void setMinutesUntilCompletion(String mMinutesUntilCompletion) {
        this.mMinutesUntilCompletion = mMinutesUntilCompletion;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    private String mLastLegacyUpload;
    private String mMinutesUntilCompletion;
    private String mStatus;

    @Override
    public String getLastLegacyUpload() {
        return mLastLegacyUpload;
    }

    @Override
    public String getMinutesUntilCompletion() {
        return mMinutesUntilCompletion;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

}
