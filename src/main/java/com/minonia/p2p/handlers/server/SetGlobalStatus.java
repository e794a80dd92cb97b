package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

import org.json.JSONObject;

public class SetGlobalStatus extends ResponseHandler
{

public SetGlobalStatus(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, Map<String,String> headers)
	{
	super(log,config,callback,token,encryption,headers);
	}

/**
 * The "status" header must hold a JSON object that is parsed into a Status and reported to the
 * callback, answering 202. Any exception, including malformed JSON or one thrown by onStatus,
 * answers 400 with the same message as a missing header.
 */
@Override public final Response handle()
	{
	Response
		rc=null;

	try
		{
		logging.debug("setGlobalStatus posted");
	
		if( headers.containsKey("status"))
			{
			String
				statusString=headers.get("status");
			JSONObject json=new JSONObject(statusString);
			Status
				status=Status.fromJson(json);
			callback.onStatus(status);
			rc=respondWithText(HttpStatus.ACCEPTED,"",
							   			"Success");
			}
		else
			rc=badRequest("A status must be specified");
		}
	catch (Exception ex)
		{
		rc=badRequest("A status must be specified");
		}
	return rc;
	}
}
