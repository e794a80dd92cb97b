/*
 * Click handler for the import button in ImportSimFragment; a click calls triggerImportSim on the
 * activity the fragment stored in onAttach, which shows the progress bar and starts the import.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

class SettingsContactAccountActivity$ImportSimFragment$ImportClickListener
  implements View.OnClickListener
{
  final SettingsContactAccountActivity$ImportSimFragment fragment;

  SettingsContactAccountActivity$ImportSimFragment$ImportClickListener(SettingsContactAccountActivity$ImportSimFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    fragment.mActivity.triggerImportSim();
  }
}
