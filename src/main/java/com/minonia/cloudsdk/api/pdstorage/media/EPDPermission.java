package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * What a member may do in a groupspace: a "viewer" is READONLY, a "contributor" READWRITE.
 */
public enum EPDPermission {
    READONLY,
    READWRITE,
}
