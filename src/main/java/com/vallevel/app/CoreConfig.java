package com.vallevel.app;

/**
 * Build-wide settings of the contacts and calendar library: the log tag, the debug and SQL trace
 * switches, and the device type written into device and client keys.
 */
public final class CoreConfig {

	/** Tag of every log line written by the library. */
	public static final String LOG_TAG = "CoreServices";

	/** Same tag, under the name the account tools use. */
	public static final String logTag = LOG_TAG;

	/** Verbose logging of the library. */
	public static final boolean DEBUG = false;

	/** Tracing of every provider call with its caller stack. */
	public static final boolean SQL_TRACE = false;

	/** Device type appended to the device key and the client key. */
	public static final String DEVICE_TYPE = "android";

	/** Extra traces, switched on at run time by ApiLauncherFactory.enableLogs. */
	public static volatile boolean debugEnabled = false;

	private CoreConfig() {
	}
}
