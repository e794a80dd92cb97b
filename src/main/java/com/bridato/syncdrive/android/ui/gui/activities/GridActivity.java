package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

import java.util.List;

/**
 * One listing as a grid: an album, or the repository (files) on tablets. The extra adapter_type
 * says what is listed.
 */
public class GridActivity extends AbstractDataViewActivity {

    @Override
    protected List<Page> createPages(String adapterType) {
        return pages(new Page(R.string.repository_title, adapterType, 1));
    }

    @Override
    protected Object getScreenTag() {
        return "Grid_" + getIntent().getStringExtra("adapter_type");
    }
}
