/*
 * Cancel listener for the SIM import progress dialog built in triggerImportSim; cancelling that
 * dialog only sets the activity's mImportCanceled flag to true.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

class SettingsContactAccountActivity$ImportCancelListener
  implements DialogInterface.OnCancelListener
{
  final SettingsContactAccountActivity activity;

  SettingsContactAccountActivity$ImportCancelListener(SettingsContactAccountActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialogInterface)
  {
    activity.mImportCanceled = true;
  }
}
