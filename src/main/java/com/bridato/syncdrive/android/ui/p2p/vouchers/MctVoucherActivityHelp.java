/*
 * Shows the voucher help screen with its own layout and action-bar title; its only button finishes
 * the activity and so closes the screen.
 */
package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class MctVoucherActivityHelp extends ContentTransferBaseActivity {

    @Override
    protected final Object getScreenTag() {
        return MctVoucherActivityHelp.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_voucher_help_activity);
        setActionBarTitleFromResource(R.string.mct_voucher_help_title);
        // The button id must exist in the layout set above, or findViewById returns null and
        // onCreate fails.
        findViewById(R.id.mct_voucher_help_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
