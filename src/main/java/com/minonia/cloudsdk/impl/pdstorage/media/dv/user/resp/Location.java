package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

/**
 * Where the content of a content query response was found; NONE until a location is set.
 */
public enum Location {
    NONE
}
