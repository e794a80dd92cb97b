package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandlerEx;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;

import java.util.Map;

/**
 * Receives the progress and result of importSimContacts and routes them back to the activity.
 */
class SettingsContactAccountActivity$ImportSimResultHandler
  implements NabResultHandlerEx
{
  final SettingsContactAccountActivity activity;

  SettingsContactAccountActivity$ImportSimResultHandler(SettingsContactAccountActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The null check matters because dismissProgressDialog clears the field. The first call switches
   * the dialog to determinate. The maximum is set before the progress, which it bounds. Values above
   * Integer.MAX_VALUE wrap when cast.
   */
  @Override
  public void onNabCallProgress(long progress, long progressMax, String progressMessage)
  {
    if (activity.mProgressDialog != null)
    {
      activity.mProgressDialog.setIndeterminate(false);
      activity.mProgressDialog.setMax((int)progressMax);
      activity.mProgressDialog.setProgress((int)progress);
      activity.mProgressDialog.setMessage(progressMessage);
    }
  }
  
  @Override
  public void onNabCallSuccess(NabActions action, Map<String, Object> args)
  {
    activity.dismissProgressDialog();
    // A success with null args is treated as a failure and shows the error dialog.
    if (args == null)
    {
      onNabCallFail(null);
      return;
    }
    activity.onImportSimSuccess(action, args);
  }
  
  @Override
  public void onNabCallFail(NabException exception)
  {
    activity.dismissProgressDialog();
    activity.showMessageDialog(activity.getString(R.string.iW), activity.getString(R.string.rO), null, null);
  }
}
