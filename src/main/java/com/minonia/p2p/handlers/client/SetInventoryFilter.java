/*
 * Sends the filter's toString form in a request header named filter, so whatever that method
 * produces is the wire format. The flow matches SetGlobalStatus: the timeout and POST method are
 * set before getResponseCode, ACCEPTED or SERVICE_READY counts as success, and any other status
 * raises a P2PHttpException. Only IOException and P2PException are caught; each prints a stack
 * trace before reaching onError, and the connection is then disconnected.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.containers.InventoryItems;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Posts an inventory filter to /setInventoryFilter and reports the result to the callback.
 */
public class SetInventoryFilter extends CallbackRequestHandler {


    /**
     * Set once by the constructor and read by execute.
     */
    private IMessageCallback callback;
    private InventoryItems filter;

    @Override
    protected final void execute() {

        HttpURLConnection connection = null;

        try {
            connection = openConnection("/setInventoryFilter");
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("filter", filter.toString());

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpStatus.ACCEPTED.getRequestStatus() ||
                    responseCode == HttpStatus.SERVICE_READY.getRequestStatus()) {
                callback.onSuccess();
            } else
                throw new P2PHttpException(responseCode, connection.getResponseMessage());

        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is wrapped, so the callback receives a P2PException on both failure
            // paths.
            callback.onError(new P2PException(e));
        } catch (P2PException e) {
            e.printStackTrace();
            callback.onError(e);
        }

        // Reached after success and after either caught failure; connection is still null if
        // openConnection threw.
        disconnectQuietly(connection);

    }



    /**
     * The base receives the logging, configuration, peer, token, encryption and timeout, as
     * SetGlobalStatus does.
     */
    public SetInventoryFilter(ILogging logging, IConfiguration configuration, IPeer remote, String sessionToken, Encryption encryption, int timeout, InventoryItems filter, IMessageCallback callback){
        super(logging, configuration, remote, sessionToken, encryption, timeout);
        this.filter = filter;
        this.callback = callback;
    }

}
