package com.minonia.cloudsdk.api.authentication;

/**
 * What the user may do in a repository (IAccessInfo.getPermissions): a shared repository joined
 * as "viewer" is READONLY, as "contributor" READWRITE.
 */
public enum EPermission {
    READONLY,
    READWRITE,
}
