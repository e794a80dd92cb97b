package com.minonia.dc;

import com.minonia.p2p.containers.datacollector.DataCollection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the app's data collection for the transfer screens. The store is this phone's own
 * collection; it is also the current collection until setDataCollection replaces the current one
 * with the transfer's collection (received from the other phone or loaded from the cloud). What
 * was recorded before the replacement stays in the store, and a report merges the store with the
 * current collection.
 */
@Singleton
public class DataCollectionWrapper {
	private final DataCollection store = new DataCollection();
	private DataCollection dataCollection = store;

	@Inject
	public DataCollectionWrapper() {
	}

	/**
	 * The current collection, never null.
	 */
	public final synchronized DataCollection getDataCollection() {
		return dataCollection;
	}

	/**
	 * Makes the collection the current one; null leaves the current one.
	 */
	public final synchronized void setDataCollection(DataCollection dataCollection) {
		if (dataCollection != null) {
			this.dataCollection = dataCollection;
		}
	}

	/**
	 * This phone's own collection.
	 */
	public final DataCollection getStore() {
		return store;
	}
}
