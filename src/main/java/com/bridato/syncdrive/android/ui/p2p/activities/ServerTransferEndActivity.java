package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractContentTransferEndActivity;

/**
 * The old phone's closing screen after the new phone completed the transfer; the transfer service
 * opens it (action com.minonia.p2p.ACTION_SERVER_END_ACTIVITY).
 */
public class ServerTransferEndActivity extends AbstractContentTransferEndActivity {

    @Override
    protected final Object getScreenTag() {
        return "MCT_ExitSource";
    }

    /**
     * Fills in the server's end texts and icon; nothing is bound here.
     */
    @Override
    protected final void bindToTransferService() {
        titleView.setText(R.string.server_transfer_end_title);
        messageView.setText(R.string.server_transfer_end_message);
        iconView.setImageResource(R.drawable.mct_upload_icon);
        actionButton.setText(R.string.server_transfer_end_button);
    }
}
