/*
 * Answers an item-collection request by asking the callback for a result built from the request's
 * parameters and headers, then picking a reply from that result's state. A ready collection is
 * turned into indented JSON and streamed as 200 with progress-percentage 100. A result without a
 * collection is either streamed through a DripByteArrayInputStream that its callback fills, when
 * dripEnabled is set, or answered 204 with the result's status as progress-percentage. A null
 * result answers 204, and any exception while building the reply answers 500.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.IConstants;
import com.minonia.p2p.callbacks.IGetItemCollectionResult;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.helpers.DripByteArrayInputStream;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.IDripCallback;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetItems extends ResponseHandler implements IConstants
{

/**
 * Set by the constructor's caller; buildResponse uses it to choose between a drip stream and a 204
 * when the collection is not ready.
 */
final boolean dripEnabled;

public GetItems(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, boolean dripEnabled, Map<String,String> headers,
		Map<String,String> parameters)
	{
	super(log,config,callback,token,encryption,headers,parameters);
	this.dripEnabled=dripEnabled;
	}

@Override public final Response handle()
	{
	logging.debug("getMediaItems requested");

	if( parameters.containsKey("limit"))
		{
		// A non-numeric limit makes parseInt throw NumberFormatException, which nothing here
		// catches, so it leaves handle before the callback is asked.
		Integer
			limit=Integer.parseInt(parameters.get("limit"));
		}

	if( parameters.containsKey("refresh"))
		{
		Boolean
			refresh=Boolean.parseBoolean(parameters.get("refresh"));
		}

	return buildResponse(callback.getItems(parameters,headers));
	}

/**
 * compatibilityCallback is read without a null check; process assigns it before handle runs, and
 * the application version is added only when one is set.
 */
final JSONObject collectionToJson(ItemCollection
	collection) throws JSONException
	{
	JSONHelper
		jsonHelper=new JSONHelper();
	JSONObject
		rc=jsonHelper.toJson(collection);
	// put in the Application Version if required
	rc=compatibilityCallback.getApplicationVersion() !=null?compatibilityCallback.getApplicationVersion().addToJson(rc):rc;
	return rc;
	}

private Response buildResponse(final IGetItemCollectionResult result)
	{
	Response
		rc;
	try
		{
		if( result==null )
			rc=respondWithText(HttpStatus.NO_CONTENT,"",
				"The collection is not ready");
		else
			{
			if( result.getItemCollection() !=null )
				{
				InputStream
					inputStream=new ByteArrayInputStream(
						collectionToJson(result.getItemCollection()).
						toString(1).getBytes());

				rc=respondWithStream(HttpStatus.OK,
					"application/json",wrapBuffered(inputStream));
				rc.addHeader("progress-percentage","100");
				}
			else
				{
				if( dripEnabled )
					{
					logging.info("GetItems : Drip is enabled");
					final DripByteArrayInputStream
						dripByteArrayInputStream=new DripByteArrayInputStream();
					dripByteArrayInputStream.setCallback(
						new IDripCallback()
						{

						// Reads the collection again at the time it runs rather than the null seen
						// when the stream was built, writes its JSON indented by one, and calls
						// finish even when a JSONException stopped the write.
						@Override public void onDrip()
							{
							JSONObject
								json=null;
							try
								{
								json=
									collectionToJson(
									  result.getItemCollection());
								if( json !=null )
									{
									String
										buffer=json.toString(1);
									dripByteArrayInputStream.
										write(buffer.getBytes());
									}
								}
							catch (JSONException badJsonEx)
								{
								logging.error(
								  "Bad json being sent for drip stream",
								  badJsonEx);
								}
							dripByteArrayInputStream.finish();
							}

						});
						
					dripByteArrayInputStream.setDripEnabled(true);

					rc=respondWithStream(HttpStatus.OK,
						"application/json",
						wrapBuffered(dripByteArrayInputStream));
					rc.addHeader("progress-percentage","100");
					}
				else
					{
					logging.info("GetItems : Drip is not enabled");
					rc=respondWithText(HttpStatus.NO_CONTENT,
						"",
						"The collection is not ready");
					rc.addHeader("progress-percentage",
						String.valueOf(result.getStatus()));
					}
				}
			}
		}
	catch (Exception e)
		{
		logging.error("GetItems",e);
		rc=internalError();
		}
	return rc;
	}
}
