/*
 * Answers a ping by telling the callback and then streaming the requested number of zero bytes,
 * passed through decryptStream and buffered, as 200. A length outside 1 to 2^30 (1073741824), or
 * no length at all, answers 400.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

public class GetPing extends ResponseHandler
{

public GetPing(ILogging log, IConfiguration config, IServerCallback callback,String token,
		Encryption encryption, Map<String,String> headers, Map<String,String> parameters)
	{
	super(log,config,callback,token,encryption,headers,parameters);
	}

@Override public final Response handle()
	{
	logging.debug("getPing requested");

	if( parameters.containsKey("length"))
		{
		// A non-numeric length throws NumberFormatException here, which handle does not catch.
		int
			length=Integer.parseInt(parameters.get("length"));

		if( length>0&&length<=1073741824)
			{
			// The ping tells the callback the client is alive before the stream is built.
			callback.ping();
			InputStream
				inputStream=zeroStream(length);
			return respondWithStream(HttpStatus.OK,
				"",
				new BufferedInputStream(
					decryptStream(inputStream)));
			}
		}
	
	return badRequest("length"+
		" must be between 1 and "+
			1073741824);
	}

/**
 * Produces exactly length zero bytes without allocating them: for length 5, read(buf,0,4) returns
 * 4, the next call returns 1, then -1; a zero count returns 0 even at the end, and available
 * reports the bytes left.
 */
private static InputStream zeroStream(final int length)
	{
	return new InputStream()
		{
		private int remaining=length;

		@Override public int read()
			{
			if( remaining<=0 )
				return -1;
			remaining--;
			return 0;
			}

		@Override public int read(byte[] buffer, int offset, int count)
			{
			if( offset<0||count<0||count>buffer.length-offset )
				throw new IndexOutOfBoundsException();
			if( count==0 )
				return 0;
			if( remaining<=0 )
				return -1;
			int
				n=Math.min(count,remaining);
			Arrays.fill(buffer,offset,offset+n,(byte)0);
			remaining-=n;
			return n;
			}

		@Override public int available()
			{
			return remaining;
			}
		};
	}
}
