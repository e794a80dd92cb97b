package com.minonia.cloudsdk.api.pdsync;

/**
 * Outcome of a synchronisation, given to IPDSyncCallback.onEnd and kept as the last status in
 * SyncInfo.
 */
public enum EPDSyncResultCode {
    OK,
    PARTIAL_OK,
    CANCELLED,
    COMMUNICATION,
    BAD_AUTHENTICATION,
    CALENDAR_NOT_AVAILABLE,
    CALENDAR_NOT_SELECTED,
    INVALID_URL,
    ROAMING_NOT_ALLOWED,
    NETWORK_UNAVAILABLE,
    SERVER_OVER_QUOTA,
    TOKEN_EXPIRED,
    FORBIDDEN,
    INTERNAL,
    SUSPENDED,
    TRANSFER_MODE_MISMATCH,
}
