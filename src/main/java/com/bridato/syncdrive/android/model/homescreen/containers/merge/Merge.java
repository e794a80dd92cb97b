package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the merges that bring a freshly loaded map of home-screen items into the live one. An
 * empty incoming map means that nothing of that kind was loaded in this pass, and leaves the
 * current map as it is. Otherwise the incoming map is taken as complete: intervals and items it
 * lacks are removed from the current map, new ones are added, and items present in both (matched
 * by the merge's comparator) keep their current object, updated from the incoming one.
 */
public abstract class Merge {

    protected final Log log;

    public Merge(Log log) {
        this.log = log;
    }

    /**
     * Returns true when the current data changed.
     */
    public abstract boolean merge();

    /**
     * Copies an incoming item into the matching current one; returns true when that changed it.
     * The default keeps the current item, as items matched by the comparator are the same.
     */
    protected <T> boolean update(T current, T incoming) {
        return false;
    }

    protected final <T> boolean mergeMaps(Map<TimeInterval, List<T>> current, Map<TimeInterval, List<T>> incoming,
            Comparator<? super T> comparator) {
        if (incoming == null || incoming.isEmpty()) {
            return false;
        }
        boolean result = false;
        Iterator<Map.Entry<TimeInterval, List<T>>> it = current.entrySet().iterator();
        while (it.hasNext()) {
            if (!incoming.containsKey(it.next().getKey())) {
                it.remove();
                result = true;
            }
        }
        for (Map.Entry<TimeInterval, List<T>> entry : incoming.entrySet()) {
            List<T> currentList = current.get(entry.getKey());
            if (currentList == null) {
                current.put(entry.getKey(), new ArrayList<T>(entry.getValue()));
                result = true;
            } else {
                result |= mergeList(currentList, entry.getValue(), comparator);
            }
        }
        return result;
    }

    /**
     * Rebuilds currentList in the incoming order, reusing the current object of every item found
     * in both lists.
     */
    private <T> boolean mergeList(List<T> currentList, List<T> incomingList, Comparator<? super T> comparator) {
        boolean result = currentList.size() != incomingList.size();
        List<T> merged = new ArrayList<T>(incomingList.size());
        for (int i = 0; i < incomingList.size(); i++) {
            T item = incomingList.get(i);
            T existing = null;
            for (T candidate : currentList) {
                if (comparator.compare(candidate, item) == 0) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                merged.add(item);
                result = true;
            } else {
                result |= update(existing, item);
                result |= i >= currentList.size() || currentList.get(i) != existing;
                merged.add(existing);
            }
        }
        currentList.clear();
        currentList.addAll(merged);
        return result;
    }
}
