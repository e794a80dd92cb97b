/*
 * Detects 5xx server responses, from either an Apache HttpResponse or an HttpData, and pauses the
 * upload queue until the server's Retry-After time. scheduleRetryAfter replaces any pending alarm
 * with one at the computed time and sets transfer flag 0x400 (1024) on the queue. AlarmReceiver
 * clears that flag when the alarm fires, so the flag and the alarm together mark the paused state.
 * cancelRetryAlarm drops the alarm but leaves the flag alone.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.HttpDateTime;
import com.minonia.android.transport.http.HttpData;
import com.minonia.android.transport.http.HttpElement;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

@Singleton
public class ServiceUnavailableHandler {

	private final Log log;
	private final ApiConfigManager apiConfigManager;
	/**
	 * The queue is fetched through the Provider on each scheduling call rather than held as an
	 * instance.
	 */
	private final Provider<UploadQueue> uploadQueueProvider;
	private final HttpDateTime httpDateTime;

	@Inject
	public ServiceUnavailableHandler(Log log, ApiConfigManager apiConfigManager, Provider<UploadQueue> uploadQueueProvider, HttpDateTime httpDateTime) {
		this.log = log;
		this.apiConfigManager = apiConfigManager;
		this.uploadQueueProvider = uploadQueueProvider;
		this.httpDateTime = httpDateTime;
	}

	/**
	 * Every status code is stored in apiConfigManager, including non-errors. Only 500 to 599
	 * returns true and schedules a retry. A null response returns false and stores nothing. The
	 * first header named Retry-After, matched case-insensitively, is used; with none, null is
	 * passed and the configured default applies.
	 */
	public final boolean handleHttpResponse(Context context, HttpResponse httpResponse) {
		boolean result = false;
		if (httpResponse != null) {
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			result = isServerError(statusCode);
			apiConfigManager.setLastStatusCode(statusCode);
			if (result) {
				String retryAfter = null;
				Header[] allHeaders = httpResponse.getAllHeaders();
				if (allHeaders != null) {
					for (Header header : allHeaders) {
						if ("Retry-After".equalsIgnoreCase(header.getName())) {
							retryAfter = header.getValue();
							break;
						}
					}
				}
				scheduleRetryAfter(context, retryAfter);
			}
		}
		return result;
	}

	/**
	 * Same flow as handleHttpResponse, but the value tested is the one returned by getVersion, and
	 * nothing is stored in apiConfigManager.
	 */
	public final boolean handleHttpData(Context context, HttpData httpData) {
		boolean result = false;
		if (httpData != null) {
			result = isServerError(httpData.getVersion());
			if (result) {
				String retryAfter = null;
				List<HttpElement> elements = httpData.getElements();
				if (elements != null) {
					for (HttpElement element : elements) {
						if ("Retry-After".equalsIgnoreCase(element.getName())) {
							retryAfter = element.getValue();
							break;
						}
					}
				}
				scheduleRetryAfter(context, retryAfter);
			}
		}
		return result;
	}

	public final void cancelRetryAlarm(Context context) {
		setRetryAlarm(context, 0);
	}

	/**
	 * For example, 503 gives true, while 499 and 600 give false.
	 */
	private static boolean isServerError(int statusCode) {
		return statusCode >= 500 && statusCode < 600;
	}

	private void scheduleRetryAfter(Context context, String retryAfter) {
		final UploadQueue uploadQueue = uploadQueueProvider.get();
		if (uploadQueue.isEnabled()) {
			int transferFlags = uploadQueue.getTransferFlags();
			// A pause is only started while flag 0x400 is clear, so further 5xx responses during a
			// pause don't move the pending alarm.
			if ((transferFlags & 0x400) == 0) {
				setRetryAlarm(context, 0);
				long now = System.currentTimeMillis();
				long retryAt = computeRetryTime(now, retryAfter);
				// For example, "120" gives now + 120000 ms. A negative number, an unparseable text
				// or no header gives a time not after now, so the default is tried.
				if (now >= retryAt) {
					retryAt = computeRetryTime(now, String.valueOf(apiConfigManager.getDefaultRetryAfter()));
				}
				// If the default also gives no future time, no alarm is armed and the flag is not
				// set, since nothing would clear it.
				if (retryAt > now) {
					setRetryAlarm(context, retryAt);
					uploadQueue.setTransferFlag(1024);
				}
			}
		}
	}

	/**
	 * The intent and request code 0 are the same on every call, so PendingIntent matching makes
	 * set replace the earlier alarm and makes cancel hit it. RTC_WAKEUP uses wall-clock time and
	 * wakes the device.
	 */
	private void setRetryAlarm(Context context, long when) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		if (when != 0) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Returns an absolute time in epoch milliseconds, or 0. The text is first read as whole
	 * seconds from now; if that fails, it is parsed as a date by httpDateTime. If both fail, or
	 * the text is empty or null, the result stays 0.
	 */
	private long computeRetryTime(long now, String retryAfter) {
		long retryAt = 0;
		if (!TextUtils.isEmpty(retryAfter)) {
			try {
				int delay = Integer.parseInt(retryAfter);
				retryAt = now + delay * 1000L;
			} catch (NumberFormatException ignore) {
				try {
					retryAt = httpDateTime.parseDate(retryAfter);
				} catch (IllegalArgumentException ignored) {
						// Both exception occurred, we can do nothing here
				}
			}
		}
		return retryAt;
	}

	public static class AlarmReceiver extends InjectedBroadcastReceiver {

		@Inject
		Log mLog;

        @Inject
        UploadQueue mUploadQueue;

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			// Only an enabled queue has its pause flag cleared; the superclass call runs before
			// the injected fields are used.
			if (mUploadQueue.isEnabled()) {
				int transferFlags = mUploadQueue.getTransferFlags();
				if ((transferFlags & 0x400) != 0) {
					mUploadQueue.clearTransferFlag(1024);
				}
			}
		}
	}
}
