/*
 * Fetches the settings from the callback and, when there are some, sends their JSON as 200
 * application/json through decryptStream; with none it answers 204 "No settings available". Any
 * exception, such as one from building the JSON, answers 500.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Map;

public class GetSettings extends ResponseHandler
{

public GetSettings(ILogging log, IConfiguration config, IServerCallback callback,String token,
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
		logging.debug("getSettings requested");
		Settings
			settings=callback.getSettings();
		if( settings!=null )
			{
			// toString(1) indents the JSON by one space, and getBytes uses the platform's default
			// charset, so the bytes sent depend on that default.
			InputStream
				inputStream=new ByteArrayInputStream(settings.toJson().toString(1).getBytes());
			rc=respondWithStream(HttpStatus.OK,"application/json",new DataInputStream(decryptStream(inputStream)));
			}
		else
			rc=respondWithText(HttpStatus.NO_CONTENT,"",
							   			"No settings available");
		}
	catch (Exception ex)
		{
		rc=internalError();
		}
	return rc;
	}
}
