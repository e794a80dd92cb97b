package com.minonia.p2p.common;

/**
 * Logging sink handed to the engine and its handlers.
 */
public interface ILogging {
	void verbose(String message);

	void debug(String message);

	void info(String message);

	void warn(String message);

	void error(Exception e);

	void error(String message, Exception e);
}
