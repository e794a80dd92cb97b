/*
 * Shows the live state of one transfer queue and lets the user pause, resume or cancel it.
 * onCreate checks the caller's certificate, picks the upload or download side from the intent
 * action, and binds the views. onResume registers statusListener on the chosen status utils and
 * onPause removes it, so updates reach the screen only while it is in front. Every redraw goes
 * through showStatus, which reads title, progress, texts and active state from the utils and the
 * pause flag from the matching queue. Button clicks act on the queue first, then on the utils,
 * then redraw.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.transport.Pauseable$PauseReason;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The upload or download status screen, opened from the transfer notifications: title, progress,
 * summary and current item of the transfer, kept up to date while shown, with buttons to pause or
 * resume and to cancel it. The intent's action picks the transfer: UPLOAD_STATUS (uploads and
 * backups), DOWNLOAD_STATUS and RESTORE_CANCELLATION (downloads and restores), CONTACT_UPLOAD_STATUS
 * (the contacts backup; the extra pause_reason says why it waits). Intents from notifications carry
 * the app's certificate (cert_bytes); one with a foreign certificate is refused.
 */
public class UploadDownloadStatusActivity extends MainActivity implements View.OnClickListener {

    /**
     * UPLOAD_STATUS and CONTACT_UPLOAD_STATUS select the upload side; any other non-null action,
     * including DOWNLOAD_STATUS and RESTORE_CANCELLATION, selects the download side.
     */
    public static final String ACTION_UPLOAD_STATUS = "com.bridato.syncdrive.intent.action.UPLOAD_STATUS";
    public static final String ACTION_DOWNLOAD_STATUS = "com.bridato.syncdrive.intent.action.DOWNLOAD_STATUS";
    public static final String ACTION_CONTACT_UPLOAD_STATUS = "com.bridato.syncdrive.intent.action.CONTACT_UPLOAD_STATUS";
    public static final String ACTION_RESTORE_CANCELLATION = "com.bridato.syncdrive.intent.action.RESTORE_CANCELLATION";

    /**
     * Two bindings of the same type, told apart by name; onCreate keeps exactly one of them in
     * statusUtils.
     */
    @Inject
    @Named("upload")
    TransferStatusActivityUtils mUploadStatusUtils;
    @Inject
    @Named("download")
    TransferStatusActivityUtils mDownloadStatusUtils;
    @Inject
    UploadQueue mUploadQueue;
    @Inject
    DownloadQueue mDownloadQueue;
    @Inject
    PackageSignatureHelper mSignatureHelper;

    /**
     * statusUtils stays null when onCreate returns early, either after the base class exits or
     * after a refused certificate; every lifecycle and refresh method below checks it before use.
     */
    private TransferStatusActivityUtils statusUtils;
    private boolean upload;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView summaryView;
    private TextView detailView;
    private Button pauseButton;
    private Button cancelButton;

    /**
     * Posts the redraw to the UI thread, since showStatus touches views, so the utils may call
     * this listener from any thread.
     */
    private final Runnable statusListener = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStatus();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        Intent intent = getIntent();
        // An intent without cert_bytes passes; only one whose bytes differ from the app's own
        // certificate is refused, and the screen closes before any view exists.
        byte[] certBytes = intent.getByteArrayExtra("cert_bytes");
        if (certBytes != null && !Arrays.equals(certBytes, mSignatureHelper.getCertificateBytes())) {
            finish();
            return;
        }
        String action = intent.getAction();
        // A null action counts as upload, so a launch without an action shows the upload queue.
        upload = ACTION_UPLOAD_STATUS.equals(action) || ACTION_CONTACT_UPLOAD_STATUS.equals(action) || action == null;
        statusUtils = upload ? mUploadStatusUtils : mDownloadStatusUtils;
        setContentView(R.layout.upload_download_status);
        setActionBarTitle(statusUtils.getTitleResId());
        titleView = (TextView) findViewById(R.id.status_title);
        progressBar = (ProgressBar) findViewById(R.id.status_progress);
        summaryView = (TextView) findViewById(R.id.status_summary);
        detailView = (TextView) findViewById(R.id.status_detail);
        pauseButton = (Button) findViewById(R.id.status_pause_button);
        cancelButton = (Button) findViewById(R.id.status_cancel_button);
        pauseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        mUIInitialised = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume and shows the current state at once, because changes made
        // while the screen was paused were not delivered to it.
        if (statusUtils != null) {
            statusUtils.addListener(statusListener);
            showStatus();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with onResume, so the utils hold the listener only while the screen is in front.
        if (statusUtils != null) {
            statusUtils.removeListener(statusListener);
        }
        super.onPause();
    }

