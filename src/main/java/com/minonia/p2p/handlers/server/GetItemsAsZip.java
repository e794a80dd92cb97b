/*
 * Streams the items named by a comma-separated ids parameter through an ItemContainerStream built
 * with the callback, answering 200 with an empty content type. A missing or empty id list answers
 * 400, and an IOException or JSONException while building the stream answers 500 with the
 * exception's message as the body.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.io.ItemContainerStream;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetItemsAsZip extends ResponseHandler
{

public GetItemsAsZip(ILogging log, IConfiguration config, IServerCallback callback, String token,
		Encryption encryption, Map<String,String> headers,
		Map<String,String> parameters)
	{
	super(log,config,callback,token,encryption,headers,parameters);
	}

@Override public final Response handle()
	{
	logging.debug("GetItemsAsZip requested");
	Response
		rc=null;
	try
		{
		List<String>
			ids=null;
		if( parameters.containsKey("ids"))
			ids=Arrays.asList(parameters.get("ids").split(","));
		// String.split drops trailing empty strings, so ids="," gives an empty list and 400, while
		// an empty ids value gives one empty id and goes ahead.
		if( ids==null||ids.isEmpty())
			{
			rc=badRequest("ids must be specified");
			}
		else
			{
			ItemContainerStream
				stream=new ItemContainerStream(ids,callback);
	
			rc=respondWithStream(
				HttpStatus.OK,
				"",
				wrapBuffered(stream));
			}
		}
	catch (IOException e)
		{
		rc=respondWithText(
			HttpStatus.INTERNAL_ERROR,
			"",
			e.getMessage());
		}
	catch (JSONException je)
		{
		rc=respondWithText(
			HttpStatus.INTERNAL_ERROR,
			"",
			je.getMessage());
		}

	return rc;
	}
}
