/*
 * Logs the request and answers every call with a 500 internal error, without reading the callback
 * or headers it was built with.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.Response;

import java.util.Map;

/**
 * not implemented yet
 *
 */
public class GetStorageSpace extends ResponseHandler
{

public GetStorageSpace(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, Map<String,String> headers)
	{
	// Uses the six-argument base constructor, so parameters stays null.
	super(log,config,callback,token,encryption,headers);
	}

@Override public final Response handle()
	{
	logging.debug("getStorageSpace requested");
	// not implemented yet
	return internalError();
	}
}
