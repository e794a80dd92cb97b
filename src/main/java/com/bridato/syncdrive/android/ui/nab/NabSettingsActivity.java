package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog$SettingsContainer;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsFragment;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;

/**
 * The backup settings screen: the settings list (SettingsFragment), and on large screens (the
 * settings_two_pane resource) the details of the chosen row beside it, in
 * R.id.settings_details_container; on other screens each row opens its dialog or screen.
 */
public class NabSettingsActivity extends NabBaseActivity implements SettingsDataclassesDialog$SettingsContainer {

    private SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nab_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_title);
        }
        findViewById(R.id.settings_details_container).setVisibility(isTwoPane() ? View.VISIBLE : View.GONE);
        mSettingsFragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.class.getName());
        if (mSettingsFragment == null) {
            mSettingsFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_container, mSettingsFragment, SettingsFragment.class.getName())
                    .commit();
        }
    }

    public SettingsFragment getSettingsFragment() {
        return mSettingsFragment;
    }

    @Override
    public boolean isTwoPane() {
        return getResources().getBoolean(R.bool.settings_two_pane);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onDialogBackKeyPressed() {
    }

    @Override
    public void onDialogShown() {
    }

    @Override
    public void onDataClassSettingUpdated(DataClass[] dataClasses) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onDataClassSettingUpdated(dataClasses);
        }
    }
}
