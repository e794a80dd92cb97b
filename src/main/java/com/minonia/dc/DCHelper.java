/*
 * Turns a merged collection into JSON text lines and writes them in one pass. Every line is built
 * in memory before the file is opened, so a record that cannot become JSON leaves the log
 * untouched. A write failure leads to the failure notification, a JSON failure only to a log
 * entry, and the collection is released in every case. The channel, notification id and dismiss
 * receiver are shared by all instances, so a second failure replaces the first notification
 * instead of adding another.
 */
package com.minonia.dc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.DcColumnInfo;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.p2p.containers.datacollector.NPValue;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a merged data collection to the app's data-collection log: start merges it and appends
 * one JSON line per record ({"event": ..., "values": {...}}) to the file "<logFileName>.log" in the
 * app's files folder; the NP values of both sides follow as "MCTAdditional" records, cut to their
 * column lengths (NPValues.DEFAULT_COLUMNS). A log grown past MAX_LOG_BYTES is started afresh.
 * When the log cannot be written, the user is told by a notification (title, message) whose one
 * action, labelled negativeButton, dismisses it. start works synchronously; callers run it off the
 * UI thread.
 */
public class DCHelper {
	static final String TAG = DCHelper.class.getSimpleName();
	/**
	 * 256 * 1024 = 262144 bytes. The size is checked only before a write, so a log at 262143 bytes
	 * still gets the whole next batch appended and can end above this limit.
	 */
	static final long MAX_LOG_BYTES = 256 * 1024;
	static final String CHANNEL_ID = "data_collection";
	/**
	 * Used both as the notification id and as the PendingIntent request code, so each failure
	 * reuses and updates the same notification and intent.
	 */
	static final int NOTIFICATION_ID = 0x44430001;

	/**
	 * Static so that one receiver serves every helper in the process; registerDismissReceiver
	 * fills it once under the class lock.
	 */
	private static BroadcastReceiver dismissReceiver;

	private final Context context;
	private final DCLogging logging;
	private final String logFileName;
	private final MergedCollection collection;
	private final String message;
	private final String title;
	private final String negativeButton;

	public DCHelper(Context context, Log log, String logFileName, MergedCollection collection, String message,
			String title, String negativeButton) {
		// The application context is kept so neither this helper nor the receiver registered
		// through it holds a shorter-lived context such as an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.logging = new DCLogging(log);
		this.logFileName = logFileName;
		this.collection = collection;
		this.message = message;
		this.title = title;
		this.negativeButton = negativeButton;
	}

	public final void start() {
		try {
			collection.merge();
			List<String> lines = new ArrayList<String>();
			for (Map.Entry<String, List<Map<String, String>>> group : collection.getEventGroups().entrySet()) {
				for (Map<String, String> values : group.getValue()) {
					lines.add(toLine(group.getKey(), values));
				}
			}
			addValues(lines, collection.getLocalCollection());
			addValues(lines, collection.getMctCollection());
			write(lines);
			logging.info(lines.size() + " data collection records written to " + logFileName);
		} catch (IOException e) {
			logging.error("data collection log " + logFileName + " not written", e);
			notifyFailure();
		} catch (JSONException e) {
			logging.error("data collection not readable", e);
		} finally {
			// Runs on success and after either failure, so release is not skipped.
			collection.release();
		}
	}

	private static void addValues(List<String> lines, DataCollection dataCollection) throws JSONException {
		NPValues npValues = dataCollection.getNpValues();
		for (NPValue value : npValues.getValues()) {
			Map<String, String> properties = value.getProperties();
			for (DcColumnInfo column : NPValues.DEFAULT_COLUMNS) {
				String text = properties.get(column.getName());
				// Only values longer than their column are cut: for a column of length 10, a
				// 12-character value keeps its first 10 characters. Null values are left as they
				// are.
				if (text != null && text.length() > column.getLength()) {
					properties.put(column.getName(), text.substring(0, column.getLength()));
				}
			}
			lines.add(toLine("MCTAdditional", properties));
		}
	}

	private static String toLine(String event, Map<String, String> values) throws JSONException {
		JSONObject line = new JSONObject();
		line.put("event", event);
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> value : values.entrySet()) {
			// Null becomes an empty string, because org.json drops a key whose value is null and
			// the record would lose that column.
			json.put(value.getKey(), value.getValue() == null ? "" : value.getValue());
		}
		line.put("values", json);
		return line.toString();
	}

	private void write(List<String> lines) throws IOException {
		File log = new File(context.getFilesDir(), logFileName + ".log");
		// A missing file has length 0, so it is created in append mode; a file at 262144 bytes or
		// more is truncated and rewritten with only this batch.
		boolean append = log.length() < MAX_LOG_BYTES;
		Writer writer = new OutputStreamWriter(new FileOutputStream(log, append), "UTF-8");
		try {
			for (String line : lines) {
				writer.write(line);
				writer.write('\n');
			}
		} finally {
			writer.close();
		}
	}

	private void notifyFailure() {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 a notification needs a channel; it is created once, named by the title,
			// and later calls reuse it.
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(
						new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		String action = context.getPackageName() + ".dc.DISMISS";
		registerDismissReceiver(action);
		// The intent is bound to this app's package and the PendingIntent is immutable, so the
		// broadcast goes only to this app with the intent as built here.
		PendingIntent dismiss = PendingIntent.getBroadcast(context, NOTIFICATION_ID,
				new Intent(action).setPackage(context.getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Falls back to a system error icon when the app has no icon (0), since a notification
		// needs a small icon.
		int icon = context.getApplicationInfo().icon;
		// Tapping the notification and its single action both fire the dismiss broadcast;
		// auto-cancel also removes it on a tap.
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_error)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setContentIntent(dismiss)
				.setAutoCancel(true)
				.addAction(new Notification.Action.Builder(0, negativeButton, dismiss).build());
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	private void registerDismissReceiver(String action) {
		synchronized (DCHelper.class) {
			// Later calls return here, so the receiver is registered once however many helpers
			// fail.
			if (dismissReceiver != null) {
				return;
			}
			dismissReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					NotificationManager manager = (NotificationManager) receiverContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					if (manager != null) {
						manager.cancel(NOTIFICATION_ID);
					}
				}
			};
			IntentFilter filter = new IntentFilter(action);
			// API 33 and later require an export flag; not exported keeps the receiver to
			// broadcasts from this app.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(dismissReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(dismissReceiver, filter);
			}
		}
	}
}
