package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

/**
 * Cancelling the import dialog only records mImportCanceled. The import call itself is not stopped
 * here.
 */
class SettingsContactAccountActivity$2
  implements DialogInterface.OnCancelListener
{
  final SettingsContactAccountActivity activity;

  SettingsContactAccountActivity$2(SettingsContactAccountActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialogInterface)
  {
    activity.mImportCanceled = true;
  }
}
