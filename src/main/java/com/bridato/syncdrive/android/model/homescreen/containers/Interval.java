package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of one TimeInterval. The lists are mutable and are filled by OrderedIntervals.
 */
public class Interval {

	private final TimeInterval interval;
	private final List<Count> counts;
	private final List<Album> albums;
	private final List<Playlist> playlists;
	private final List<Share> shares;
	
	private Interval(TimeInterval interval,  
						List<Count> counts,
						List<Album> albums,
						List<Playlist> playlists,
						List<Share> shares
			) {
		this.interval = interval;
		this.counts = counts;
		this.albums = albums;
		this.playlists =playlists;
		this.shares =shares;
	}
	public Interval(TimeInterval interval) {
		this(interval, new ArrayList<Count>(), new ArrayList<Album>(), new ArrayList<Playlist>(), 
				new ArrayList<Share>());
	}
	public final TimeInterval getInterval() {
		return interval;
	}
	public final List<Album> getAlbums() {
		return albums;
	}
	public final List<Count> getCounts() {
		return counts;
	}
	public final List<Playlist> getPlaylists() {
		return playlists;
	}
	public final List<Share> getShares() {
		return shares;
	}
	
	/**
	 * The extra 1 is the heading. For example, 2 counts, 1 album and no playlists or shares give
	 * 4.
	 */
	public final int getItemCount() {
		return albums.size() + playlists.size() + shares.size() + counts.size() + 1;
	}
	 
	 /**
	  * Position 0 is the heading. The rest run through counts, albums, playlists, then shares.
	  * With 2 counts, position 3 becomes index 2, then album 0. Out of range returns null.
	  */
	 public final Base getItem(int position) {
		 int index = position;
		 if (position == 0) {
			 return new Heading(interval);
		 }
		 else {
			 // UI should take a Heading item into account
			 index -= 1;
		 }
		 
		 Base stucture  = null; stucture = getItemAt(counts, index);
		 if (stucture == null) {
			 index -= counts.size();
			 stucture = getItemAt(albums, index);
		 }
		 if (stucture == null) {
			 index -= albums.size();
			 
			 stucture = getItemAt(playlists, index);
		 }
		 if (stucture == null) {
			 index -= playlists.size();
			 
			  stucture = getItemAt(shares, index);
		 }
	
		 return stucture;
	 }
	 /**
	  * 
	  * @param index index of item in List we trying to get
	  * @return null or exist object if index is less then mylist size
	  * in this case we will search object in next list if exist
	  */
	 private static Base getItemAt(List<?> myList, int index) {
		 // A negative or past-the-end index returns null, so the caller subtracts this list's size
		 // and tries the next list.
		 if(index < 0 || index >= myList.size()) {
			 return null;
		 }
		 return (Base) myList.get(index);
		 
	 }
}
