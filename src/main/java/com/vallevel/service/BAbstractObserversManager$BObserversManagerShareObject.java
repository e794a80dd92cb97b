package com.vallevel.service;

import android.util.Log;

import com.vallevel.app.CoreConfig;

	/**
	 * Share object giving other components access to the manager's listener table, keyed by type;
	 * it only adds to or removes from lists already present there.
	 */
	public abstract class BAbstractObserversManager$BObserversManagerShareObject extends ShareObject {

		final BAbstractObserversManager manager;
		
		/**
		 * Constructor.
		 * 
		 * @param a_Path
		 *            the share object path.
		 * @param a_Callback
		 *            the callback corresponding to the path.
		 */
		public BAbstractObserversManager$BObserversManagerShareObject(BAbstractObserversManager obsManager, final String a_Path, final Object a_Callback) {
			super(a_Path, a_Callback);
			this.manager = obsManager;
		}

		/**
		 * Register in a type as observer of other component.
		 * 
		 * @param l_Type
		 *            the type to register.
		 * @param l_Listener
		 *            the listener to register.
		 */
		protected final void registerListener(final int l_Type, final BAbstractObserversManager$INotificationListener l_Listener) {
			// A null listener is ignored; it is only logged in debug builds.
			if (l_Listener != null) {
				if (BAbstractObserversManager.LOCAL_DEBUG) 
					Log.d(CoreConfig.LOG_TAG, "BAbstractObserversManager - registerListener - register listener name='" + l_Listener.getClass().getName() + "' on type=" + l_Type);
				/** Get the listener list. */
				java.util.ArrayList<BAbstractObserversManager$INotificationListener> l_List;
				// The manager's _listeners table must be set before registering.
				l_List = manager._listeners.get(l_Type);
				// A type with no list in the table is ignored: no list is created here, so the
				// listener is not registered.
				if (l_List != null) {
					// The contains check uses equals, so a listener appears at most once per type.
					if (l_List.contains(l_Listener)) {
						if (BAbstractObserversManager.LOCAL_DEBUG) 
							Log.d(CoreConfig.LOG_TAG, "BAbstractObserversManager - addListener - listener '" + l_Listener.getClass().getName() + "' already registered on a_Type=" + l_Type);
					} else {
						if (BAbstractObserversManager.LOCAL_DEBUG) 
							Log.d(CoreConfig.LOG_TAG, "BAbstractObserversManager - addListener - register listener '" + l_Listener.getClass().getName() + "' on a_Type=" + l_Type);
						l_List.add(l_Listener);
					}
				}
			} else {
				if (BAbstractObserversManager.LOCAL_DEBUG) 
					Log.d(CoreConfig.LOG_TAG, "BAbstractObserversManager - registerListener - Can not register because listener is null.");
			}
		}

		/**
		 * Unregister from a type as observer of other component.
		 * 
		 * @param l_Type
		 *            the type to unregister.
		 * @param l_Listener
		 *            the listener to unregister.
		 */
		protected final void unregisterListener(final int l_Type, final BAbstractObserversManager$INotificationListener l_Listener) {
			if (l_Listener != null) {
				if (BAbstractObserversManager.LOCAL_DEBUG) 
					Log.d(CoreConfig.LOG_TAG, "BAbstractObserversManager - unregisterListener - register listener name='" + l_Listener.getClass().getName() + "' on type=" + l_Type);
				/** Get the listener list. */
				java.util.ArrayList<BAbstractObserversManager$INotificationListener> l_List;
				l_List = manager._listeners.get(l_Type);
				if (l_List != null) {
					if (l_List.contains(l_Listener)) {
						if (BAbstractObserversManager.LOCAL_DEBUG) 
							Log.d(CoreConfig.LOG_TAG, "BAbstractObserversManager - removeListener - remove listener '" + l_Listener.getClass().getName() + "' on a_Type=" + l_Type);
						// The argument is an object, so this is remove(Object) and drops the
						// single matching entry, not an index.
						l_List.remove(l_Listener);
					} else if (BAbstractObserversManager.LOCAL_DEBUG) {
						Log.d(CoreConfig.LOG_TAG, "BAbstractObserversManager - removeListener - can not remove listener '" + l_Listener.getClass().getName() + "' because it is not registered on a_Type=" + l_Type);
					}
				}
			} else {
				if (BAbstractObserversManager.LOCAL_DEBUG) 
					Log.d(CoreConfig.LOG_TAG, "BAbstractObserversManager - unregisterListener - Can not register because listener is null.");
			}
		}
	}
