package com.minonia.cloudsdk.api.pdsync;

/**
 * Which accounts IPDSyncManager.getAccounts lists: all, those kept on the device, or those on the
 * SIM card.
 */
public enum EPDAccountFilter {
    TYPE_ALL,
    TYPE_LOCAL,
    TYPE_SIM,
}
