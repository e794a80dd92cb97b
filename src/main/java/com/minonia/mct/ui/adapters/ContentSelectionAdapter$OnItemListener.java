package com.minonia.mct.ui.adapters;

/**
 * Receives a click on a selection row (or on the link in its text).
 */
public interface ContentSelectionAdapter$OnItemListener {
    void onItemClicked(MctSelection selection);
}
