/*
 * Downloads a payload from the remote peer's /ping endpoint into a local file and reports the
 * outcome to a callback. The constructor stores the requested length, destination path and
 * callback. execute opens the connection with the length in the query, checks for an OK status,
 * streams the body through encryptStream into the file, then calls onSuccess or onError and
 * disconnects.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IRequestCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.MinoniaIOUtils;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

public class Ping extends CallbackRequestHandler {


    /**
     * Receives exactly one of onSuccess or onError for each execute call.
     */
    private final IRequestCallback callback;
    private final int length;
    private final String filePath;

    public Ping(ILogging logging, IConfiguration configuration, IPeer remote, String sessionToken, Encryption encryption, int timeout, IRequestCallback callback, int length, String filePath) {
        super(logging, configuration, remote, sessionToken, encryption, timeout);
        this.callback = callback;
        this.length = length;
        this.filePath = filePath;
    }


    @Override
    protected final void execute() {

        HttpURLConnection connection = null;

        try {
            // The length is appended in decimal form, so a length of 1024 requests
            // /ping?length=1024.
            connection = openConnection("/ping?length=" + length);
            int responseCode = connection.getResponseCode();
            // A status other than OK stops here, before the FileOutputStream is opened, so a
            // refused request neither creates nor truncates the file.
            if (responseCode != HttpStatus.OK.getRequestStatus())
                throw new P2PHttpException(responseCode, connection.getResponseMessage());

            // FileOutputStream truncates any existing file at filePath; the finally block closes
            // it even when the copy fails partway.
            DataOutputStream localFile = new DataOutputStream(new FileOutputStream(filePath));
            try {
                MinoniaIOUtils.copyStream(encryptStream(connection.getInputStream()), localFile);
            } finally {
                localFile.close();
            }
            // The file is complete and closed before success is reported.
            callback.onSuccess();
        } catch (Exception e) {
            // Every failure, including a non-OK status, is wrapped in P2PException.
            callback.onError(new P2PException(e));
        }


        // Runs on both outcomes because the catch does not rethrow. The connection is still null
        // if openConnection threw.
        disconnectQuietly(connection);

    }


}
