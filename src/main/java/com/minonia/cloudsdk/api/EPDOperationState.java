package com.minonia.cloudsdk.api;

/**
 * State of a launched operation, as reported by IPDOperation.getState and kept by the operation
 * threads of the managers.
 */
public enum EPDOperationState {
    NOT_STARTED,
    ONGOING,
    PAUSING,
    PAUSED,
    RESUMED,
    CANCELING,
    CANCELED,
    TERMINATED,
}
