/*
 * Operation lifecycle states; runLccOperation stops retrying on PAUSED.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

public enum OsgPDStorageController$STATE {
        NOT_STARTED, RUNNING, CANCELED, PAUSED, TERMINATED
    }
