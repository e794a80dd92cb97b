package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

import com.bridato.syncdrive.android.ui.R;

/**
 * Footer click handler. It adds the SIM import fragment to R.id.cq, tagged with its class name so
 * onImportSimSuccess can find and remove it.
 */
class SettingsContactAccountActivity$ImportSimFooterClickListener
  implements View.OnClickListener
{
  final SettingsContactAccountActivity activity;

  SettingsContactAccountActivity$ImportSimFooterClickListener(SettingsContactAccountActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.getSupportFragmentManager().beginTransaction().add(R.id.cq, new SettingsContactAccountActivity$ImportSimFragment(), SettingsContactAccountActivity$ImportSimFragment.class.getName()).commit();
  }
}
