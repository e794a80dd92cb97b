package com.minonia.p2p.server;

/**
 * Owner of the temporary files made while one request is served; the engine clears it when the
 * request is done.
 */
public interface TempFileManager {
	void clear();
}
