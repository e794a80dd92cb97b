/*
 * Customizes the shared transfer end screen for a finished cloud upload: the upload title,
 * message, icon and button label, plus its own screen tag.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractContentTransferEndActivity;

public class ContentUploadEndActivity extends AbstractContentTransferEndActivity {

    @Override
    protected final Object getScreenTag() {
        return "MCT_ExitUpload";
    }

    @Override
    protected final void bindToTransferService() {
        titleView.setText(R.string.mct_endscreen_upload_title);
        messageView.setText(R.string.mct_endscreen_upload_message);
        iconView.setImageResource(R.drawable.mct_upload_icon);
        actionButton.setText(R.string.mct_endscreen_upload_button);
    }
}
