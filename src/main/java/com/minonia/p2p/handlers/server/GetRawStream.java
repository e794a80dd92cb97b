/*
 * Answers every request with 204 and the text "no content" without asking the callback; the catch
 * turns any exception from building that response into 500.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetRawStream extends ResponseHandler
{

public GetRawStream(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, Map<String,String> headers, Map<String,String> parameters)
	{
	super(log,config,callback,token,encryption,headers,parameters);
	}

@Override public final Response handle()
	{
	Response
		rc=null;
	try
		{
		// No parameter or header is read, so the reply never varies with the request.
		rc=respondWithText(HttpStatus.NO_CONTENT,"","no content");
		}
	catch (Exception ex)
		{
		rc=internalError();
		}
	return rc;
	}
}
