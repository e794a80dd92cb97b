package com.minonia.p2p.containers.datacollector;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One report made of two data collections: the local one (what this phone collected) and the MCT
 * one (the transfer's collection, which may come from the other phone or from the cloud). merge
 * marks each side's records with their origin ("local", "mct"); getEventGroups gathers both sides'
 * records as they are then into event groups by event name, local records first, holding the
 * records' live value maps. A collection merged with itself counts once, as the MCT side.
 */
public class MergedCollection {
	static final String LOCAL_ORIGIN = "local";
	static final String MCT_ORIGIN = "mct";

	private DataCollection localCollection;
	private DataCollection mctCollection;
	private boolean merged;

	/**
	 * A report of one collection, with nothing collected locally beside it.
	 */
	public MergedCollection(DataCollection mctCollection) {
		this(new DataCollection(), mctCollection);
	}

	public MergedCollection(DataCollection localCollection, DataCollection mctCollection) {
		this.localCollection = localCollection == null || localCollection == mctCollection
				? new DataCollection() : localCollection;
		this.mctCollection = mctCollection == null ? new DataCollection() : mctCollection;
	}

	public final DataCollection getLocalCollection() {
		return localCollection;
	}

	public final DataCollection getMctCollection() {
		return mctCollection;
	}

	/**
	 * Marks each side's records with its origin.
	 */
	public final void merge() {
		localCollection.setOrigin(LOCAL_ORIGIN);
		mctCollection.setOrigin(MCT_ORIGIN);
		merged = true;
	}

	/**
	 * Both sides' records as they are now (merging first when merge has not run), by event name;
	 * the map is new on each call and callers may add groups to it.
	 */
	public final Map<String, List<Map<String, String>>> getEventGroups() {
		if (!merged) {
			merge();
		}
		Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
		localCollection.addEventGroups(groups);
		mctCollection.addEventGroups(groups);
		return groups;
	}

	/**
	 * Lets go of both collections; the merged collection is not used afterwards.
	 */
	public final void release() {
		merged = false;
		localCollection = null;
		mctCollection = null;
	}
}
