/*
 * Shows a retry dialog after a sign-in session is lost. The positive button clears the session key
 * and runs a forced token fetch on a worker thread behind a progress dialog. Cancel, or cancelling
 * the progress dialog, interrupts that thread and closes the activities. authThread and lock are
 * shared with the runnable, which resets authThread when it ends, while stopAuthThread interrupts
 * under the same lock. A successful fetch resumes paused upload and download queues and finishes
 * the screen; a failure shows an error dialog.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;

import javax.inject.Inject;

public class AtpAuthRetryActivity extends MainActivity
        implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Written under lock by startAuthThread and cleared by the runnable when it ends.
     */
    Thread authThread = null;
    Object lock = new Object();
    private ProgressDialog progressDialog = null;
    /**
     * Created in registerReceiver and released in unregisterReceiver, both synchronized on this
     * activity.
     */
    private AtpAuthRetryActivity$AuthDialogEventReceiver authReceiver = null;

    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject AuthenticationManager mAuthenticationManager;

    @Inject DownloadQueue mDownloadQueue;

    @Inject UploadQueue mUploadQueue;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getExited() is true no layout, buttons or receiver are set up, and onDestroy skips
        // its cleanup to match.
        if (!getExited()) {
            setContentView(R.layout.atp_auth_retry);

            DialogTitle dialogTitle = (DialogTitle) findViewById(R.id.dialog_title);
            DialogButtons dialogButtons = (DialogButtons) findViewById(R.id.dialog_buttons);

            // The cancel button is added only when atp_retry_hide_cancel is false.
            if (!getResources().getBoolean(R.bool.atp_retry_hide_cancel)) {
                dialogButtons.setNegativeButton(getString(R.string.atp_retry_cancel), this);
            }

            TextView tipsTxt = (TextView) findViewById(R.id.tips_text);
            // error codes 4546 and 4547 get an error message with a single OK button
            if(getIntent().getExtras() == null
                    || (getIntent().getExtras().getInt("errorCode") != 4546
                        && getIntent().getExtras().getInt("errorCode")
                        != 4547)) {
                // Missing extras or any other code give the retry title, message and button; an
                // absent errorCode reads as 0 and lands here too.
                dialogTitle.setTitle(R.string.atp_retry_title);
                tipsTxt.setText(R.string.atp_retry_message);
                dialogButtons.setPositiveButton(getString(R.string.atp_retry_button), this);
            }  else {
                dialogTitle.setTitle(R.string.atp_error_title);
                tipsTxt.setText(getString(R.string.atp_error_message));
                dialogButtons.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK leaves through exit() without any sign-in attempt.
                        exit();
                    }
                });
            }
            tipsTxt.setVisibility(TextView.VISIBLE);

            registerReceiver();
        }
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean refreshIdStore) {}

    /**
     * The dialog comes up whenever the session is lost, also while the app is starting.
     */
    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        return true;
    }

    @Override
    protected void refreshViews(boolean refreshEmailOnly) {}

    protected final void showErrorDialog(String message) {
        AlertDialog errorDialog = DialogFactory.createDialog(new DialogDetails(this,
                DialogDetails.MessageType.WARNING, this.getString(R.string.error_dialog_title), message,
                this.getString(R.string.ok), null,
                null, null));
        errorDialog.setOwnerActivity(this);
        mDialogFactory.showDialog(this, errorDialog);
    }


    /**
     * Always dismisses the current dialog first, so at most one progress dialog exists, and with
     * show false it only dismisses. Cancelling it runs onCancel, which stops the attempt and
     * closes.
     */
    final void showProgressDialog(boolean show) {
        dismissProgressDialog();
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            CharSequence message = getText(R.string.atp_progress_message);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setOwnerActivity(this);
            mDialogFactory.showDialog(this, progressDialog);
        }
    }

    @Override
    public void dismissProgressDialog() {
        mDialogFactory.dismissDialog(this, progressDialog);
    }

    /**
     * Creation and start happen under lock, so the runnable's reset of authThread cannot run
     * before the field is set.
     */
    private void startAuthThread(boolean isClicked) {
        synchronized (lock) {
            authThread = new Thread(new AtpAuthRetryActivity$AuthRunnable(this, isClicked));
            authThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!getExited()) {
            // Stops the attempt before the receiver is released.
            stopAuthThread();
            unregisterReceiver();
        }
    }

    private void stopAuthThread() {
        synchronized (lock) {
            if (authThread != null) {
                // Interrupts only a thread that has started and not yet ended; the progress dialog
                // is dismissed in every case.
                final Thread.State authThreadState = authThread.getState();
                if (authThreadState != Thread.State.TERMINATED && authThreadState
                        != Thread.State.NEW) {
                    authThread.interrupt();
                }
            }
            dismissProgressDialog();
        }
    }


    /**
     * Runs on the worker thread. With isClicked, the stored session key is set to empty before the
     * fetch.
     */
    public final void runAuthentication(boolean isClicked) {
        if (isClicked) {
            mAuthenticationStorage.setSessionKey("");
        }
        try {
            // A forced token fetch; a null result dismisses the progress dialog and keeps this
            // screen open.
            if(mAuthenticationManager.getAuthToken(true, false, false) == null) {
                showProgressDialog(false);
                return;
            }

            // Thread.interrupted() also clears the flag. An interrupted attempt leaves the queues
            // and the screen alone.
            if (!Thread.interrupted()) {
                // Each paused queue has transfer flag 4 cleared; queues that are not paused are
                // left untouched.
                if(mUploadQueue.isPaused()){
                    mUploadQueue.clearTransferFlag(4);
                }
                if(mDownloadQueue.isPaused()){
                    mDownloadQueue.clearTransferFlag(4);
                }
                finish();
            }
        } catch (final AuthModelException authModelException) {
            // After an interrupt no error is shown, since stopAuthThread has already dismissed the
            // progress dialog.
            if (!Thread.interrupted()) {
                final String message = getString(R.string.atp_auth_failed);
                // Dialogs are handled on the UI thread because this catch runs on the worker
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showProgressDialog(false);
                        showErrorDialog(message);
                    }
                });
            }
            authModelException.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The cancel button stops any attempt and closes; the positive button retries and clears
        // the session key.
        boolean isClicked = view.getId() == R.id.positive_button;
        if (!isClicked) {
            stopAuthThread();
            finishAllActivities();
            return;
        }
        // The progress dialog is shown before the thread starts, so it is up while the fetch runs.
        showProgressDialog(true);
        startAuthThread(isClicked);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the progress dialog is cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        stopAuthThread();
        finishAllActivities();
    }

    @Override
    protected void registerReceiver() {
        super.registerReceiver();
        // The receiver field is guarded by the activity's own monitor, not by lock.
        synchronized (AtpAuthRetryActivity.this) {
            authReceiver = new AtpAuthRetryActivity$AuthDialogEventReceiver(this);
        }
    }

    @Override
    protected void unregisterReceiver() {
        super.unregisterReceiver();
        synchronized (AtpAuthRetryActivity.this) {
            if (authReceiver != null) {
                authReceiver.context.unregisterReceiver(authReceiver);
                authReceiver = null;
            }
        }
    }
}
