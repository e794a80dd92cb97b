/*
 * Customizes the shared transfer end screen for a finished restore: the restore title, message,
 * icon and action button label, plus the screen tag it reports.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractContentTransferEndActivity;

public class ContentRestoreEndActivity
    extends AbstractContentTransferEndActivity
{

  protected final Object getScreenTag()
  {
    return "MCT_ExitRetore";
  }

  protected final void bindToTransferService()
  {
    titleView.setText(R.string.mct_endscreen_restore_title);
    messageView.setText(R.string.mct_endscreen_restore_message);
    iconView.setImageResource(R.drawable.mct_restore_icon);
    actionButton.setText(R.string.mct_endscreen_restore_button);
  }

  public ContentRestoreEndActivity()
  {
  }
}
