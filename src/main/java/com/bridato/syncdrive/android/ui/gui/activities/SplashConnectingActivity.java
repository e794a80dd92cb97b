package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * The start screen after a content transfer, when the user goes on to the cloud: it downloads the
 * configuration first ("connecting"), then continues as the logo start screen. With the extra
 * redirect_to_auth_Activity the sign-in screen opens even for a signed-in user.
 */
public class SplashConnectingActivity extends SplashLogoActivity {

    @Inject
    ApiConfigUpdater mApiConfigUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExited()) {
            TextView status = (TextView) findViewById(R.id.splash_status);
            if (status != null) {
                status.setText(R.string.splash_connecting);
            }
        }
    }

    @Override
    protected void startApplication() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean refreshed = mApiConfigUpdater.refreshConfig();
                mLog.d("SplashConnectingActivity", "configuration refreshed: ", refreshed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            mApiConfigManager.onApplicationStarted();
                            mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
                            proceed();
                        }
                    }
                });
            }
        }, "SplashConnecting").start();
    }

    @Override
    protected boolean isSignInRequested() {
        return getIntent().getBooleanExtra("redirect_to_auth_Activity", false);
    }

    @Override
    protected Object getScreenTag() {
        return "SplashConnecting";
    }
}
