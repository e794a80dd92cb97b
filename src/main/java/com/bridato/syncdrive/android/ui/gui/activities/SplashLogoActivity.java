package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import javax.inject.Inject;

/**
 * The cloud (vault) start screen, shown with the app's logo: it completes the application's start
 * and opens the home screen when the user is signed in; otherwise the sign-in screen comes first,
 * and the home screen follows a successful sign-in. Other apps (R2G) open it to start the app.
 */
public class SplashLogoActivity extends BaseActivity {

    static final int REQUEST_SIGN_IN = 1;

    @Inject
    protected ActivityLauncher mActivityLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.splash_logo);
        if (savedInstanceState == null) {
            startApplication();
        }
    }

    /**
     * Loads the stored configuration and marks the application started, then goes on.
     */
    protected void startApplication() {
        mApiConfigManager.onApplicationStarted();
        mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
        proceed();
    }

    /**
     * Opens the home screen for a signed-in user, the sign-in screen otherwise.
     */
    protected final void proceed() {
        if (mAuthenticationStorage.isAuthenticated() && !isSignInRequested()) {
            mActivityLauncher.launchMainActivity(this, getIntent());
            finish();
        } else {
            startActivityForResult(new Intent(this, AtpAuthActivity.class)
                    .putExtra("lastSelectedOpco", mApiConfigManager.getCarrierId()), REQUEST_SIGN_IN);
        }
    }

    /**
     * Whether the sign-in screen opens even for a signed-in user.
     */
    protected boolean isSignInRequested() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN) {
            // The sign-in screen closes when done; the stored sign-in tells how it went.
            if (mAuthenticationStorage.isAuthenticated()) {
                mActivityLauncher.launchMainActivity(this, getIntent());
            }
            finish();
        }
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        return true;
    }

    @Override
    protected Object getScreenTag() {
        return "SplashScreen";
    }
}
