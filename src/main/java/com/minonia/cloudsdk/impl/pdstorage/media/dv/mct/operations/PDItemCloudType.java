/*
 * Lists the cloud item kinds, of which only a cloud file exists.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

public enum PDItemCloudType {
    CLOUDFILE
}
