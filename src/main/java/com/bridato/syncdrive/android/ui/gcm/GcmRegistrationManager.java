package com.bridato.syncdrive.android.ui.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.listeners.GcmState;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds the current senderId and owns the single registration alarm, so a
 * sender change applies to every later request.
 */
@Singleton
public class GcmRegistrationManager
{

    /** Initial backoff time for registration retries (15 minutes) */
    private static final long BACKOFF_DELAY_INITIAL_MS = 900000;

    /** Max backoff time for registration retries (1 day) */
    private static final long BACKOFF_DELAY_MAX_MS = 86400000;

    String senderId = GcmIntentService.senderId;
    String serverHost = "";

    final Context context;

    private final Log log;

    private final GcmState gcmState;
    final PreferencesEndPoint preferences;

    private final AlarmManager alarmManager;

    final AuthenticationStorage authStorage;

	@Inject
	public GcmRegistrationManager(Context context, Log log,
			GcmState gcmState, PreferencesEndPoint preferences, PreferenceManager preferenceManager,
			AlarmManager alarmManager, AuthenticationStorage authStorage) {
		this.context = context;
		this.log = log;
		this.gcmState = gcmState;
		this.preferences = preferences;
		this.alarmManager = alarmManager;
		this.authStorage = authStorage;
        this.serverHost = this.context.getString(R.string.notifier_server_url);
        this.senderId = this.context.getString(R.string.ru);
	}

