package com.vallevel.api;

import android.content.Context;

import com.vallevel.app.CoreConfig;
import com.vallevel.api.impl.ApiInstanceImpl;
import com.vallevel.service.DeviceServiceParserConfig;

/**
 * Creates, gives and closes the one SDK instance of the application. The instance starts its
 * services on its own thread; its service observers hear when they are up.
 */
public final class ApiLauncherFactory {

	private static ApiInstanceImpl sInstance;
	/** createInstance calls not yet given back by closeInstance: the users of the instance. */
	private static int sUsers;

	private ApiLauncherFactory() {
	}

	/**
	 * Creates and starts the SDK instance, unless one runs already.
	 *
	 * @param serviceConfigResId XML resource of the service configuration (see DeviceServiceParserConfig)
	 * @param sdkConfigResId XML resource of the SDK configuration: its &lt;parameter&gt; elements give
	 *            the default sync settings (SERVER_URL ...)
	 */
	public static synchronized void createInstance(Context context, int serviceConfigResId, int sdkConfigResId) throws ApiException {
		if (context == null) {
			throw new ApiException("No context");
		}
		if (sInstance != null) {
			sUsers++;
			return;
		}
		DeviceServiceParserConfig serviceConfig = new DeviceServiceParserConfig();
		serviceConfig.loadAndParse(context.getResources(), serviceConfigResId);
		DeviceServiceParserConfig sdkConfig = new DeviceServiceParserConfig();
		sdkConfig.loadAndParse(context.getResources(), sdkConfigResId);
		sInstance = new ApiInstanceImpl(context, serviceConfig, sdkConfig);
		sInstance.start();
		sUsers = 1;
	}

	/** Switches the SDK's extra traces on or off. */
	public static void enableLogs(Context context, boolean enable) {
		CoreConfig.debugEnabled = enable;
	}

	/** The SDK instance, or null when none was created. */
	public static synchronized ApiInstance getSDKInstance() {
		return sInstance;
	}

	/** The running service of the key (see ApiInstanceKey for its type). */
	public static synchronized Object getInstance(ApiInstanceKey key) throws ApiException {
		if (sInstance == null) {
			throw new ApiException("No SDK instance");
		}
		return sInstance.getService(key);
	}

	/**
	 * Stops the SDK instance once its last user closes it (several parts of the application share
	 * it); its service observers hear it. With clearData the sync state is forgotten first.
	 */
	public static synchronized void closeInstance(Context context, boolean clearData) throws ApiException {
		if (sInstance == null) {
			throw new ApiException("No SDK instance");
		}
		if (--sUsers > 0) {
			return;
		}
		sInstance.stop(clearData);
		sInstance = null;
	}
}
