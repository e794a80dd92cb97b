package com.minonia.dc;

import com.minonia.p2p.common.ILogging;
import com.minonia.util.Log;

/**
 * Every logging method has an empty body, so messages and exceptions passed in produce no output.
 */
public class DCLogging implements ILogging {

	static final String TAG = DCLogging.class.getSimpleName();
	private Log log;

	public DCLogging(Log log) {
		this.log = log;
	}
	
	@Override
	public final void debug(String v) {
	}

	@Override
	public final void info(String v) {
	}

	@Override
	public final void warn(String v) {
	}

	@Override
	public final void error(Exception e) {
	}

	@Override
	public final void error(String string, Exception e) {
	}
}
