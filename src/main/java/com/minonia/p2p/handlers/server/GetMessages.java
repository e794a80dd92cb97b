/*
 * Validates the message-type header, picks which callback call supplies the stream, then lets
 * buildStreamResponse turn that stream into a reply. Range requests are checked with RangeParser
 * first and answer 416 when the range does not parse or no stream comes back; other requests
 * answer 204 on a null stream and otherwise send the stream through decryptStream as
 * application/json. A missing message-type answers 400, and any exception during the lookup
 * answers 500.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;
import com.minonia.p2p.utilities.RangeParser;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Returns messages of the type given in the "message-type" header. When a "content-range" header
 * is present, it returns the messages of that range instead.
 */
public class GetMessages extends ResponseHandler
{

/**
 * Assigned by handle before buildStreamResponse is called, which reads it instead of taking a
 * parameter; it holds whichever stream the chosen branch fetched.
 */
private InputStream inputStream=null;

public GetMessages(ILogging log, IConfiguration config, IServerCallback callback, String token,
		Encryption encryption, Map<String,String> headers)
	{
	super(log,config,callback,token,encryption,headers);
	}

@Override public final Response handle()
	{
	logging.debug("getMessages requested");
	Response
		rc=null;
	String
		type=headers.get("message-type");
	if( type==null )
		{
		rc=badRequest("A message-type must be supplied");
		}
	else
		{
		logging.debug("Header type is"+type);

		try
			{
			if( headers.containsKey("content-range"))
				{
				if( RangeParser.parse(headers.get("content-range"))==null )
					rc=respondWithText(HttpStatus.RANGE_NOT_SATISFIABLE,
						"",
						HttpStatus.RANGE_NOT_SATISFIABLE.getDescription());
				else
					{
					inputStream=callback.getMessages();
					// A missing range stream also answers 416, not 204.
					if( inputStream==null )
						rc=respondWithText(HttpStatus.RANGE_NOT_SATISFIABLE,
							"",
							HttpStatus.RANGE_NOT_SATISFIABLE.getDescription());
					else
						rc=buildStreamResponse();
					}
				}
			else
				{
				// do type specific query
				inputStream=callback.getCategoryContent(type);
				rc=buildStreamResponse();
				}
			}
		catch (Exception ex)
			{
			// The exception is printed to standard error rather than to the logging object before
			// answering 500.
			ex.printStackTrace();
			rc=internalError();
			}
		}
	return rc;
	}

private Response buildStreamResponse()
	{
	Response
		rc=null;
	// A null stream from getCategoryContent answers 204.
	if( inputStream==null)
		rc=respondWithText(
			HttpStatus.NO_CONTENT, 
			"", 
			HttpStatus.NO_CONTENT.getDescription());
	else
		rc=respondWithStream(HttpStatus.OK, "application/json", 
			new DataInputStream(decryptStream(inputStream)));
	return rc;
	}
}
