package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

import java.util.List;

/**
 * One listing as a list: the repository (files) on phones. The extra adapter_type says what is
 * listed.
 */
public class ListActivity extends AbstractDataViewActivity {

    @Override
    protected List<Page> createPages(String adapterType) {
        return pages(new Page(R.string.repository_title, adapterType, 0));
    }

    @Override
    protected Object getScreenTag() {
        return "List_" + getIntent().getStringExtra("adapter_type");
    }
}
