/*
 * Answers a global status query with SERVICE_READY and the body Ready, which is one of the two
 * statuses that SetGlobalStatus and SetInventoryFilter accept as success. If building the response
 * throws, the error is logged and the internal error response is returned.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetGlobalStatus extends ResponseHandler {


	public GetGlobalStatus(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers, Map<String, String> parameters){
        super(logging, configuration, callback, sessionToken, encryption, headers, parameters);

    }

	@Override
	public final Response handle() {

		logging.info("getGlobalStatus requested");

        Response ret;

		try {
				ret = respondWithText(HttpStatus.SERVICE_READY, "", "Ready");
		} catch (Exception e) {
			logging.error(e);

			ret = internalError();
		}

		return ret;
	}
}
