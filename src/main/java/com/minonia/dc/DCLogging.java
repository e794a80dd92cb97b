package com.minonia.dc;

import com.minonia.p2p.common.ILogging;
import com.minonia.util.Log;

/**
 * Writes the engine's log messages to the application log under the DCLogging tag; verbose and
 * debug messages go out as debug lines, exceptions with their stack trace.
 */
public class DCLogging implements ILogging {

	static final String TAG = DCLogging.class.getSimpleName();
	private Log log;

	public DCLogging(Log log) {
		this.log = log;
	}
	
	@Override
	public final void verbose(String message) {
		log.d(TAG, message);
	}

	@Override
	public final void debug(String message) {
		log.d(TAG, message);
	}

	@Override
	public final void info(String message) {
		log.i(TAG, message);
	}

	@Override
	public final void warn(String message) {
		log.w(TAG, message);
	}

	@Override
	public final void error(Exception e) {
		log.e(TAG, String.valueOf(e), e);
	}

	@Override
	public final void error(String message, Exception e) {
		log.e(TAG, message, e);
	}
}
