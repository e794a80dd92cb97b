package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.io.ILocalStorage;
import com.minonia.p2p.Client;

/**
 * What a peer-to-peer transfer needs: the client connected to the other phone, where received
 * files go, and the timeout of each request.
 */
final class PeerToPeer {

    private final Client client;
    private final ILocalStorage localStorage;
    private final int descriptor;

    PeerToPeer(Client client, ILocalStorage localStorage, int descriptor) {
        this.client = client;
        this.localStorage = localStorage;
        this.descriptor = descriptor;
    }

    Client getClient() {
        return client;
    }

    ILocalStorage getLocalStorage() {
        return localStorage;
    }

    /**
     * @return the timeout in milliseconds passed to each client request
     */
    int getDescriptor() {
        return descriptor;
    }
}
