package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.transport.Pauseable$PauseReason;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one kind of transfer (uploads or downloads) as the status screen shows it: a title,
 * a progress percentage with its summary and detail lines, and whether the transfer is running,
 * completed or cancelled. The transfer code writes it; UploadDownloadStatusActivity reads it and is
 * told of every change. The app binds one instance as "upload" and one as "download".
 */
public abstract class TransferStatusActivityUtils {

    protected final Log log;
    protected final Context context;

    private final List<Runnable> listeners = new ArrayList<Runnable>();

    protected String title;
    protected String completedTitle;
    protected String progressText;
    protected String detailText;
    protected int progress;
    protected boolean active;
    protected boolean completed;
    protected boolean cancelled;
    protected int progressVisibility = View.VISIBLE;

    protected TransferStatusActivityUtils(Log log, Context context) {
        this.log = log;
        this.context = context;
    }

    /** The status screen's title text resource. */
    public abstract int getTitleResId();

    /** The one-line state of the transfer ("<app> uploading", ...); null when it has none. */
    public abstract String getStatusMessage();

    /** The summary line of the transfer, shown under the progress. */
    public String getSummaryText() {
        String message = getStatusMessage();
        return message != null ? message : "";
    }

    /** The detail line: the last status the transfer reported (the current item). */
    public String getDetailText() {
        return detailText != null ? detailText : "";
    }

    public String getCancelledText() {
        return context.getString(R.string.transfer_status_cancelled);
    }

    /**
     * The text for the pause reasons the queue reports (Pauseable$PauseReason bits), e.g. "Backup
     * paused: waiting for Wi-Fi"; null when no reason is set.
     */
    public String getStatusText(int state, boolean isBackup) {
        int reason;
        if ((state & (Pauseable$PauseReason.DISCONNECTED | Pauseable$PauseReason.SERVICE_UNAVAILABLE)) != 0) {
            reason = R.string.transfer_status_waiting_connection;
        } else if ((state & (Pauseable$PauseReason.NETWORK_CHANGE | Pauseable$PauseReason.CONNECTION_NOT_ALLOWED
                | Pauseable$PauseReason.MOBILE_UPLOAD_LIMIT)) != 0) {
            reason = R.string.transfer_status_waiting_wifi;
        } else if ((state & Pauseable$PauseReason.CALL) != 0) {
            reason = R.string.transfer_status_paused_call;
        } else if ((state & Pauseable$PauseReason.ROAMING) != 0) {
            reason = R.string.transfer_status_paused_roaming;
        } else if ((state & Pauseable$PauseReason.BATTERY) != 0) {
            reason = R.string.transfer_status_waiting_battery;
        } else if ((state & Pauseable$PauseReason.SIGN_IN) != 0) {
            reason = R.string.transfer_status_waiting_sign_in;
        } else if (state != 0) {
            reason = R.string.transfer_status_paused;
        } else {
            return null;
        }
        return context.getString(isBackup ? R.string.transfer_status_backup_paused : R.string.transfer_status_upload_paused)
                + ": " + context.getString(reason);
    }

    public synchronized void setTitle(String title) {
        this.title = title;
        notifyChanged();
    }

    public synchronized String getTitle() {
        return completed && completedTitle != null ? completedTitle : title;
    }

    /** A running transfer's progress (0..100) with its summary and detail lines. */
    public synchronized void setProgress(int progress, String progressText, String detailText) {
        this.progress = progress;
        this.progressText = progressText;
        this.detailText = detailText;
        this.active = true;
        this.completed = false;
        this.cancelled = false;
        notifyChanged();
    }

    /** Same as setProgress, with a new title. */
    public synchronized void updateProgress(int progress, String title, String detailText) {
        this.title = title;
        setProgress(progress, title, detailText);
    }

    /** The transfer finished: its final title and summary. */
    public synchronized void setCompleted(CharSequence title, String summary) {
        this.completedTitle = title != null ? title.toString() : null;
        this.progressText = summary;
        this.progress = 100;
        this.active = false;
        this.completed = true;
        notifyChanged();
    }

    /** The title shown once the transfer has finished. */
    public synchronized void setCompletedTitle(String completedTitle) {
        this.completedTitle = completedTitle;
        notifyChanged();
    }

    /** The transfer ended (finished or stopped) with this title and detail line. */
    public synchronized void setFinalStatus(String title, String detailText) {
        this.completedTitle = title;
        this.detailText = detailText;
        this.active = false;
        this.completed = true;
        notifyChanged();
    }

    /** The transfer was cancelled; the text says so. finished also ends it. */
    public synchronized void setCancelled(String text, boolean finished) {
        this.cancelled = true;
        this.detailText = text;
        if (finished) {
            this.active = false;
        }
        notifyChanged();
    }

    /** A one-line status of the transfer (e.g. why it stopped), shown as its detail line. */
    public synchronized void showStatus(String status) {
        this.detailText = status;
        notifyChanged();
    }

    /** Whether the status screen shows the progress bar (View.VISIBLE, INVISIBLE or GONE). */
    public synchronized void setProgressVisibility(int visibility) {
        this.progressVisibility = visibility;
        notifyChanged();
    }

    public synchronized int getProgressVisibility() {
        return progressVisibility;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
        notifyChanged();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized String getProgressText() {
        return progressText != null ? progressText : "";
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * A duration in seconds as text, e.g. 3720 gives "1 hour 2 minutes" and 45 "45 seconds":
     * hours and minutes, or minutes, or seconds under a minute.
     */
    public String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(context.getString(hours > 1 ? R.string.duration_hours : R.string.duration_hour));
        }
        if (minutes > 0) {
            text.append(minutes).append(context.getString(minutes > 1 ? R.string.duration_minutes : R.string.duration_minute));
        }
        if (hours == 0 && minutes == 0) {
            text.append(seconds).append(context.getString(seconds == 1 ? R.string.duration_second : R.string.duration_seconds));
        }
        return text.toString().trim();
    }

    /** The listener runs on the thread that changed the state. */
    public void addListener(Runnable listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Runnable listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected void notifyChanged() {
        List<Runnable> copy;
        synchronized (listeners) {
            copy = new ArrayList<Runnable>(listeners);
        }
        for (Runnable listener : copy) {
            listener.run();
        }
    }
}
