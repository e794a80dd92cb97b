/*
 * Creates a fresh PIN through the server callback when a remote peer asks for one, and replies OK
 * with the body Success. The PIN is kept on the handler so that the caller can read it with getPin
 * after process or handle has run.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.handlers.BaseHandler.ICompatibilityCallback;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GeneratePin extends ResponseHandler {
  
	public GeneratePin(ILogging logging, IConfiguration configuration, IServerCallback callback, Encryption encryption, Map<String, String> headers, Map<String, String> parameters) {
		super(logging, configuration,callback,null, encryption, headers, parameters);
	}

	private String pin;

	/**
	 * Returns null until handle has run; each later handle call replaces the previous PIN.
	 */
	public final String getPin(){
        return pin;
    }

    @Override
	public final Response process(ICompatibilityCallback compatibilityCallback)
	{
		this.compatibilityCallback = compatibilityCallback;
		return handle();
	}

    @Override
	public final Response handle()
    {

		logging.info("generatePin requested");

		// A four-digit PIN is generated (and shown on this device). It is stored on the handler
		// and never written into the response.
		pin = callback.generatePin(4);

		return respondWithText(HttpStatus.OK, "", "Success");
	}
}
