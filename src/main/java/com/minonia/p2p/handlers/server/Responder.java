/*
 * Builds a handler with null headers whose handle returns null, so process passes on null whenever
 * the token check lets the request through.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.Response;

public class Responder extends ResponseHandler
{
public Responder(ILogging log, IConfiguration config, IServerCallback callback, String token,
		Encryption encryption)
	{
	super(log,config,callback,token,encryption,null);
	}

@Override public final Response handle()
	{
	return null;
	}
}
