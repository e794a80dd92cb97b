/*
 * Streams the callback's attachment stream as 200 application/octet-stream after wrapBuffered; a
 * null stream answers 204 with that status's description.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.InputStream;
import java.util.Map;

/**
 * returns the message attachment stream
 *
 */
public class GetMessageAttachments extends ResponseHandler
{

public GetMessageAttachments(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, Map<String,String> headers)
	{
	super(log,config,callback,token,encryption,headers);
	}

@Override public final Response handle()
	{
	logging.debug("getMessageAttachments requested");
	Response
		rc=null;
	try
		{
		InputStream
			stream=callback.getMmsAttachments();
		// A null stream is treated as nothing to send rather than as a failure.
		if( stream==null)
			rc=respondWithText(HttpStatus.NO_CONTENT, "", 
				HttpStatus.NO_CONTENT.getDescription());
		else
			rc=respondWithStream(HttpStatus.OK, "application/octet-stream", 
				wrapBuffered(stream));
		}
	catch (Exception e)
		{
		// Any exception from the callback or the wrapping answers 500 without being logged.
		rc=internalError();
		}

	return rc;
	}
}
