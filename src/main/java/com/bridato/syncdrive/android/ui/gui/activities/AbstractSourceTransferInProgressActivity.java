package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.TransferableCategory;

/**
 * Base of the sending side's transfer screens (the old phone, or the upload to the cloud): the
 * title, the line naming the category now sent with its count, the amount sent and a stop button.
 * The layout set by initViews holds the views transfer_title, transfer_status_text,
 * transfer_size_text and transfer_stop_button. When the transfer ends, setRecommendVisible is told
 * once: true when it completed, false when it was stopped.
 */
public abstract class AbstractSourceTransferInProgressActivity extends AbstractTransferInProgressActivity {

    protected TextView sizeText;
    protected TextView statusText;
    protected TextView transferTitle;
    protected Button yesButton;

    private boolean ended;

    /**
     * Finds the views; subclasses that override it call super.initData() first.
     */
    @Override
    protected void initData() {
        transferTitle = (TextView) findViewById(R.id.transfer_title);
        statusText = (TextView) findViewById(R.id.transfer_status_text);
        sizeText = (TextView) findViewById(R.id.transfer_size_text);
        yesButton = (Button) findViewById(R.id.transfer_stop_button);
        if (transferTitle != null) {
            transferTitle.setText(getTitleText());
        }
        if (yesButton != null) {
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStopWarning();
                }
            });
        }
    }

    /**
     * The user confirmed the stop: the transfer is cancelled (off the UI thread, it is a call into
     * the transfer service) and the screen shows it as stopped.
     */
    public final void onStopRequested() {
        if (yesButton != null) {
            yesButton.setEnabled(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (transferService != null) {
                        transferService.cancelRestore();
                    }
                } catch (RemoteException e) {
                    mLog.w(logTag, "cancel failed: ", e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endTransfer(false);
                    }
                });
            }
        }, "StopTransfer").start();
    }

    @Override
    protected void updateTransferProgress(final AllTransferableCategories transferables, final long timeRemaining,
            final TransferableCategory currentCategory, final long totalBytesTransferred, final long totalBytesSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentCategory != null && statusText != null) {
                    statusText.setText(getProgressMessage(getCategoryLabel(currentCategory.getName(), true),
                            currentCategory.getTransferredFiles(), currentCategory.getCount()));
                }
                if (sizeText != null) {
                    sizeText.setText(getString(R.string.transfer_size_progress,
                            MobileContentTransferUtils.formatSize(totalBytesTransferred),
                            MobileContentTransferUtils.formatSize(totalBytesSize)));
                }
                if (transferables.isComplete()) {
                    endTransfer(true);
                }
            }
        });
    }

    @Override
    protected void onNoProgressData() {
        if (statusText != null) {
            statusText.setText(R.string.preparing_transfer);
        }
    }

    private void endTransfer(boolean completed) {
        if (!ended) {
            ended = true;
            if (yesButton != null) {
                yesButton.setEnabled(false);
            }
            setRecommendVisible(completed);
        }
    }

    /** Asks the user to confirm the stop; a confirmation calls onStopRequested. */
    protected abstract void showStopWarning();

    /** The status line while a category is sent, e.g. "Sending photos: 3 of 10". */
    protected abstract String getProgressMessage(String category, int sentCount, int totalCount);

    protected abstract String getTitleText();

    /** Told once when the transfer ends: true when it completed, false when it was stopped. */
    protected abstract void setRecommendVisible(boolean finished);
}
