package com.bridato.syncdrive.android.ui.p2p;

import android.os.Binder;

/**
 * Binder handed to local clients of MCTNetworkService; it gives them the service itself.
 */
public class MCTNetworkServiceLocalBinder extends Binder {

    private final MCTNetworkService service;

    public MCTNetworkServiceLocalBinder(MCTNetworkService service) {
        this.service = service;
    }

    public final MCTNetworkService getService() {
        return service;
    }
}
