package com.minonia.android.ui.adapters;

import android.view.View;

/**
 * Told which slide of a SlidesAdapterView was tapped.
 */
public interface SlidesAdapterView$OnItemClickListener {

    void onItemClick(SlidesAdapterView<?> parent, View view, int position, long id);
}
