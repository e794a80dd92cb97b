/*
 * Holds what every server handler shares: the callback, request headers and parameters, and
 * helpers that build responses. process is the entry point; it stores the compatibility callback,
 * checks the application version from the headers, compares the token, and only then calls the
 * subclass's handle. Every response made through respondWithText or respondWithStream gets the
 * standard headers, and wrapBuffered sends streams through decryptStream and a
 * BufferedInputStream.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.handlers.BaseHandler.ICompatibilityCallback;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

/**
 * base for server response handlers
 */
public abstract class ResponseHandler extends BaseHandler
{

final IServerCallback callback;
final Map<String,String> headers;
/**
 * Null when a subclass uses the six-argument constructor, so only handlers that pass parameters
 * may read it.
 */
final Map<String,String> parameters;

ResponseHandler(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, Map<String,String> headers)
	{
	this(log,config,callback,token,encryption,headers,null);
	}

ResponseHandler(ILogging log, IConfiguration config, IServerCallback callback, String token,
		Encryption encryption, Map<String,String> headers, Map<String,String> parameters)
	{
	super(log,config,token,encryption);
	// addStandardHeaders reads configuration for every response, so it must be set before any
	// respondWith call.
	configuration=config;
	this.callback=callback;
	this.headers=headers;
	this.parameters=parameters;
	}

/**
 * ApiVersion is always added; the others only when present: X-Application-Version needs a
 * compatibility callback with a version, os is skipped when it is Os.unknown, and
 * client-identifier and user-agent need non-null values.
 */
private void addStandardHeaders(final Response
	response)
	{
	// put in the Application Version if required 
	if(compatibilityCallback!=null)
		if(compatibilityCallback.getApplicationVersion()!=null)
			response.addHeader("X-Application-Version",compatibilityCallback.getApplicationVersion().getVersion().toString());
	response.addHeader("ApiVersion",configuration.getApiVersion());
	if( configuration.getInstanceIdentity()!=null)
		{
		if( configuration.getInstanceIdentity().getOs()!=Os.unknown)
			response.addHeader("os",configuration.getInstanceIdentity().getOs().toString());
		if( configuration.getInstanceIdentity().getClientIdentifier()!=null)
			response.addHeader("client-identifier",configuration.getInstanceIdentity().getClientIdentifier());
		if( configuration.getInstanceIdentity().getUserAgent()!=null)
			response.addHeader("user-agent",configuration.getInstanceIdentity().getUserAgent());
		}
	}

final Response respondWithText(HttpStatus status, String contentType,
		String text)
	{
	final Response
		rc=new Response(status,contentType,text);
	addStandardHeaders(rc);
	return rc;
	}

final Response respondWithStream(HttpStatus status, String contentType,
		InputStream inputStream)
	{
	final Response
		rc=new Response(status,contentType,inputStream,null);
	addStandardHeaders(rc);
	return rc;
	}

public final Response badRequest(String error)
	{
	return respondWithText(HttpStatus.BAD_REQUEST,"",error);
	}

public final Response internalError()
	{
	return respondWithText(HttpStatus.INTERNAL_ERROR,"","Internal server error");
	}

public Response process(ICompatibilityCallback compatibility)
	{
	compatibilityCallback=compatibility;
	checkApplicationVersion(headers);
	// A null token turns the check off; otherwise the "token" header must equal it exactly, so a
	// missing header or one differing only in case answers 401.
	boolean
		tokenOK=token==null;
	if( !tokenOK)
		{
		if( headers.containsKey("token"))
			tokenOK=headers.get("token").equals(token);
		}
	return tokenOK?handle():respondWithText(HttpStatus.UNAUTHORIZED,"","Unauthorized");
	}

public abstract Response handle();

protected final InputStream openFileStream(String fullPath) throws FileNotFoundException
	{
	return wrapBuffered(new FileInputStream(fullPath));
	}

protected final InputStream wrapBuffered(InputStream inputStream)
	{
	return new BufferedInputStream(decryptStream(inputStream));
	}
}
