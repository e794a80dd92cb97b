/*
 * Sends a Status to the remote peer as a POST to /setglobalstatus and reports the outcome to an
 * IMessageCallback. The status travels as JSON in a request header named status, not in a body.
 * ACCEPTED and SERVICE_READY both count as success, and any other status raises a
 * P2PHttpException. I/O, JSON and P2P failures all reach onError before the connection is
 * disconnected.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;

public class SetGlobalStatus extends CallbackRequestHandler {

    private final Status status;
    private final IMessageCallback callback;

    public SetGlobalStatus(ILogging logging, IConfiguration configuration, IPeer remote, String sessionToken, Encryption encryption, int timeout, Status status, IMessageCallback callback) {
        super(logging, configuration, remote, sessionToken, encryption, timeout);
        this.status = status;
        this.callback = callback;
    }

    @Override
    protected final void execute() {

        HttpURLConnection connection = null;

        try {
            connection = openConnection("/setglobalstatus");
            // The timeout and method are set before getResponseCode, because HttpURLConnection
            // rejects request changes once it has connected.
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");
            // Status.asJson may throw JSONException, which is wrapped in P2PException below just
            // like an I/O failure.
            connection.setRequestProperty("status", Status.asJson(status).toString());

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpStatus.ACCEPTED.getRequestStatus() ||
                    responseCode == HttpStatus.SERVICE_READY.getRequestStatus()) {
                callback.onSuccess();
            } else
                throw new P2PHttpException(responseCode, connection.getResponseMessage());

        } catch (IOException e) {
            callback.onError(new P2PException(e));
        } catch (P2PException e) {
            // An existing P2PException is handed on unwrapped, so the callback sees the original
            // exception.
            callback.onError(e);
        } catch (JSONException e) {
            callback.onError(new P2PException(e));
        }

        // Runs after success and after every caught failure. The connection is null if
        // openConnection threw.
        disconnectQuietly(connection);
    }
}
