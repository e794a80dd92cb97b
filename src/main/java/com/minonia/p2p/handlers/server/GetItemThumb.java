/*
 * Handles thumbnail requests by overriding the handle method it inherits from GetItemContent. With
 * an id parameter, it calls the callback's getItemThumb and answers NO_CONTENT with an empty
 * content type and body. Without an id, it returns a bad request. Exceptions are logged and become
 * the internal error response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetItemThumb extends GetItemContent{


	public GetItemThumb(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers, Map<String, String> parameters){
		super(logging, configuration, callback, sessionToken, encryption, headers, parameters);
    }


	/**
	 * Declared final, so no subclass can override this handler's behaviour.
	 */
	@Override
	public final Response handle() {
        Response ret;

		try {
			logging.info("GetItemThumb requested");

			if (parameters.containsKey("id")) { 

				parameters.get("id");
				callback.getItemThumb();

				ret = new Response(HttpStatus.NO_CONTENT, "", "");

			} else
				ret =  badRequest("id must be specified");

		} catch (Exception e) {
			logging.error(e);
			ret = internalError();
		}

		return ret;
	}
}
