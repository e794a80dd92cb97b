/*
 * Logs a getContacts request and answers NOT_FOUND with the body Not found, without consulting the
 * callback. An exception from respondWithText is not caught here and leaves handle.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetContacts   extends ResponseHandler {

	public GetContacts(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers){
		super(logging, configuration, callback, sessionToken, encryption, headers);
    }

	@Override
	public final Response handle() {
        logging.info("getContacts requested");
        return  respondWithText(HttpStatus.NOT_FOUND, "", "Not found");
	}
}
