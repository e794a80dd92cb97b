package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackAsyncTask;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;

/**
 * The new phone's summary of a completed transfer: what arrived in each category. Its button goes
 * on to the in-app feedback (feedback type 0), which leads to ClientExitActivity.
 */
public class ClientTransferSummaryActivity extends AbstractTransferSummaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleFromResource(R.string.client_transfer_summary_title);
        headerText.setText(R.string.client_transfer_summary_header);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.client_transfer_summary;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.summary_action_button) {
            new InAppFeedbackAsyncTask(mLog, getApplicationContext(), mPreferencesEndPoint, 0, false)
                    .execute(mMobileContentTransfer);
            finish();
        }
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_TransferSummaryTarget";
    }
}
