/*
 * Base service component that, during onCreate, reads the "listeners" parameter list from the
 * service configuration, instantiates each named class by reflection as a notification observer,
 * and stores it in _observers under its integer type. Each observer gets the application context
 * and its own parameter map, then a reference back to this manager, before it is stored.
 * getObserver looks observers up by type, and onDestroy calls onDestroy on every stored observer
 * and empties the map, so onCreate must run before either of them. getShareObject returns whatever
 * a subclass has put in _observersManagerShareObject.
 */
package com.vallevel.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * Abstract observers manager
 * 
 */
public abstract class BAbstractObserversManager extends BAbstractServiceComponent {

	private static final String LISTENERS_ENTRY = "listeners";

	private static final String TAG = "BAbstractObserversManager - ";
	
	/**
	 * Package-visible so the nested share-object class can read it to decide whether to log
	 * register and unregister calls.
	 */
	static boolean LOCAL_DEBUG = DeviceService.DEBUG;

	/**
	 * Stays null unless a subclass assigns it; getShareObject returns it as is.
	 */
	protected BAbstractObserversManager$BObserversManagerShareObject _observersManagerShareObject;
	
	/** Registered listeners mapped on their types. */
	public Hashtable<Integer, ArrayList<BAbstractObserversManager$INotificationListener>> _listeners;

	/** Attached observers. */
	protected Hashtable<Integer, BAbstractObserversManager$INotificationObserver> _observers;

	/** The application context. */
	protected Context _context;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final IServiceManager p_ServiceManager, final ServiceParserConfig$TServiceParameters a_ServiceParameters, java.util.Map<java.lang.String, ShareObject> map) {
		if (LOCAL_DEBUG) 
			Log.d(CoreConfig.LOG_TAG, TAG + "onCreate");
		// Parent setup runs first; the context is then taken from the service manager and handed
		// to every observer created below.
		super.onCreate(p_ServiceManager, a_ServiceParameters, map);
		_context = p_ServiceManager.getContext();
		_observers = new Hashtable<Integer, BAbstractObserversManager$INotificationObserver>();
		// Each entry holds an attribute map in which "value" is the fully qualified observer class
		// name and "type" is the integer key, so an entry with type "3" stores its observer under
		// key 3.
		Map<String, Map<String, String>> listeners = a_ServiceParameters.getParametersList(LISTENERS_ENTRY);
		if ((listeners == null) || (listeners.isEmpty())) {
			Log.e(CoreConfig.LOG_TAG, TAG + "createObservers - No listener defined in config file.");
		} else {
			/** For each observer entries. */
			for (Map.Entry<String, Map<String, String>> cls : listeners.entrySet()) {
				Map<String, String> c = cls.getValue();
				String className = c.get("value");
				String type = c.get("type");
				if (LOCAL_DEBUG) 
					Log.d(CoreConfig.LOG_TAG, TAG + "createObservers - class name=" + className);
				if (className != null) {
					BAbstractObserversManager$INotificationObserver observer = null;
					try {
						// The named class needs an accessible no-argument constructor and must
						// implement the observer interface; instantiation, access and
						// class-not-found failures are caught and skip only that entry.
						observer = (BAbstractObserversManager$INotificationObserver) Class.forName(className).newInstance();
						if (observer != null) {
							// The observer is set up and linked to this manager before it can be
							// reached through getObserver.
							observer.onCreate(_context, c);
							observer.setManager(this);
							if (LOCAL_DEBUG) 
								Log.d(CoreConfig.LOG_TAG, TAG + "createObservers - add observer for class name=" + className + " type " + type);
							if (!TextUtils.isEmpty(type)) {
								// type must be a decimal integer string because Integer.valueOf
								// parses it; a later entry with the same type replaces the earlier
								// observer in the map.
								_observers.put(Integer.valueOf(type), observer);
							} else {
								Log.e(CoreConfig.LOG_TAG, TAG + "createObservers - add observer invalid parameter");
							}
						} else {
							if (CoreConfig.DEBUG) 
								Log.d(CoreConfig.LOG_TAG, TAG + "createObservers - Can not instanciate observer with class name='" + className + "'");
						}
					} catch (InstantiationException e) {
						Log.e(CoreConfig.LOG_TAG, TAG + "createObservers - InstantiationException: " + e);
					} catch (IllegalAccessException e) {
						Log.e(CoreConfig.LOG_TAG, TAG + "createObservers - IllegalAccessException: " + e);
					} catch (ClassNotFoundException e) {
						Log.e(CoreConfig.LOG_TAG, TAG + "createObservers - The class '" + className + "' is not found: " + e);
					}
				} else {
					if (CoreConfig.DEBUG) 
						Log.d(CoreConfig.LOG_TAG, TAG + "createObservers - Can not found a classname in values.");
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		if (LOCAL_DEBUG) 
			Log.d(CoreConfig.LOG_TAG, TAG + "onDestroy");
		if (LOCAL_DEBUG) 
			Log.d(CoreConfig.LOG_TAG, TAG + "destroyObservers");
		// Runs onDestroy on every observer still mapped, then clears the map, so getObserver
		// returns null for every type afterwards.
		Collection<BAbstractObserversManager$INotificationObserver> values = _observers.values();
		for (BAbstractObserversManager$INotificationObserver observer : values) {
			if (observer != null) {
				observer.onDestroy();
			}
		}
		/** Clear all observers. */
		_observers.clear();
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStart(Bundle a_Arguments) {
		if (LOCAL_DEBUG) 
			Log.d(CoreConfig.LOG_TAG, TAG + "onUpgrade");
	}

	/**
	 * Get the wanted observer.
	 * 
	 * @param a_Type
	 *            the observer type.
	 * @return the observer.
	 */
	public final BAbstractObserversManager$INotificationObserver getObserver(final int a_Type) {
		// Autoboxes a_Type to an Integer key and returns null for a type with no configured
		// observer.
		return _observers.get(a_Type);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ShareObject getShareObject() {
		return _observersManagerShareObject;
	}

}
