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
	public final void verbose(String v) {
		log.d(TAG, v);
	}

	@Override
	public final void debug(String v) {
		log.d(TAG, v);
	}

	@Override
	public final void info(String v) {
		log.i(TAG, v);
	}

	@Override
	public final void warn(String v) {
		log.w(TAG, v);
	}

	@Override
	public final void error(Exception e) {
		log.e(TAG, String.valueOf(e), e);
	}

	@Override
	public final void error(String string, Exception e) {
		log.e(TAG, string, e);
	}
}
