/*
 * Handles a vCard request by calling the callback once and answering with a fixed text response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetVCards extends ResponseHandler
{

public GetVCards(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, Map<String,String> headers)
	{
	// Passes null for parameters explicitly through the seven-argument base constructor, which
	// gives the same state as the six-argument one.
	super(log,config,callback,token,encryption,headers,null);
	}

@Override public final Response handle()
	{
	logging.debug("getVCards requested");
	// Whatever getVCards returns, the answer is 204 "Not found".
	callback.getVCards();
	Response
		rc=null;
	rc=respondWithText(HttpStatus.NO_CONTENT,
		"","Not found");
	return rc;
	}
}
