/*
 * Reads the trial length from resources and asks TrialPeriod whether it has run out. It then shows
 * either the expiry warning or the days left. The close button just finishes the screen.
 */
package com.bridato.syncdrive.android.ui.p2p;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.mct.sdk.trial.TrialPeriod;

/**
 * Shows the state of the transfer's licence: the days left of the trial period, or that it has
 * expired.
 */
public class MctLicenceCheckActivity extends ContentTransferBaseActivity {

    @Override
    protected final Object getScreenTag() {
        return "MCT_LicenceCheck";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_licence_check);
        setActionBarTitleFromResource(R.string.mct_licence_check_title);
        // The same trial length is passed to both isExpired and getRemainingDays, so both checks
        // measure against one period.
        int days = getResources().getInteger(R.integer.trial_period_days);
        TrialPeriod trialPeriod = new TrialPeriod(getApplicationContext(), false);
        TextView status = (TextView) findViewById(R.id.mct_licence_status);
        if (trialPeriod.isExpired(days)) {
            status.setText(R.string.trial_expired_warning);
        } else {
            // The remaining-day count is passed twice: once to pick the plural form, and once as
            // the number filled into it. For example, 1 picks the singular form and shows "1".
            status.setText(getResources().getQuantityString(R.plurals.mct_licence_days_left,
                    trialPeriod.getRemainingDays(days), trialPeriod.getRemainingDays(days)));
        }
        // Closing only finishes this screen, so the user returns to the screen that opened it.
        findViewById(R.id.mct_licence_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
