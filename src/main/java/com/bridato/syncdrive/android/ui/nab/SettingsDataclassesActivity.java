/*
 * Hosts a SettingsDataclassesDialog fragment and forwards the launching intent's options to it.
 * onCreate styles the action bar from "ok_button_only", copies that flag plus
 * "display_title_exactly" and "redirect_to_main" into the fragment's arguments, and on the first
 * run applies default sync settings from an XML resource before opening MigrationStatusActivity
 * when the migration status is not none. Several MainActivity hooks are overridden as no-ops, and
 * activity results are passed on to the fragment.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.migration.MigrationInfo$Status;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.sync.DefaultSyncPreferences;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MigrationStatusActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;
import com.minonia.syncdrive.android.nab.NabManager;

import javax.inject.Inject;

public class SettingsDataclassesActivity
  extends MainActivity
{
  /**
   * Matches the "redirect_to_main" key read in onCreate, as TITLE matches "title".
   */
  public static final String REDIRECT_TO_MAIN_MENU = "redirect_to_main";
  public static final String TITLE = "title";
  @Inject
  PreferenceManager mPreferenceManager;
  @Inject
  NabManager mNabManager;
  protected SettingsDataclassesDialog mFragment;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (getIntent().getBooleanExtra("ok_button_only", false))
      {
        // setDisplayOptions replaces the whole option set, and no up indicator drawable is set on
        // this path.
        actionBar.setDisplayOptions(10);
        if (getResources().getBoolean(R.bool.ax)) {
          actionBar.setIcon(R.drawable.bN);
        }
      }
      else
      {
        setActionBarTitle(R.string.jg);
        actionBar.setHomeAsUpIndicator(R.drawable.bi);
      }
    }
    setContentView(R.layout.cj);
    // When getExited is true no fragment is created and mFragment stays null, which
    // onActivityResult checks for.
    if (!getExited())
    {
      mFragment = new SettingsDataclassesDialog(getIntent().getStringExtra("title"));
      // Each flag defaults to false when the intent lacks it.
      mFragment.getArguments().putBoolean("ok_button_only", getIntent().getBooleanExtra("ok_button_only", false));
      mFragment.getArguments().putBoolean("display_title_exactly", getIntent().getBooleanExtra("display_title_exactly", false));
      Bundle arguments = mFragment.getArguments();
      String key = "redirect_to_main";
      arguments.putBoolean(key, getIntent().getBooleanExtra(key, false));
      // Default sync preferences are applied only once
      int applyDefaults = mPreferenceManager.isDefaultSyncApplied() ? 0 : 1;
      if (applyDefaults != 0)
      {
        // The flag is stored before the settings are applied, so if applySettingsFromXml throws,
        // the defaults are not attempted again on a later launch.
        mPreferenceManager.setDefaultSyncApplied(true);
        DefaultSyncPreferences defaultSyncPreferences = new DefaultSyncPreferences(mNabManager, getContentResolver(), mPreferenceManager, mLog, getResources(), R.xml.b);
        defaultSyncPreferences.applySettingsFromXml();
      }
      // The fragment replaces whatever R.id.jz holds and is tagged with its class name.
      getSupportFragmentManager().beginTransaction().replace(R.id.jz, mFragment, SettingsDataclassesDialog.class.getName()).commit();
      // The migration check runs only on the same first run that applied the defaults; a status of
      // none opens nothing.
      if (applyDefaults != 0)
      {
        MigrationInfo$Status status = mMigrationInfo.getStatus();
        if (status != MigrationInfo$Status.none)
        {
          Intent intent = new Intent(this, MigrationStatusActivity.class);
          startActivity(intent);
        }
      }
    }
  }
  
  @Override
  protected void setUpViews(Constants.AuthResponseStage stage, boolean refresh) {}
  
  @Override
  protected boolean hasAllowPermissionCheck()
  {
    return false;
  }
  
  @Override
  protected void refreshViews(boolean refresh) {}
  
  @Override
  public void finishAllActivities()
  {
    // Closes only this activity.
    finish();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    SettingsDataclassesDialog fragment = mFragment;
    if (fragment != null) {
      // The fragment gets the result after the superclass has handled it.
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
