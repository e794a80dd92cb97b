/*
 * Shows download or restore progress as an Android notification and keeps a preference flag that
 * records whether a download is running. A run starts with onStart, which builds the progress
 * builder kept in a static field and sets the in-progress flag. onProgress, onProgressUpdate and
 * onTitleChanged then update that builder and post it again under notification id 2, until
 * onCancel, onDownloadComplete, onMessage or onError ends the run and clears the flag. Completion
 * and cancellation replace the notification with id 2, while errors are posted under their own id.
 * The inner listeners connect the pending-download dialog back to the download action and the
 * queue.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.view.View;

import com.bridato.syncdrive.android.model.Constants;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers.ProgressHandler;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.AlertActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory$NotificationWrapper;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItemState;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Singleton;

@Singleton
public class NotificationHandler implements ProgressHandler, Constants {

    /**
     * Read and written only through the synchronized isInProgress and setInProgress; while it is
     * false, later progress updates are dropped.
     */
    private boolean inProgress = false;
    /**
     * Set by onCancel and cleared by onStart, onDownloadComplete and onError; while it is true,
     * onProgressUpdate posts nothing.
     */
    private Boolean cancelled = false;

    private final Log log;

    private final PreferencesEndPoint preferences;

    private final NotificationUtils notificationUtils;

    private final NotificationManager notificationManager;

    private final DownloadDescriptionItemHolder itemHolder;

    private final NotificationFactory notificationFactory;

    /**
     * Builder made at construction with an empty title and a bar at 0 of 100.
     */
    private final NotificationCompat.Builder defaultBuilder;

    /**
     * Notification reused by onCancel and onError, so each overwrites the text, ticker and intent
     * the other set.
     */
    private final NotificationFactory$NotificationWrapper notificationWrapper;

    /**
     * Static, so every NotificationHandler instance shares one builder and the static values
     * below; onStart replaces it.
     */
    private static NotificationCompat.Builder progressNotification;

    private static String notificationContentTitle;

    private static String notificationContentText;

    private static String notificationContentInfo;

    private static int notificationProgress;

    private final TransferStatusActivityUtils transferStatusUtils;

    private final Context context;

    private final byte[] certBytes;

    /**
     * Last non-null name passed to onStart; used as the default title and as the body of the final
     * notifications.
     */
    private String downloadName;

    private final WarningFactory warningFactory;

    final DownloadFileAction downloadAction;

    final DownloadQueue downloadQueue;

    private long lastUpdateTime;


    public NotificationHandler(PreferencesEndPoint preferences,
                               NotificationUtils notificationUtils, DownloadDescriptionItemHolder itemHolder, Log log,
                               DownloadQueue downloadQueue, WarningFactory warningFactory,
                               TransferStatusActivityUtils transferStatusUtils, Context context,
                               DownloadFileAction downloadFileAction,
                               PackageSignatureHelper packageSignatureHelper,
                               NotificationFactory notificationFactory) {

        this.log = log;
        this.warningFactory = warningFactory;
        this.preferences = preferences;
        this.notificationUtils = notificationUtils;
        this.itemHolder = itemHolder;
        this.transferStatusUtils = transferStatusUtils;
        this.context = context;
        this.downloadAction = downloadFileAction;
        this.downloadQueue = downloadQueue;
        this.notificationFactory = notificationFactory;
        this.notificationManager = (NotificationManager) this.context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = this.notificationFactory.createBuilder(this.context,
                R.drawable.cm, "", System.currentTimeMillis());
        builder.setProgress(100, 0, false);
        defaultBuilder = builder;
        notificationWrapper = this.notificationFactory.createEmptyWrapper(this.context);
        this.certBytes = packageSignatureHelper.getCertificateBytes();
    }

    @Override
    public final void onStart(final String fileName) {

        // A null name keeps the name from the previous run: after onStart("a.jpg"), a call to
        // onStart(null) still shows "a.jpg".
        if (fileName != null) {
            downloadName = fileName;
        }
        // A new builder is made when a name is given or when none exists yet; onStart(null) with
        // an existing builder keeps its current title and progress.
        if (fileName != null || progressNotification == null) {

            final Intent intent = new Intent("com.bridato.syncdrive.intent.action.DOWNLOAD_STATUS");
            intent.putExtra("cert_bytes", certBytes);
            // A tap starts the DOWNLOAD_STATUS activity action with the certificate bytes;
            // FLAG_UPDATE_CURRENT refreshes those extras on an existing pending intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            final PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationProgress = 0;
            notificationContentTitle = downloadName;
            notificationContentInfo = null;
            notificationContentText = null;
            // The header text of the notification depends on whether the item holder is in restore
            // mode.
            NotificationCompat.Builder builder = this.notificationFactory.createBuilder(context, R.drawable.cm,
                    context.getString(itemHolder.isRestore() ? R.string.gI : R.string.gz), System.currentTimeMillis());

            builder.setContentIntent(pendIntent);
            builder.setAutoCancel(true);
            progressNotification = builder;
        }

        setInProgress(true);
        cancelled = false;
        // The stored flag and name are written only when a name is given; a null name leaves the
        // stored name unchanged.
        if (fileName != null) {
            preferences.putBoolean("is_download_in_progress_key", true);
            preferences.putString("download_in_progress_name_key", fileName);
        }
    }

    /**
     * Each setter writes to the shared builder and to its static copy, and does nothing until
     * onStart has created a builder.
     */
    private static void setContentTitle(final String title) {
        if (progressNotification != null) {
            progressNotification.setContentTitle(title);
            NotificationHandler.notificationContentTitle = title;
        }
    }

    private static void setContentInfo(final String info) {
        if (progressNotification != null) {
            progressNotification.mContentInfo = info;
            NotificationHandler.notificationContentInfo = info;
        }
    }

    private static void setContentText(final String text) {
        if (progressNotification != null) {
            progressNotification.setContentText(text);
            NotificationHandler.notificationContentText = text;
        }
    }

    private static void setProgress(final int progress) {
        if (progressNotification != null) {
            progressNotification.setProgress(100, progress, false);
            NotificationHandler.notificationProgress = progress;
        }
    }


    @Override
    public final synchronized void onCancel() {

        // Set first, so later onProgressUpdate calls return without posting progress over the
        // cancel message.
        cancelled = true;

        if (notificationWrapper != null) {
            final Intent intent = new Intent();
            // Wraps an empty intent marked FLAG_IMMUTABLE, so fill-in extras cannot change it when
            // it is sent.
            final PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A single item, or no holder, shows the file name; several items show the remaining
            // count from buildProgressSummary.
            String state =
                    (itemHolder == null || itemHolder.getItems().size() == 1) ? downloadName : buildProgressSummary();

            notificationWrapper.setLatestEventInfo(context.getString(R.string.gi), state, pendIntent);
            notificationWrapper.getNotification().tickerText = context
                    .getString(R.string.gi);
            notificationWrapper.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            // Reuses id 2, so the cancel message replaces the progress notification instead of
            // appearing beside it.
            notificationManager.notify(2,
                    notificationWrapper.getNotification());
        }

        setInProgress(false);
    }

    /**
     * Builds the text with the number of items still to be processed out of the total.
     */
    private String buildProgressSummary() {
        List<DescriptionItem> items = itemHolder.getItems();
        int total = items.size();
        int progress = 0;

        for (DescriptionItem item : items) {
            DescriptionItemState state = item.getState();
            // Downloaded and skipped items both count as done; any other state counts as
            // remaining.
            if ((state == DescriptionItemState.DOWNLOADED)
                    || (state == DescriptionItemState.SKIPPED)) {
                progress++;
            }
        }
        // e.g. 5 items with 2 DOWNLOADED and 1 SKIPPED pass (2, 5) as format arguments; an empty
        // list passes (0, 0).
        return context.getString(itemHolder.isRestore() ? R.string.gH : R.string.gy,
                (total - progress), total);
    }

    @Override
    public final synchronized void onProgress(final int percentage) {
        // Passes no second row, so the current notification text is kept unless the queue state
        // forces it to be cleared.
        updateProgress(percentage, downloadName);
    }

    /**
     * @param percentage - The percentage of the operation completed (value 0 - 100).
     * @param firstRow   - The title to display in the notification.
     */
    private synchronized void updateProgress(final int percentage, final String firstRow) {
        onProgressUpdate(percentage, firstRow, null);
    }

    @Override
    public final void onProgressUpdate(int percentage, String firstRow, String secondRow) {

        // Any non-zero queue state forces the second row to be cleared and also bypasses the
        // one-second limit.
        boolean clearRow = downloadQueue.getQueueState() != 0;

        final long curtime = System.currentTimeMillis();

        //this generates an update every 1 sec max, or when it reaches 0% or 99%+, or when it needs to clear 2nd row
        if ((percentage == 0 || percentage >= 99 || (curtime >= lastUpdateTime + 1 * 1000) || clearRow)) {

            // Recorded before the in-progress check, so a call dropped because the run ended or
            // was cancelled still restarts the one-second window.
            lastUpdateTime = curtime;

            if (!isInProgress() || cancelled) {
                return;
            }

            final String info = percentage + "%";

            setContentInfo(info);

            setContentTitle(firstRow);

            // Clearing takes priority: a given second row is ignored while the queue state is
            // non-zero.
            if (clearRow) {
                setContentText("");
            } else if (secondRow != null) {
                setContentText(secondRow);
            }

            setProgress(percentage);

            // Nothing is posted before onStart has created a builder.
            if (progressNotification != null) {
                notificationManager.notify(2,
                        progressNotification.build());
            }
        }
    }

    @Override
    public final void onTitleChanged(String text) {

        // Title changes are ignored while the queue is not running.
        if (downloadQueue.isRunning()) {

            final int queueState = downloadQueue.getQueueState();

            // Locks the same monitor as the synchronized onProgress and onCancel; title posts skip
            // the one-second limit.
            synchronized (this) {

                if (text == null) {
                    text = downloadName;
                }

                setContentTitle(text);

                if (queueState != 0) {
                    setContentText("");
                }

                if (progressNotification != null) {
                    notificationManager.notify(2,
                            progressNotification.build());
                }
            }

        }
    }

    @Override
    public final void onDownloadComplete(Path path) {
        cancelled = false;

        // The finished text depends on restore mode and is used as the status title, the
        // notification title and the ticker.
        String downloadFinishedString = context.getString(itemHolder.isRestore() ?
                R.string.pv : R.string.fB);

        transferStatusUtils.setCompletedTitle(downloadFinishedString);

        // Moves the shared builder to its 100% state, although the notification posted below is
        // built separately.
        setContentTitle(downloadFinishedString);

        setContentInfo("100%");
        setProgress(100);
        setContentText("");

        final int icon = R.drawable.cm;
        final long when = System.currentTimeMillis();
        NotificationFactory$NotificationWrapper wrapper = notificationFactory
                .createNotification(context, icon, downloadFinishedString, when,
                        0);
        Notification notification = wrapper.getNotification();
        final Intent intent = new Intent(context,
                ClearNotifsBroadcastReceiver.class);
        intent.putExtra("notifid", 2);
        // Tapping sends a broadcast to ClearNotifsBroadcastReceiver with "notifid" 2, the id this
        // notification is posted under; FLAG_CANCEL_CURRENT drops any earlier pending intent with
        // request code 2.
        notification.contentIntent = PendingIntent.getBroadcast(context,
                2, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        wrapper.setLatestEventInfo(downloadFinishedString, downloadName, notification.contentIntent);
        notification.tickerText = downloadFinishedString;

        // Using id 2 again replaces the progress notification with the completion notification.
        notificationManager.notify(2, notification);
        transferStatusUtils.setFinalStatus(downloadFinishedString, downloadName);
        setInProgress(false);

    }

    @Override
    public final void onMessage(String text) {
        // Turns the progress notification into a final message at 100% with an empty second row.
        setContentTitle(text);
        setContentInfo("100%");
        setProgress(100);
        setContentText("");

        if (progressNotification != null) {

            final Intent intent = new Intent();
            // The tap action becomes a broadcast of an empty intent with request code 2, replacing
            // the status activity set by onStart.
            PendingIntent pendIntent = PendingIntent.getBroadcast(context, 2, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            progressNotification.setContentIntent(pendIntent);
            progressNotification.setTicker(text);

            notificationManager.notify(2,
                    progressNotification.build());

            // The status screen gets the final text only when a builder exists, but the run ends
            // in either case.
            transferStatusUtils
                    .setFinalStatus(text, "");
        }

        setInProgress(false);

    }

    /**
     * Cancels the download notification.
     */
    @Override
    public final void onDismiss(boolean prompted) {
        // The prompted flag is ignored; this always removes notification id 2.
        notificationManager.cancel(2);
    }

    private synchronized boolean isInProgress() {
        return inProgress;
    }

    private synchronized void setInProgress(boolean inProgress) {
        // Only clearing writes the preference; the true value is stored by onStart, and only when
        // it has a file name.
        if (!inProgress) {
            preferences.putBoolean("is_download_in_progress_key", false);
        }
        this.inProgress = inProgress;
    }


    @Override
    public final void onError(String errorCode) {
        cancelled = false;
        // The warning intent for this error code becomes the tap action of the error notification.
        final Intent intent = warningFactory.createWarningIntent(context, errorCode);
        notificationWrapper.getNotification().contentIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This resource is used only when no download name is known yet; it then stays as the name
        // for later notifications.
        int errorCodeId = "err_no_space_on_device".equals(errorCode) ? R.string.vm
                : R.string.tx;

        if (downloadName == null) {
            downloadName = context.getString(errorCodeId);
        }

        notificationWrapper.setLatestEventInfo(context.getString(R.string.tx),
                downloadName, notificationWrapper.getNotification().contentIntent);
        notificationWrapper.getNotification().tickerText = context
                .getString(R.string.tx);

        // Posted under id 53420, apart from the progress notification id 2, which this method
        // leaves in place.
        notificationManager.notify(53420, notificationWrapper.getNotification());
        setInProgress(false);

    }

    @Override
    public final void showPendingDialog() {

        itemHolder.setActive(false);

        Intent reivalidateIntent = new Intent(context, AlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity.
        reivalidateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The action id as a string serves as the "id" extra and as the key for the listeners
        // registered below; the other extras are string resource ids, not text.
        reivalidateIntent.putExtra("id",
                (downloadAction.getActionId() + ""));
        reivalidateIntent
                .putExtra("title", R.string.tR);
        reivalidateIntent.putExtra("message", itemHolder.isRestore() ?
                R.string.tT : R.string.tS);
        reivalidateIntent.putExtra("actionbuttontext",
                R.string.wu);
        reivalidateIntent.putExtra("cancelbuttontext",
                R.string.mZ);
        AlertActivity.setListeners((downloadAction.getActionId() + ""), new ActionListener(), new CancelListener());
        context.startActivity(reivalidateIntent);
    }

    /**
     * The action button cancels the whole download action.
     */
    private class ActionListener implements View.OnClickListener {

        public void onClick(View v) {
            downloadAction.cancel();
        }

    }

    private class CancelListener implements View.OnClickListener {

        /**
         * The cancel button removes this action from the queue; for a restore whose item list is
         * empty, it also deactivates the holder and posts the cancellation notification.
         */
        public void onClick(View v) {
            downloadQueue.remove(downloadAction.getActionId());
            if (itemHolder.isRestore() && itemHolder.getItems().isEmpty()) {
                itemHolder.setActive(false);
                onCancel();
            }
        }

    }


}
