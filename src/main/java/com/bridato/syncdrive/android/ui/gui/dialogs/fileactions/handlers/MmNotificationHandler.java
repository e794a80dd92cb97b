/*
 * Shows one progress notification for a restore and copies each update to
 * TransferStatusActivityUtils. Call initNotification first: it creates the
 * NotificationCompat.Builder kept in a static field, and every setter and post does nothing while
 * that builder is null. updateMmRestoreStatus sends at most about one update per second, writes
 * the title, percentage, second row and bar into the builder, and posts it under notification id
 * 2. showMmRestoreErrorMessage removes that notification, posts a separate error notification and
 * marks the transfer status as finished.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory$NotificationWrapper;
import com.minonia.util.Log;

import javax.inject.Singleton;

@Singleton
public class MmNotificationHandler implements Constants
{
	private final Log log;

	private final NotificationManager notificationManager;

	private final NotificationUtils notificationUtils;
	
    private final TransferStatusActivityUtils transferStatusUtils;
	
	private final NotificationFactory notificationFactory;

	/**
	 * Static, so every MmNotificationHandler instance shares this builder and the values copied
	 * into the static fields below.
	 */
	private static NotificationCompat.Builder notificationBuilder;

	private static String contentTitle;

	private static String contentText;

	private static String contentInfo;

	private static int progress;

	private long lastUpdateTime;

	/**
	 * Last non-null second-row text, reused as the body of the error notification.
	 */
	private String lastText;
	
	private final Context context;
	
	
    /**
     * The package's signing certificate bytes, sent as the "cert_bytes" extra of the intent that
     * runs when the notification is tapped.
     */
    private final byte[] certBytes;

	public MmNotificationHandler(NotificationUtils notificationUtils,
                                 TransferStatusActivityUtils transferStatusUtils, Log log, Context context,
                                 PackageSignatureHelper packageSignatureHelper,
                                 NotificationFactory notificationFactory)
	{
		this.log = log;
		this.notificationUtils = notificationUtils;
		this.context = context;
		this.transferStatusUtils = transferStatusUtils;
		this.notificationFactory = notificationFactory;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.certBytes = packageSignatureHelper.getCertificateBytes();
	}

	public final void initNotification() {
		// Builds only once: while the static builder exists, later calls keep the current
		// notification and its stored values.
		if (notificationBuilder == null) {

            final Intent intent = new Intent("com.bridato.syncdrive.intent.action.RESTORE_CANCELLATION");
            intent.putExtra("cert_bytes", certBytes);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the tap
			// carries the current certificate bytes.
			final PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			progress = 0;
			contentInfo = null;
			contentText = null;

			notificationBuilder = notificationFactory.createBuilder(context, R.drawable.cm,
					context.getString(R.string.gI), System.currentTimeMillis() );

			notificationBuilder.setContentIntent(pendIntent);
			notificationBuilder.setAutoCancel(true);
		}
	}

	private static void setContentTitle(final String title) {
		if (notificationBuilder != null) {
			notificationBuilder.setContentTitle(title);
			MmNotificationHandler.contentTitle = title;
		}
	}

	private static void setContentInfo(final String info) {
		if (notificationBuilder != null) {
			notificationBuilder.mContentInfo = info;
			MmNotificationHandler.contentInfo = info;
		}
	}

	private static void setContentText(final String text) {
		if (notificationBuilder != null) {
			notificationBuilder.setContentText(text);
			MmNotificationHandler.contentText = text;
		}
	}

	private static void setProgress(final int progress) {
		if (notificationBuilder != null) {
			notificationBuilder.setProgress(100, progress, false);
			MmNotificationHandler.progress = progress;
		}
	}

	/**
	 * Removes only the progress notification with id 2; the error notification with id 144426
	 * stays.
	 */
	public final synchronized void cancelNotification() {
		notificationManager.cancel(2);
	}

	/**
	 * @param percentage
	 *            - The percentage of the operation completed (value 0 - 100).
	 */
	public final void updateMmRestoreStatus(final int percentage, String title, String text) {
		
		// A null text clears the second row and also lets the update pass the one-second limit.
		boolean textIsEmpty = (text == null);
				
		final long curtime = System.currentTimeMillis();

		// Generate the update every 1 sec max, at 0% or 99%+, or when the text is empty
		if ((percentage == 0 || percentage >= 99 || (curtime >= lastUpdateTime + 1 * 1000) || textIsEmpty) ) {
			
			lastUpdateTime = curtime;

			final String info = percentage + "%";
			
			setContentInfo(info);
			
			setContentTitle(title);
			
			// Clears the row with an empty string so the previous text does not stay in the
			// builder.
			if(textIsEmpty) {
				setContentText("");
			}
			else if(text != null) {
				setContentText(text);
				lastText = text;
			}

			
			setProgress(percentage);

			// If initNotification was never called, the setters above did nothing and nothing is
			// posted here either.
			if (notificationBuilder != null) {
				notificationManager.notify(2,
						notificationBuilder.build());
			}

			// The status screen gets the same values even when no notification builder exists.
			transferStatusUtils.updateProgress(percentage, title, text);
		}
	}

	public final void showMmRestoreErrorMessage(String title) {

		final int icon = R.drawable.cm;
		final long when = System.currentTimeMillis();
		NotificationFactory$NotificationWrapper wrapper = notificationFactory
				.createNotification(context, icon, title, when, Notification.FLAG_AUTO_CANCEL);

		Notification notification = wrapper.getNotification();

		final Intent intent = new Intent(context, ClearNotifsBroadcastReceiver.class);
        intent.putExtra("notifid", 144426);

		// Tapping sends a broadcast to ClearNotifsBroadcastReceiver with this same id 144426 as
		// "notifid"; FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 4096
		// first.
		notification.contentIntent = PendingIntent.getBroadcast(context, 4096, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The body is the last progress text, which is null if no text was ever shown.
		wrapper.setLatestEventInfo(title, lastText, notification.contentIntent);
		notification.tickerText = title;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The progress notification is removed before the error is posted, so the two never show
		// at the same time.
		notificationManager.cancel(2);

		notificationManager.notify(144426, notification);
		
		// Reports 100% and a final status with an empty detail, so the status screen shows the
		// restore as ended with the error title.
		transferStatusUtils.updateProgress(100, title, null);
		transferStatusUtils.setFinalStatus(title, "");
	}
}
