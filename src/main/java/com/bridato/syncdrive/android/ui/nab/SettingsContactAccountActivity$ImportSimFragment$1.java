package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

/**
 * Import button handler, attached only when the SIM is ready. It starts the import on the host
 * activity.
 */
class SettingsContactAccountActivity$ImportSimFragment$1
  implements View.OnClickListener
{
  final SettingsContactAccountActivity$ImportSimFragment fragment;

  SettingsContactAccountActivity$ImportSimFragment$1(SettingsContactAccountActivity$ImportSimFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    fragment.mActivity.triggerImportSim();
  }
}
