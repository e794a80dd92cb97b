/*
 * Declares a callback with a single no-argument updateCredentials method.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

public interface OsgPDStorageController$CredentialsUpdater {
        void updateCredentials();
    }
