/*
 * Receives the bound transfer service for TransferStatus and writes the connection and remote
 * interface into its package-private fields. TransferStatus.bindService creates one of these for
 * each bind it requests.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.content.ServiceConnection;

import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer.ServiceConnectionListener;

class ServiceConnectionCallback implements ServiceConnectionListener {
    final TransferStatus status;

    ServiceConnectionCallback(TransferStatus status) {
        this.status = status;
    }

    @Override
    public final void onServiceConnected(ServiceConnection serviceConnection, TransferServiceRemoteInterface remoteInterface) {
        status.serviceConnection = serviceConnection;
        status.remoteInterface = remoteInterface;
        // Ends the bind in progress. With serviceConnection now set, bindService will not request
        // another bind.
        status.connecting = false;
    }
}
