package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Base;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Merge Counts into a Map of count - for two scenarios : full load, all Counts get added to current
 * Refresh, new or changed Counts get added to current
 */

public class CountsMerge extends Merge {
    static final String TAG = "Homescreen." + CountsMerge.class.getSimpleName();

    /**
     * One list per interval. Lists are sorted in place during a merge, and current is modified
     * directly.
     */
    final Map<TimeInterval, List<Count>> current;
    final Map<TimeInterval, List<Count>> incoming;

    final boolean allowContacts;

    /**
     * Orders by getKey, which for a Count is its type name, so binary searches find counts by
     * type.
     */
    final Comparator<Base> comparator = new Comparator() {
        public int compare(Object first,
                Object second) {

            Base base1 = (Base) first;
            Base base2 = (Base) second;
            return base1.getKey().compareTo(base2.getKey());
        }
    };

    /**
     * Prepare a merge of incoming counts into the current counts
     *
     * @param log the logging class
     * @param current the destination data container
     * @param incoming the fragment to be merged into the destination
     * @param wantConnections whether the consumer wants to see Contact count data
     */
    public CountsMerge(Log log, Map<TimeInterval, List<Count>> current,
            Map<TimeInterval, List<Count>> incoming, boolean wantConnections) {
        super(log);
        this.current = current;
        this.incoming = incoming;
        this.allowContacts = wantConnections;
    }

    /**
     * Perform a merge, based on contents of the current list. It is assumed that we are always
     * delivered complete lists for each Time Interval, so if a key is in the current set but not the
     * incoming set, it is to be understood that items corresponding to the values in the list can
     * be removed from current. Based on rules: if current is empty, add
     * everything from new to current if an item is in incoming but not in current, add it else if
     * an item is in current but not in incoming, remove it if an item in both has changed, update
     * it
     */
    public final boolean merge() {
        boolean result;
        // Current takes incoming's lists as the same objects, so later merges sort and edit those
        // lists.
        if (current.isEmpty()) {
            current.putAll(incoming);
            result = true;
        } else {
            // first merge the incoming intervals, then for each item in current
            // compare to that in incoming. If it is
            // missing from incoming, then drop it from current
            result = addNewIntervals() | removeMissingIntervals();
        }
        return result;
    }

    /**
     * Keys are collected first and removed after the loop, to avoid changing current while
     * iterating its entries.
     */
    private boolean removeMissingIntervals() {
        List<TimeInterval> toBeIgnored = new ArrayList<TimeInterval>();
        boolean result = false;
        for (Map.Entry<TimeInterval, List<Count>> entry : current.entrySet()) {
            if (!incoming.containsKey(entry.getKey())) {
                toBeIgnored.add(entry.getKey());
                result = true;
            } else {
                // pruneCounts binary-searches the incoming list, so it must be sorted by key.
                Collections.sort(incoming.get(entry.getKey()), comparator);
                result |= pruneCounts(incoming.get(entry.getKey()), entry.getValue());
            }
        }
        for (TimeInterval key : toBeIgnored) {
            current.remove(key);
        }

        return result;
    }

    private boolean addNewIntervals() {
        boolean result = false;
        for (Map.Entry<TimeInterval, List<Count>> entry : incoming.entrySet()) {
            if (current.containsKey(entry.getKey())) {
                new StringBuilder("current counts found interval ").append(entry.getKey().toString()); // current, existing
                // existingList holds the incoming list and oldList the current one.
                List<Count> existingList = entry.getValue();
                List<Count> oldList = current.get(entry.getKey());
                TimeInterval interval = entry.getKey();

                // Both must be sorted by key before mergeCounts and pruneCounts, which
                // binary-search them.
                Collections.sort(existingList, comparator);
                Collections.sort(oldList, comparator);

                // first, walk the list of new counts, and merge
                // into the set of counts retrieved previously
                result |= mergeCounts(existingList, oldList, interval);

                // now, walk the current set, and prune out any
                // Counts from it that aren't in the set of new counts
                result |= pruneCounts(existingList, oldList);
            } else {
                new StringBuilder("current counts adding interval ").append(entry.getKey().toString()); // new,
                // add
                current.put(entry.getKey(), entry.getValue());
                result = true;
            }

        }
        return result;
    }

    /**
     * Removes entries from oldList and returns true if any were removed. Example: old [music,
     * music, photos] with new [music, photos] drops the first music and keeps the second music and
     * photos.
     */
    private boolean pruneCounts(List<Count> newList, List<Count> oldList) {
        boolean result = false;
        int i = 0;
        while (i < oldList.size()) {
            // keep a count that is in the new list, unless the next count has the same type
            if (Collections.binarySearch(newList, oldList.get(i), comparator) >= 0
                    && !((i + 1) < oldList.size() && oldList.get(i).getType() == oldList.get(i + 1).getType())) {
                i++;
                continue;
            }
            // contact counts are kept unless contacts are allowed
            if (!allowContacts && oldList.get(i).getType() == ContainerType.contacts) {
                i++;
                continue;
            }
            // i is not advanced, because the next element shifts down into slot i.
            oldList.remove(i);
            result = true;
        }
        return result;
    }

    /**
     * Overwrites matching counts in place and inserts unmatched ones into oldList in key order.
     * Returns true on any change.
     */
    private boolean mergeCounts(List<Count> newList, List<Count> oldList, TimeInterval interval) {
        boolean result = false;
        for (Count m : newList) {
            Count current = null;

            int index = Collections.binarySearch(oldList, m, comparator);
            if (index >= 0) {
                current = oldList.get(index);
            }

            if (current != null) {
                // equals compares count and type only, so a differing interval alone is not
                // written.
                if (!current.equals(m)) {
                    current.setCount(m.getCount());
                    current.setInterval(interval);
                    result = true;
                }
            } else {
                oldList.add(-index - 1, m);
                result = true;
            }

        }

        return result;
    }

    /**
     * Adds or overwrites one count directly in current and creates the interval's list on first
     * use. Reports no change flag.
     */
    public final void addCount(TimeInterval interval, ContainerType type, int count) {
        if (!current.containsKey(interval)) {
            current.put(interval, new ArrayList());
        }
        List<Count> list = current.get(interval);
        Count newCount = new Count(type, count, interval);
        int index = Collections.binarySearch(list, newCount, comparator);
        if (index >= 0) {
            list.get(index).setInterval(interval);
            list.get(index).setCount(count);
        } else {
            list.add(-index - 1, newCount);
        }
    }
}
