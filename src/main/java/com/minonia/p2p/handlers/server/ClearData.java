/*
 * Acknowledges a clearData request by logging it and answering ACCEPTED with the body Success,
 * without calling the server callback. If building the response throws, the internal error
 * response is returned instead.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class ClearData extends ResponseHandler {


	public ClearData(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers){
		super(logging, configuration, callback, sessionToken, encryption, headers);
    }

	@Override
	public final Response handle() {
		Response ret;

		try {
			logging.info("clearData posted");
			ret = respondWithText(HttpStatus.ACCEPTED, "", "Success");
		} catch (Exception e) {
			ret = internalError();
		}

		return ret;
	}
}
