package com.vallevel.api.sync.launcher.impl;

/**
 * Version of the sync SDK, sent in the client key.
 */
public final class SDKVersionTools {

	public static final String VERSION = "1.0.0";

	private SDKVersionTools() {
	}

	public static String getVersion() {
		return VERSION;
	}
}
