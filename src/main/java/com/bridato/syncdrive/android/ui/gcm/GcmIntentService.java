/*
 * Handles work handed over by a wakeful broadcast receiver on a background thread, for two
 * actions: incoming push messages and requests to register for push. Dependencies are injected in
 * onCreate, before any intent is handled, and the static sender id is reloaded from resources on
 * create and on every start. A received message's extras go to the notification creator, then
 * instrumentation, then the NAB manager. A register request either resends the stored id when it
 * differs from the last one sent, or fetches a new id, stores it and sends it, falling back to a
 * retry when none comes back.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.listeners.GcmState;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.io.IOException;

import javax.inject.Inject;

public class GcmIntentService extends IntentService {

    // Replaced by the value from resources when the service is created or started
    public static String senderId = "YOUR_GCM_SENDER_ID";

    @Inject
    PreferenceManager mPreferenceManager;

    @Inject
    Log mLog;

    @Inject
    GcmRegistrationManager mGcmRegistrationManager;

    @Inject
    GcmState mGcmState;

    @Inject
    GcmNotificationCreator mGcmNotificationCreator;

    @Inject
    NabManager mNabManager;

    @Inject
    InstrumentationManager mInstrumentationManager;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((InjectedApplication) getApplication()).inject(this);
        senderId = getApplicationContext().getString(R.string.ru);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reloaded on each start, because fetchRegistrationId reads this shared static field
        // rather than an instance value.
        senderId = getApplicationContext().getString(R.string.ru);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent returns before the try, so completeWakefulIntent is not called for it.
        if (intent == null) {
            return;
        }
        try {
            // Returning inside the try still runs the finally, so the wake lock is released even
            // when the message is dropped.
            if (!mAuthenticationStorage.isAuthenticated()) {
                return;
            }
            String action = intent.getAction();
            if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                Bundle extras = intent.getExtras();
                mGcmNotificationCreator.handleNotification(extras);
                mInstrumentationManager.startPage("PushNotification");
                try {
                    // Exceptions from NAB handling are caught, so they do not leave onHandleIntent
                    // after the notification has already been handled.
                    if (mNabManager != null) {
                        mNabManager.handlePushNotification(extras);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            } else if ("com.bridato.syncdrive.android.ui.gcm.action.REGISTER".equals(action)) {
                String registeredGcmId = mGcmState.getGcmId();
                String lastRegId = mGcmRegistrationManager.getLastRegId();
                String regId;
                // Example: stored id "A" and last sent "A" sends nothing, while last sent "B" or
                // null resends "A". Only an empty stored id triggers a fresh fetch.
                if (!TextUtils.isEmpty(registeredGcmId)) {
                    if (lastRegId == null || !lastRegId.equals(registeredGcmId)) {
                        sendRegistrationId(registeredGcmId);
                    }
                } else {
                    regId = fetchRegistrationId();
                    // fetchRegistrationId returns null after an IOException, so a failed fetch
                    // leads to a retry and nothing is stored.
                    if (TextUtils.isEmpty(regId)) {
                        mGcmRegistrationManager.retryRegistration();
                    } else {
                        // The id is stored before sending, so a later REGISTER compares it with
                        // the last id sent instead of fetching again.
                        mGcmState.setGcmId(regId);
                        sendRegistrationId(regId);
                    }
                }
            }
        } finally {
            // Releases the wake lock held by the receiver that started this service.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Returns null when register throws IOException. The call runs on the IntentService worker
     * thread.
     */
    private String fetchRegistrationId() {
        String regid = null;
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            regid = gcm.register(senderId);
        } catch (IOException e) {
            // ignore
        }
        return regid;
    }

    /**
     * The server registration comes first. NAB registration happens only when that manager was
     * injected.
     */
    private void sendRegistrationId(String gcmId) {
        mGcmRegistrationManager.registerWithServer(gcmId);
        if (mNabManager != null) {
            mNabManager.registerGcmId(gcmId);
        }
    }
}
