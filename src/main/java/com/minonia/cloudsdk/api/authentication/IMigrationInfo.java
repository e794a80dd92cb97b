package com.minonia.cloudsdk.api.authentication;

/**
 * State of the migration of a user's legacy content, as reported by the ATP server.
 */
public interface IMigrationInfo {

    public String getLastLegacyUpload();

    public String getMinutesUntilCompletion();

    public String getStatus();
}
