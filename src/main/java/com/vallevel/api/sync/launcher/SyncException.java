package com.vallevel.api.sync.launcher;

/**
 * Failure of a sync launcher call.
 */
public class SyncException extends Exception {

	private static final long serialVersionUID = 1L;

	public SyncException(String message) {
		super(message);
	}

	public SyncException(String message, Throwable cause) {
		super(message, cause);
	}
}
