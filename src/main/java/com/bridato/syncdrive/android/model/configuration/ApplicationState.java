package com.bridato.syncdrive.android.model.configuration;

/**
 * Life stage of the application, kept by ApiConfigManager: STARTING while the start-up work runs,
 * RUNNING once it is done.
 */
public enum ApplicationState {
    STARTING,
    RUNNING
}
