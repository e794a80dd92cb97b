package com.bridato.syncdrive.android.ui.nab;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.util.AsyncTaskHandler;
import com.bridato.syncdrive.android.model.nab.util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.DownloadGlobalConfigTaskFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.minonia.syncdrive.android.nab.NabManager;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Base of the start (splash) screen of the contacts backup. initialize decides where the start
 * goes: straight to the main screen when the user is set up (isMainActivityToLaunch); otherwise,
 * once the configuration is there (it is downloaded first when no NAB server is known yet), the
 * subclass sets up the contacts backup (initializeSetUp) and, for a user set up before, runs the
 * sign-up flow (runThroughTheSignUpFlow). A configuration download started later by the subclass
 * (mDownloadGlobalConfigTaskFactory through mHandler) ends in onConfigDownloadSuccess.
 */
public abstract class NabBaseSplashActivity extends NabBaseActivity {

    static final String TAG = "NabBaseSplashActivity";

    @Inject
    protected NabManager mNabManager;
    @Inject
    protected NabUtil mNabUtil;
    @Inject
    protected NabUiUtils mNabUiUtils;
    @Inject
    protected ActivityLauncher mActivityLauncher;
    @Inject
    protected ErrorDisplayFactory mErrorDisplayFactory;
    @Inject
    protected BaseActivityUtils mBaseActivityUtils;
    @Inject
    protected AsyncTaskHandler mAsyncTaskHandler;
    @Inject
    protected DownloadGlobalConfigTaskFactory mDownloadGlobalConfigTaskFactory;
    @Inject
    protected IntentActivityManager mInjectIntentActivityManager;
    @Inject
    protected WifiStatusProvider mWifiStatusProvider;
    @Inject
    @Named("isMctStandAlone")
    protected boolean mIsMctStandalone;

    /** The first spinner of the splash layout, once shown. */
    protected ProgressBar progress_first;

    /** Set once the splash has reacted to a configuration change; later changes are ignored. */
    protected boolean confListenerAlreadyTriggered;

    /** True while the configuration download started by initialize runs. */
    private boolean setUpAfterConfigDownload;

    /** Receives the outcome of the configuration downloads. */
    protected final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what != DownloadGlobalConfigTaskFactory.MESSAGE_DOWNLOAD_DONE) {
                return false;
            }
            onConfigDownloadFinished((Exception) message.obj);
            return true;
        }
    });

    /**
     * Starts the splash's work; called by the subclass once its content view is set.
     */
    protected final void initialize() {
        if (isMainActivityToLaunch()) {
            mLog.d(TAG, "set up before: to the main screen");
            if (mIsMctStandalone) {
                mActivityLauncher.launchStandAloneMainActivity(this, getIntent());
            } else {
                mActivityLauncher.launchMainActivity(this, getIntent());
            }
            finish();
            return;
        }
        if (TextUtils.isEmpty(mApiConfigManager.getNabUrl())) {
            // The contacts backup server comes with the configuration: download it first.
            setUpAfterConfigDownload = true;
            showFirstProgress();
            mAsyncTaskHandler.executeAsyncTask(mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler));
        } else {
            runSetUp();
        }
    }

    private void runSetUp() {
        // The contacts backup was set up on this device before: only the sign-up flow is left.
        boolean appLaunchAtSplash = mNabUtil.isStateProvisioned();
        initializeSetUp(appLaunchAtSplash);
        if (appLaunchAtSplash) {
            runThroughTheSignUpFlow();
        }
    }

    final void onConfigDownloadFinished(Exception exception) {
        boolean setUp = setUpAfterConfigDownload;
        setUpAfterConfigDownload = false;
        if (exception != null) {
            hideFirstProgress();
            mErrorDisplayFactory.newErrorDisplayer(this).showSncConfigDownloadFailureDialog(null);
        } else if (setUp) {
            hideFirstProgress();
            runSetUp();
        } else {
            onConfigDownloadSuccess();
        }
    }

    private void showFirstProgress() {
        progress_first = (ProgressBar) findViewById(R.id.progress_first);
        if (progress_first != null) {
            progress_first.setVisibility(View.VISIBLE);
        }
    }

    private void hideFirstProgress() {
        if (progress_first != null) {
            progress_first.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the contacts backup; appLaunchAtSplash tells that it was set up on this device before.
     */
    protected abstract void initializeSetUp(boolean appLaunchAtSplash);

    /** The sign-up flow of a user set up before. */
    protected abstract void runThroughTheSignUpFlow();

    /** True when the start can go straight to the main screen. */
    protected abstract boolean isMainActivityToLaunch();

    /** A configuration download asked for by the subclass succeeded. */
    protected abstract void onConfigDownloadSuccess();

    /**
     * True when the device's phone number is no longer the one the contacts backup account knows
     * (the account name of the stored sign-up object, when that is a phone number).
     */
    protected boolean hasMDNChanged() {
        String deviceMdn = mNabUtil.getDeviceMdn();
        SignUpObject signUpObject = ComplexPreferences.getComplexPreferences(getApplicationContext(), "ch_prefs",
                Context.MODE_PRIVATE).getObject(SignUpObject.PREFERENCE_KEY, SignUpObject.class);
        String accountMdn = signUpObject != null ? signUpObject.accountName : null;
        if (TextUtils.isEmpty(deviceMdn) || TextUtils.isEmpty(accountMdn)
                || !PhoneNumberUtils.isGlobalPhoneNumber(accountMdn)) {
            return false;
        }
        return !PhoneNumberUtils.compare(deviceMdn, accountMdn);
    }

    /**
     * Stops the spinners and shows the error of a failed NAB call.
     */
    protected void handleAnyNabExceptionAndDisplayErrorMessage(final NabException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideFirstProgress();
                ProgressBar progressSecond = (ProgressBar) findViewById(R.id.progress_second);
                if (progressSecond != null) {
                    progressSecond.setVisibility(View.INVISIBLE);
                }
                if (!isFinishing()) {
                    mErrorDisplayFactory.newErrorDisplayer(NabBaseSplashActivity.this).showErrorDialog(exception);
                }
            }
        });
    }

    /**
     * An alert with the message and an OK button (the listener may be null).
     */
    protected void showAlertDialog(String message, DialogInterface.OnClickListener okListener) {
        if (isFinishing()) {
            return;
        }
        NabCustomAlertDialogBuilder builder = new NabCustomAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, okListener);
        builder.setCancelable(false);
        builder.show();
    }
}