	/**
	 * Registers with the registration server as an asynch task. Any retry outside errors happening during the
	 * registration are handled within the async task.
	 * <p>
	 * After the registration the app waits for a given time to retry it. The time corresponds to either a
	 * given time set by the server or to a backoff delay.
	 * <p>
	 *
	 * @param regId Registered GCM regId
	 */
	final void registerWithServer(final String regId) {
		// Without authentication nothing is sent and no retry is scheduled.
		if (!authStorage.isAuthenticated()) {
			return;
		}

        try {
            // URL to the registration server
            final String urlTemplate = context.getString(R.string.notifier_server_url) + "/notifier/public/user/{0}/registration/gcm";
            // Re-read on every call so serverHost matches the URL used for this request.
            serverHost = context.getString(R.string.notifier_server_url);

            // AsynchTask to handle the HTTP POST
            new AsyncTask() {

                // Runs off the main thread because it does network I/O.
                protected Object doInBackground(final Object[] params) {
                    return performRegistration();
                }

                @Override
                protected void onPostExecute(final Object result) {
                    super.onPostExecute(result);
                    // -1 (failed request) is retried after the backoff delay, which doubles on
                    // each failure; a success has already reset the backoff.
                    final int nextRegDelay = (Integer) result;
                    if (nextRegDelay < 1) {
                        retryRegistration();
                    } else {
                        scheduleRegistration(nextRegDelay);
                    }
                }

                /**
                 * Performs the actual HTTP call to the registration server.
                 * <p>
                 * In case the request cannot be prepared, returns the backoff in milliseconds based on the previous
                 * value saved in preferences. Otherwise, returns the result of the registration request.
                 *
                 * @return next registration delay in ms, or -1 to retry after the backoff delay.
                 */
                private Integer performRegistration() {
                    Integer nextRegDelay;
                    try {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId == null) {
                            // Keeps deviceId non-null when the platform reports no ANDROID_ID.
                            androidId = "AndroidIdUnknown";
                        }

                        // Note: deviceId is not of type uuid
                        final String deviceId = "AndroidId-" + androidId;

                        final String lcid = authStorage.getStoredDeviceId();

                        // device info
                        final StringBuilder devinfo = new StringBuilder();
                        devinfo.append(Build.BRAND);
                        devinfo.append(";");
                        devinfo.append(Build.MODEL);
                        devinfo.append(";");
                        devinfo.append(Build.FINGERPRINT);

                        final String urlStringWithVin = MessageFormat.format(urlTemplate, lcid);
                        JSONObject jsonObj;

                        jsonObj = new JSONObject().put("lcid", lcid).put("senderId", senderId).put("regId",
                                regId).put("appId", "PC_ANDROID_CLIENT").put("deviceId",
                                deviceId).put("deviceInfo", devinfo.toString());

                        nextRegDelay = sendRegistrationRequest(urlStringWithVin, jsonObj.toString());
                    } catch (final Exception e) {
                        // Encountered an exception while preparing the registration, retry after the backoff delay
                        final long backoffValue = getBackoffDelay();
                        // Safe narrowing: backoff never exceeds 86,400,000 ms, well below
                        // Integer.MAX_VALUE.
                        nextRegDelay = Long.valueOf(backoffValue).intValue();
                    }

                    return nextRegDelay;
                }

                /**
                 * Calls the registration server using the given url. Returns the next interval to retry registration
                 * according to the registration server. If reregistered, sets new senderId.
                 * @param urlString registration url
                 * @param json registration request body
                 * @return next registration delay in ms, or -1 on failure
                 */
                private int sendRegistrationRequest(final String urlString, String json) {
                    // Stays -1 on a non-200 response, on any exception, or when status is neither
                    // SUCCESS nor SENDER_ID_BLACKLISTED.
                    int status = -1;

                    HttpURLConnection conn = null;
                    try {
                        // Defaults to the current senderId, so a blacklist reply without
                        // newSenderId keeps it.
                        String status_ = null,
                                newSenderId = senderId;
                        int regScheduleHours;
                        byte[] postData = json.getBytes("UTF-8");
                        int postDataLength = postData.length;

                        URL url = new URL(urlString);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10000); // timeout 10 seconds
                        conn.setReadTimeout(10000); // timeout 10 seconds
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true); // want to send a request payload
                        conn.setUseCaches(false); // since we send (unique) POST data, we don't want to cache
                        conn.setRequestProperty("Content-Type", "application/json"); // sending JSON
                        // Fixed-length streaming needs the exact body size before the body is
                        // written.
                        conn.setFixedLengthStreamingMode(postDataLength);

                        DataOutputStream wr = null;
                        try {
                            wr = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                            wr.write(postData);
                            wr.flush();
                        } finally {
                            if (wr != null) {
                                wr.close();
                            }
                        }

                        // check if the registration server responded and if everything is fine there
                        int statusCode = conn.getResponseCode();
                        if (statusCode == HttpURLConnection.HTTP_OK){
                            JSONObject jsonResponse = readResponse(conn);

                            if (jsonResponse.has("status")){
                                status_ = jsonResponse.getString("status");
                            }

                            if (jsonResponse.has("newSenderId")){
                                newSenderId = jsonResponse.getString("newSenderId");
                            }

                            // The server may omit the interval; 24 hours is used then.
                            int regScheduleHours_ = 24;
                            if (jsonResponse.has("regScheduleHours")){
                                regScheduleHours_ = jsonResponse.getInt("regScheduleHours");
                            }
                            regScheduleHours = regScheduleHours_;

                            // Only SUCCESS stores the regId that getLastRegId returns. 24 hours
                            // gives 24 * 3600000 = 86,400,000 ms; more than 596 hours exceeds int
                            // range.
                            if ("SUCCESS".equals(status_)) {
                                // Success
                                preferences.putString("last_regid_backend",
                                        regId);
                                // only a success starts the backoff afresh
                                resetBackoff();

                                // convert registration refresh hours to milliseconds
                                status = regScheduleHours * 3600000;
                            } else if ("SENDER_ID_BLACKLISTED".equals(status_)) {
                                // register again with the new senderId
                                senderId = newSenderId;

                                // After a sender change, the retry waits for the backoff delay and
                                // the stored delay doubles.
                                final long backoffValue = getBackoffDelay();
                                status = Long.valueOf(backoffValue).intValue();
                            }
                        } else {
                            throw new Exception("Registration Server response is " + statusCode + " that is not OK!");
                        }
                    } catch (final Exception e) {
                        // Encountered an exception while connecting to the registration server
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    return status;
                }

                private JSONObject readResponse(HttpURLConnection conn) throws IOException, JSONException {
                    BufferedInputStream inputStream = null;
                    JSONObject jsonObj;
                    try {
                        inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder total = new StringBuilder();
                        String line;
                        // readLine drops line breaks, which JSON parsing does not need.
                        while ((line = r.readLine()) != null) {
                            total.append(line);
                        }
                        jsonObj = new JSONObject(total.toString());
                    } finally {
                        if (inputStream != null)
                        {
                            inputStream.close();
                        }
                    }
                    return jsonObj;
                }

            }.execute(null, null, null);

        } catch (RuntimeException e) {
            // If starting the registration task fails, retry after the backoff delay.
            retryRegistration();
        }
    }

    /**
     * Schedules a new registration after the current backoff delay.
     */
    final void retryRegistration() {
        // Also doubles the stored delay for the next retry.
        final long backoffValue = getBackoffDelay();
        scheduleRegistration(backoffValue);
    }

    /**
     * @return backoff value for registration retries based on stored values
     */
    final long getBackoffDelay() {
        // Returns the stored delay and stores double it, capped at one day: 15 min, 30 min, 1 h, 2
        // h, 4 h, 8 h, 16 h, then 24 h on every later call.
        long delay = preferences.getLong("backoff_delay_ms", BACKOFF_DELAY_INITIAL_MS);
        long next = delay * 2;
        if (next > BACKOFF_DELAY_MAX_MS) {
            next = BACKOFF_DELAY_MAX_MS;
        }

        preferences.putLong("backoff_delay_ms", next);

        return delay;
    }

    /**
     * Resets the related preferences to their initial values.
     */
    final void resetBackoff() {
        // With the key removed, the next read falls back to BACKOFF_DELAY_INITIAL_MS.
        preferences.remove("backoff_delay_ms");
    }

    /**
     * Schedules the registration alarm to be triggered. If the given delay is less than one, the action runs
     * immediately. If there is already a pending alarm, that alarm is canceled. When the alarm triggers, the
     * registration receiver is notified.
     *
     * @param delayMillis the delay time in millis
     */
    private synchronized void scheduleRegistration(final long delayMillis) {
        // Remove potential existing alarm
        cancelPendingAlarm();

        // The old alarm is cancelled before this check, so an unauthenticated user is left with no
        // pending registration.
        if (!authStorage.isAuthenticated()) {
            return;
        }

        // Covers 0 from resetAndRegister.
        if (delayMillis < 1) {
            (new GcmRegistrationReceiver()).startRegistrationService(context);
        } else {
            final Intent receiverIntent = createReceiverIntent();
            // The request code must match the one in cancelPendingAlarm, or the old alarm cannot
            // be found.
            final PendingIntent intent = PendingIntent.getBroadcast(context, 231321243,
                    receiverIntent, 0);
            final long triggerTime = System.currentTimeMillis() + delayMillis;

            // Cache current alarm time
            preferences.putLong("last_reg_alarm_ts_ms",
                    triggerTime);

            // Wall-clock alarm that wakes the device. Only one alarm exists because the previous
            // one was cancelled first.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, intent);
        }
    }

    /**
     * Cancels the current pending alarm.
     */
    private synchronized void cancelPendingAlarm() {
        final Intent rcvrIntent = createReceiverIntent();
        // FLAG_NO_CREATE returns null when no alarm is pending, so nothing is created just to be
        // cancelled.
        final PendingIntent pi = PendingIntent.getBroadcast(context, 231321243,
                rcvrIntent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }

    private Intent createReceiverIntent() {
        return new Intent(context, GcmRegistrationReceiver.class);
    }

    /**
     * Gets the last registered regId.
     *
     * @return registered regId, or null if none
     */
    final String getLastRegId() {
        final String regId = preferences.getString(
                ("last_regid_backend"));
        // An empty stored value counts as no registration.
        return TextUtils.isEmpty(regId) ? null : regId;
    }

    /**
     * Registers the application against the application notifier, in order to be able to get notifications for changes
     * in my files.
     */
    public final void startRegistration() {
        if (!authStorage.isAuthenticated()) {
            return;
        }

        (new GcmRegistrationReceiver()).startRegistrationService(context);
    }

    /**
     * Resets the GCM state and the backoff and schedules a new registration to happen immediately.
     */
    public final synchronized void resetAndRegister() {
        // State and backoff are cleared before the immediate schedule so the new attempt starts
        // from initial values.
        gcmState.reset();

        // Reset any old backoff
        resetBackoff();

        // Schedule it immediately
        scheduleRegistration(0);
    }
}
