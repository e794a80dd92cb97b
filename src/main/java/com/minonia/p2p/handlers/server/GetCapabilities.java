/*
 * Answers a capabilities request with NOT_FOUND, using that status's own description as the body.
 * If building the response throws, the internal error response is returned.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetCapabilities extends ResponseHandler {

	public GetCapabilities(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers, Map<String, String> parameters){
		super(logging, configuration, callback, sessionToken, encryption, headers, parameters);
    }

    @Override
	public final Response handle()
	{
		// Logged at debug level, while the other handlers here log their requests at info level.
		logging.debug("GetCapabilities");
		Response response;

		try {
			response = respondWithText(HttpStatus.NOT_FOUND, "", HttpStatus.NOT_FOUND.getDescription());
		} catch (Exception e) {
			response = internalError();
		}

		return response;
	}
}
