package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.Comparator;

/**
 * Orders the flat list's rows as the content_categories resource lists the categories; keys it
 * does not list come last, by label.
 */
class AbstractSelectContentActivity$MCTSelectionSortComparator implements Comparator<MctSelection> {
    final AbstractSelectContentActivity activity;

    AbstractSelectContentActivity$MCTSelectionSortComparator(final AbstractSelectContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(MctSelection first, MctSelection second) {
        int firstIndex = indexOf(first.getKey());
        int secondIndex = indexOf(second.getKey());
        if (firstIndex != secondIndex) {
            return firstIndex < secondIndex ? -1 : 1;
        }
        return String.valueOf(first.getLabel()).compareTo(String.valueOf(second.getLabel()));
    }

    private int indexOf(String key) {
        int index = this.activity.categoryNames.indexOf(key);
        return index < 0 ? Integer.MAX_VALUE : index;
    }
}
