package com.vallevel.service;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the service components of the service configuration: creates each one by class name,
 * publishes the object it shares, starts it, and destroys them all, last first, on stop. Also
 * creates the database components the core database provider declares.
 */
public class DeviceService implements IServiceManager {

	private static final String TAG = "DeviceService - ";

	public static final boolean DEBUG = CoreConfig.DEBUG;

	private final Context mContext;
	private final DeviceServiceParserConfig mConfig;
	private final List<BAbstractServiceComponent> mComponents = new ArrayList<BAbstractServiceComponent>();
	private final Map<String, ShareObject> mShareObjects = new HashMap<String, ShareObject>();

	public DeviceService(Context a_Context, DeviceServiceParserConfig a_Config) {
		mContext = a_Context;
		mConfig = a_Config;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	/** Objects shared by the started components, keyed by path. */
	public Map<String, ShareObject> getShareObjects() {
		return mShareObjects;
	}

	/** Creates and starts the configured service components in their configuration order. */
	public synchronized void start() {
		for (ServiceParserConfig$TServiceParameters parameters : mConfig.getServices()) {
			BAbstractServiceComponent component = newInstance(parameters._class, BAbstractServiceComponent.class);
			if (component == null) {
				continue;
			}
			component.onCreate(this, parameters, mShareObjects);
			ShareObject shared = component.getShareObject();
			if (shared != null && shared.getPath() != null) {
				mShareObjects.put(shared.getPath(), shared);
			}
			component.onStart(null);
			mComponents.add(component);
		}
	}

	/** Destroys the started components, the last started first. */
	public synchronized void stop() {
		for (int i = mComponents.size() - 1; i >= 0; i--) {
			try {
				mComponents.get(i).onDestroy();
			} catch (RuntimeException e) {
				Log.e(CoreConfig.LOG_TAG, TAG + "stop, " + mComponents.get(i).getClass().getName(), e);
			}
		}
		mComponents.clear();
		mShareObjects.clear();
	}

	public static IDatabaseComponent createDatabaseComponent(String a_ClassName) {
		return newInstance(a_ClassName, IDatabaseComponent.class);
	}

	public static IDatabaseProviderComponent createDatabaseProviderComponent(String a_ClassName) {
		return newInstance(a_ClassName, IDatabaseProviderComponent.class);
	}

	/** An instance of the named class made with its no-argument constructor, or null. */
	private static <T> T newInstance(String a_ClassName, Class<T> a_Type) {
		if (a_ClassName == null) {
			return null;
		}
		try {
			Object o = Class.forName(a_ClassName).newInstance();
			if (a_Type.isInstance(o)) {
				return a_Type.cast(o);
			}
			Log.e(CoreConfig.LOG_TAG, TAG + a_ClassName + " is not a " + a_Type.getSimpleName());
		} catch (Exception e) {
			Log.e(CoreConfig.LOG_TAG, TAG + "cannot create " + a_ClassName + ": " + e);
		}
		return null;
	}
}
