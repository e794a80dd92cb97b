package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;

/**
 * Shows a web page (terms, registration, directory management, ...) in the app: the address and
 * the title come in the extras WebViewFragment.EXTRA_URL and EXTRA_TITLE. Subclasses may supply
 * their own page instead (getPageUrl, getPageTitle). It may open before the app has started (the
 * start screen's terms link).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.web_view_activity);
        String title = getPageTitle();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (!TextUtils.isEmpty(title)) {
            setActionBarTitle(title);
        }
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(WebViewFragment.EXTRA_TITLE, title);
            arguments.putString(WebViewFragment.EXTRA_URL, getPageUrl());
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.web_view_container, fragment).commit();
        }
    }

    /** The address of the page to show. */
    protected String getPageUrl() {
        return getIntent().getStringExtra(WebViewFragment.EXTRA_URL);
    }

    /** The screen title; null keeps the app's title. */
    protected String getPageTitle() {
        return getIntent().getStringExtra(WebViewFragment.EXTRA_TITLE);
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
