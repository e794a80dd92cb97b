/*
 * Serves the device's call logs to a remote peer. The stream from the callback's getCallLogs goes
 * through decryptStream, is wrapped in a DataInputStream and is sent as application/json. A
 * failure while building that response yields the internal error response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Map;

public class GetCalls extends ResponseHandler {

	public GetCalls(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers){
		super(logging, configuration, callback, sessionToken, encryption, headers);
    }

	@Override
	public final Response handle() {

		logging.info("getCalls requested");

		if (headers.containsKey("ageindays"))
			Integer.parseInt(headers.get("ageindays"));

		Response ret;

		InputStream zip = callback.getCallLogs();

		// A null call logs stream from the callback means NOT_FOUND.
		if (zip == null)
			ret = respondWithText(HttpStatus.NOT_FOUND, "", "Not found");
		else {
			try {
				// Exceptions from decryptStream or respondWithStream are printed and turned into
				// the internal error response, so handle returns a Response here.
				ret = respondWithStream(HttpStatus.OK, "application/json", new DataInputStream(decryptStream(zip)));
			} catch (Exception e) {
				e.printStackTrace();
				ret = internalError();
			}
		}

		return ret;
	}
}
