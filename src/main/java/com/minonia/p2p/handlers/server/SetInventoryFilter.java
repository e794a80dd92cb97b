/*
 * Accepts a filter sent as JSON in the "filter" header: the text is parsed into a JSONObject and
 * then an InventoryItems, and 202 "Success" is answered.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.InventoryItems;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * setInventoryFilter
 *
 */
public class SetInventoryFilter extends ResponseHandler 
{

public SetInventoryFilter(ILogging log,IConfiguration config,IServerCallback callback,
		String token,
		Encryption encryption,
		Map<String,String> headers)
	{
	super(log,config,callback,token,encryption,headers);
	}

@Override public final Response handle()
	{
	Response
		rc=null;

	try
		{
		
		logging.debug("SetInventoryFilter received");
		if( headers.containsKey("filter"))
		   	{
			String
				filterString=headers.get("filter");
			JSONObject json=new JSONObject(filterString);
			InventoryItems filter=new InventoryItems(json);
		   	rc=respondWithText(HttpStatus.ACCEPTED,"",
			      					"Success");
			}
		else
			rc=badRequest("A filter must be set");
		}
	catch (Exception ex)
		{
		// Malformed JSON or an exception from the InventoryItems constructor answers 400 with the
		// same message as a missing header, so the client cannot tell these cases apart.
		rc=badRequest("A filter must be set");
		}
	return rc;
	}
}
