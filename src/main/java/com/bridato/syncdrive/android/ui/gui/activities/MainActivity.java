package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.util.UpdateCheckUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.atp.AtpAuthRetryActivity;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

/**
 * Base of the screens that show the user's cloud content. They wait for the app's sign-in answer
 * (the auth response stage): while none has arrived, mWaitForAuth is true and the screen shows a
 * progress dialog; when it arrives, setUpViews builds the views for that stage (everything, or only
 * what works offline). refreshViews redraws them when they are already built.
 */
public abstract class MainActivity extends RootActivity {

    @Inject
    protected PreferencesEndPoint mBasePreferencesEndPoint;

    /** True while no auth response has arrived when the screen is created. */
    protected boolean mWaitForAuth;

    /** Set by subclasses once their views exist. */
    protected boolean mUIInitialised;

    /** Set once the offline views have been refreshed after the app went offline. */
    protected boolean mOfflineModeRefreshed;

    private boolean resumedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExited()) {
            mWaitForAuth = mIntentActivityManager.getAuthResponseStage() == null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getExited()) {
            return;
        }
        doAuthOnResume();
        Constants.AuthResponseStage stage = mIntentActivityManager.getAuthResponseStage();
        // An answer that arrived while this screen was away is applied now.
        if (mWaitForAuth && stage != null) {
            onAuthResponse(stage);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another app (e.g. the system settings): permissions taken away meanwhile are
        // asked for again.
        if (!getExited() && hasAllowPermissionCheck()
                && !mPermissionManager.hasAllPermissions(this, mPermissionConstants.getPrimaryPermissions())) {
            startActivity(new Intent(this, PermissionDialogActivity.class));
        }
    }

    /**
     * Asks for the sign-in answer when none has arrived yet, or again while everything is
     * blocked (the user may have signed in meanwhile).
     */
    protected void doAuthOnResume() {
        Constants.AuthResponseStage stage = mIntentActivityManager.getAuthResponseStage();
        if (stage == null || stage == Constants.AuthResponseStage.ALL_BLOCKED) {
            mIntentActivityManager.handleAuthState();
        }
    }

    /**
     * Whether this screen sends the user to the permission screen when required permissions were
     * taken away while the app was in the background.
     */
    protected boolean hasAllowPermissionCheck() {
        return true;
    }

    /**
     * Builds (or re-builds) the views for the given auth response stage; offlineMode is true when
     * the app works offline.
     */
    protected abstract void setUpViews(Constants.AuthResponseStage stage, boolean offlineMode);

    /**
     * Redraws the views that are already built.
     */
    protected abstract void refreshViews(boolean forceRefresh);

    @Override
    public void notifyNetworkConnected(final Constants.AuthResponseStage stage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAuthResponse(stage != null ? stage : mIntentActivityManager.getAuthResponseStage());
            }
        });
    }

    @Override
    public void notifyAppOnline() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    refreshViews(true);
                }
            }
        });
    }

    private void onAuthResponse(Constants.AuthResponseStage stage) {
        if (isFinishing() || stage == null) {
            return;
        }
        boolean offline = stage != Constants.AuthResponseStage.ALL_PASS || mOfflineModeManager.isOffline();
        if (mWaitForAuth) {
            mWaitForAuth = false;
            dismissProgressDialog();
            setUpViews(stage, offline);
        } else if (offline) {
            setUpViews(stage, true);
        } else {
            refreshViews(false);
        }
    }

    /**
     * Checks whether a mandatory application update is pending. When one is, the update page
     * opens and true is returned, so the caller stops what it was completing.
     */
    protected boolean checkUpdate() {
        if (!mBasePreferencesEndPoint.getBoolean(UpdateCheckUtils.MANDATORY_UPDATE)) {
            return false;
        }
        String updateUrl = mBasePreferencesEndPoint.getString(UpdateCheckUtils.APP_UPDATE_URL);
        Intent intent;
        if (!TextUtils.isEmpty(updateUrl)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        } else {
            intent = new Intent(this, UpgradeActivity.class);
        }
        startActivity(intent);
        return true;
    }

    /**
     * The cloud refused the session: the re-authentication screen opens.
     */
    public void onAuthFailed() {
        dismissProgressDialog();
        if (!isFinishing()) {
            startActivity(new Intent(this, AtpAuthRetryActivity.class));
        }
    }

    /**
     * Creates the screen's "please wait" dialog unless it exists; displayProgressDialog shows it.
     */
    protected void createProgressDialogIfNeeded() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setOwnerActivity(this);
        }
    }

    protected void displayProgressDialog() {
        createProgressDialogIfNeeded();
        mDialogFactory.showDialog(this, progressDialog);
    }
}
