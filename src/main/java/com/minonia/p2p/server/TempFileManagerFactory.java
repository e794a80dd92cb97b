package com.minonia.p2p.server;

/**
 * Makes the {@link TempFileManager} of each request the engine serves.
 */
public interface TempFileManagerFactory {
	TempFileManager create();
}
