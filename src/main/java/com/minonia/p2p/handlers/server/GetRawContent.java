/*
 * Requires a type parameter and answers 400 without it; otherwise it calls the callback's
 * getRawContent and answers 204 with that status's description whatever the call returns.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetRawContent extends ResponseHandler
{

public GetRawContent(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, Map<String,String> headers, Map<String,String> parameters)
	{
	super(log,config,callback,token,encryption,headers,parameters);
	}

@Override public final Response handle()
	{
	Response
		rc=null;

	// parameters must be non-null here, since containsKey is called on it directly.
	if( !parameters.containsKey("type"))
		{
		rc=badRequest("A type must be specified as a parameter");
		}
	else
		{
		try
			{
			parameters.get("type");
			callback.getRawContent();
			rc=respondWithText(HttpStatus.NO_CONTENT,"",
							   			HttpStatus.NO_CONTENT.getDescription());
			}
		catch (Exception ex)
			{
			// Any exception thrown by getRawContent turns the reply into 500 instead of 204.
			rc=internalError();
			}
		}
	return rc;
	}
}
