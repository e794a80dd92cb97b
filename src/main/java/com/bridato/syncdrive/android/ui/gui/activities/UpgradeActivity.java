package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;

/**
 * The storage upgrade page (more cloud space), opened from the sliding menu and the settings. With
 * the extra use_dialog_theme (tablets) it shows as a dialog over the current screen.
 */
public class UpgradeActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("use_dialog_theme", false)) {
            setTheme(R.style.DialogScreenTheme);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getPageUrl() {
        return getString(R.string.upgrade_url);
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.upgrade_title);
    }

    @Override
    protected Object getScreenTag() {
        return "Upgrade";
    }
}
