/*
 * Shows an About screen that formats the app name and version name into one line, and closes when
 * its button is tapped.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class MctAboutActivity extends ContentTransferBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_about);
        setActionBarTitleFromResource(R.string.mct_about_title);
        TextView appVersion = (TextView) findViewById(R.id.app_version);
        appVersion.setText(String.format(getString(R.string.app_version_format), getString(R.string.app_name), getAppVersion()));
        ((Button) findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled first so repeated taps cannot call finish again.
                view.setEnabled(false);
                finish();
            }
        });
    }

    /**
     * Reads the version name from the package manager; if the lookup fails, "1.0.0" is shown.
     */
    private String getAppVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null ? packageInfo.versionName : "1.0.0";
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_AboutPage";
    }

}
