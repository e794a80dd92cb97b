/*
 * Static page with the transfer's terms and licences. It sets its layout and title, and its single
 * close button finishes the page, returning to whatever opened it.
 */
package com.bridato.syncdrive.android.ui.p2p;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

/**
 * Shows the transfer's terms and licences; its button closes the page.
 */
public class MctLicencesActivity extends ContentTransferBaseActivity {

    @Override
    protected final Object getScreenTag() {
        // Tag identifying this screen to the base activity.
        return "MCT_Licences";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_licences);
        setActionBarTitleFromResource(R.string.mct_licences_title);
        findViewById(R.id.mct_licences_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
