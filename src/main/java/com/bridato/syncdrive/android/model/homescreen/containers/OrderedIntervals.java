/*
 * Flattens the four interval-keyed maps into one list of Interval sections sorted by descending
 * sort index, and maps a flat position to an item. Each section contributes a Heading followed by
 * its counts, albums, playlists and shares, in that order, through Interval.getItem and
 * getItemCount.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class OrderedIntervals {

	private Map<TimeInterval, List<Count>> counts;
	private Map<TimeInterval, List<Album>> albums;
	private Map<TimeInterval, List<Playlist>> playlists;
	private Map<TimeInterval, List<Share>> shares;
	List<Interval> intervals;

	public OrderedIntervals(Map<TimeInterval, List<Count>> counts,
			Map<TimeInterval, List<Album>> albums,
			Map<TimeInterval, List<Playlist>> playlists,
			Map<TimeInterval, List<Share>> shares) {

		this.counts = counts;
		this.albums = albums;
		this.playlists = playlists;
		this.shares = shares;

		// Sections are built first and sorted afterwards. Items are copied into each Interval's
		// own lists, so later changes to the maps' lists do not show up in positions.
		List<Interval> intervals = new ArrayList<Interval>();

		addCounts(intervals);
		addAlbums(intervals);
		addPlaylists(intervals);
		addShares(intervals);
		
		// The higher sort index comes first: indices 1, 5, 3 sort to 5, 3, 1. Collections.sort is
		// stable, so ties keep the order in which sections were first created.
		Collections.sort(intervals, new Comparator<Interval>() {
			
			@Override
			public int compare(Interval lhs, Interval rhs) {
				if (lhs.getInterval().getSortIndex() > rhs.getInterval().getSortIndex()) {
					return -1;
				}
				if (lhs.getInterval().getSortIndex() < rhs.getInterval().getSortIndex()) {
					return 1;
				}
				return 0;
			}
		});
		this.intervals = intervals; 
	}

	private void addCounts(List<Interval> intervals) {
		for(Entry<TimeInterval, List<Count>> entry : this.counts.entrySet()) {
			Interval interval = findOrCreateInterval(entry.getKey(), intervals);
			interval.getCounts().addAll(entry.getValue());
		}
	}
	
	private void addAlbums(List<Interval> intervals) {
		for(Entry<TimeInterval, List<Album>> entry : this.albums.entrySet()) {
			Interval interval = findOrCreateInterval(entry.getKey(), intervals);
			interval.getAlbums().addAll(entry.getValue());
		}
	}

	private void addPlaylists(List<Interval> intervals) {
	    for(Entry<TimeInterval, List<Playlist>> entry : this.playlists.entrySet()) {
            Interval interval = findOrCreateInterval(entry.getKey(), intervals);
            interval.getPlaylists().addAll(entry.getValue());
        }
    }

    private void addShares(List<Interval> intervals) {
		for(Entry<TimeInterval, List<Share>> entry : this.shares.entrySet()) {
			Interval interval = findOrCreateInterval(entry.getKey(), intervals);
			interval.getShares().addAll(entry.getValue());
		}
	}
	
	private static Interval findOrCreateInterval(TimeInterval interval, List<Interval> intervals) {
		Interval result = null;
		for(Interval item : intervals) {
			// Keys match by reference, not equals, so only the same TimeInterval instance reuses a
			// section; any other key appends a new section.
			if (item.getInterval() == interval) {
				result = item;
				break;
			}
		}
		if (result == null) {
			result = new Interval(interval);
			intervals.add(result);
		}
		return result;
	}
	
	public final int getItemCount() {
		int result = 0;
		for(Interval interval : intervals) {
			// Each section also counts its heading: sections holding 2 and 3 items give 3 + 4 = 7.
			result += interval.getItemCount();
		}
		return result;
	}
	
	public final Base getItem(int position) {
		int prevIntervalsSize = 0;
		for(Interval interval : intervals) {
			// Positions are made local by subtracting the sizes of earlier sections. If the first
			// section holds a heading plus 2 counts, position 4 is past it and returns null. Then
			// 3 is subtracted, and position 1 of the next section yields its first count.
			Base item = interval.getItem(position - prevIntervalsSize);
			if (item != null) {
				return item;
			}
			prevIntervalsSize += interval.getItemCount(); 
		}
		// A position at or beyond getItemCount returns null.
		return null;
	}
	
	public final boolean isEmpty() {
		// Reads the source maps, not the built sections.
		return counts.isEmpty() && albums.isEmpty() && playlists.isEmpty() && shares.isEmpty();
	}
	
	@Override
	public String toString() {
		int itemCount = getItemCount();
		boolean isEmpty = isEmpty();
		return "size " + itemCount;
	}
}
