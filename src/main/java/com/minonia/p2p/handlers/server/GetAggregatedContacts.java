/*
 * Logs a getAggregatedContacts request and calls the callback's getAggregatedContacts. It then
 * answers NO_CONTENT with the body Not found, whatever the callback did.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetAggregatedContacts extends ResponseHandler {

	public GetAggregatedContacts(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers){
		// Unlike most handlers here, it passes an explicit null parameters map to the base.
		super(logging, configuration, callback, sessionToken, encryption, headers, null);
    }

	@Override
	public final Response handle()
	{
        logging.info("getAggregatedContacts requested");

		callback.getAggregatedContacts();

		return respondWithText(HttpStatus.NO_CONTENT, "", "Not found");
	}
}
