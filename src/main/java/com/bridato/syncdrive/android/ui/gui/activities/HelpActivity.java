package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;

/**
 * The help pages, opened from the home screen's menu and the sliding menu.
 */
public class HelpActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        return getString(R.string.help_url);
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.help_title);
    }

    @Override
    protected Object getScreenTag() {
        return "Help";
    }
}
