/*
 * Callback that runLccOperation invokes before each retry back-off wait.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

public interface OsgPDStorageController$PauseListener {
        public void onPaused();
    }
