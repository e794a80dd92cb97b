package com.vallevel.tools.systrace;

import android.util.Log;

import com.vallevel.app.CoreConfig;

/**
 * Writes one trace line per provider call, with the stack of the caller.
 */
public final class SqlTools {

	private SqlTools() {
	}

	public static void trace(String tag, String message, String stack) {
		Log.d(CoreConfig.LOG_TAG, "SQL " + tag + message + (stack != null ? stack : ""));
	}
}