    final void showStatus() {
        // Redraws posted through runOnUiThread can arrive after finish(); they are dropped here.
        if (isFinishing()) {
            return;
        }
        String title = statusUtils.getTitle();
        // The utils' own title wins; without one the screen uses the resource title, which for the
        // upload side depends on the alternate-name setting.
        titleView.setText(title != null ? title : getString(statusUtils.getTitleResId()));
        progressBar.setProgress(statusUtils.getProgress());
        progressBar.setVisibility(statusUtils.getProgressVisibility());
        summaryView.setText(statusUtils.getSummaryText());
        String detail = statusUtils.getDetailText();
        // Only for the contacts backup: the pause_reason extra (0 when absent) is turned into
        // text, which replaces the detail line whenever the utils return one.
        if (ACTION_CONTACT_UPLOAD_STATUS.equals(getIntent().getAction())) {
            String reason = statusUtils.getStatusText(getIntent().getIntExtra("pause_reason", 0), true);
            if (reason != null) {
                detail = reason;
            }
        }
        detailView.setText(detail);
        // Both buttons work only while the transfer is active; the pause label comes from the
        // queue's USER flag, not from the utils' state.
        boolean running = statusUtils.isActive();
        cancelButton.setEnabled(running);
        pauseButton.setEnabled(running);
        pauseButton.setText(isPausedByUser() ? R.string.transfer_resume : R.string.transfer_pause);
    }

    private boolean isPausedByUser() {
        int flags = upload ? mUploadQueue.getTransferFlags() : mDownloadQueue.getTransferFlags();
        // The flags are a bit set, so USER combined with another reason still reads as paused by
        // the user, while a pause for another reason alone keeps the label "pause".
        return (flags & Pauseable$PauseReason.USER) != 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Stops the queue first, then reports the cancelled text to the utils with finished set to
        // true.
        if (id == R.id.status_cancel_button) {
            if (upload) {
                mUploadQueue.cancel();
            } else {
                mDownloadQueue.cancel();
            }
            statusUtils.setCancelled(statusUtils.getCancelledText(), true);
        } else if (id == R.id.status_pause_button) {
            // The flag is read before anything changes: paused true leads to setPaused(false) and
            // clearing USER, false to setPaused(true) and setting USER. The final showStatus
            // re-reads the flag, so the label flips. The cast requires the injected utils to be an
            // UploadDownloadStatusActivityUtils.
            boolean paused = isPausedByUser();
            ((UploadDownloadStatusActivityUtils) statusUtils).setPaused(!paused);
            if (upload) {
                if (paused) {
                    mUploadQueue.clearTransferFlag(Pauseable$PauseReason.USER);
                } else {
                    mUploadQueue.setTransferFlag(Pauseable$PauseReason.USER);
                }
            } else {
                if (paused) {
                    mDownloadQueue.clearTransferFlag(Pauseable$PauseReason.USER);
                } else {
                    mDownloadQueue.setTransferFlag(Pauseable$PauseReason.USER);
                }
            }
            showStatus();
        }
    }

    /**
     * Both base-class refresh hooks just redraw, and only after onCreate has chosen statusUtils.
     */
    @Override
    protected void setUpViews(com.bridato.syncdrive.android.model.Constants.AuthResponseStage stage, boolean offlineMode) {
        if (statusUtils != null) {
            showStatus();
        }
    }

    @Override
    protected void refreshViews(boolean forceRefresh) {
        if (statusUtils != null) {
            showStatus();
        }
    }

    /**
     * Returning false turns off the base class's connectivity warnings for this screen.
     */
    @Override
    protected boolean getAllowConnectivityWarnings() {
        return false;
    }

    /**
     * Decided by the upload flag, so contact uploads report UploadStatus, and a screen closed
     * before the flag was set reports DownloadStatus.
     */
    @Override
    protected Object getScreenTag() {
        return upload ? "UploadStatus" : "DownloadStatus";
    }
}
