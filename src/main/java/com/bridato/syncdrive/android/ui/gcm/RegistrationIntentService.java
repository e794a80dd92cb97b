/*
 * Runs GCM registration as a queued background job. It gets an instance-id token for the current
 * sender id, hands the token to PostRegistrationTask and blocks on its result, and subscribes the
 * token to the listed topics. It then stores whether the server accepted the token under
 * sentTokenToServer and sends a local registrationComplete broadcast. The static senderId is
 * shared with PostRegistrationTask, which may overwrite it, and is reloaded from resources on
 * create and on every start command. baseUrl feeds the task's hostname check.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.io.IOException;

import javax.inject.Inject;

public class RegistrationIntentService extends IntentService
{
    @Inject
    Log mLog;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    protected ApiConfigManager mApiConfigManager;

    /**
     * Static so that PostRegistrationTask can read and replace it; each start command reloads it
     * from resources.
     */
    public static String senderId = "YOUR_GCM_SENDER_ID";
    private static final String[] topics = { "global" };
    String baseUrl = "";    

    @Inject
    public RegistrationIntentService() {
        super("RegIntentService");
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        ((InjectedApplication)getApplication()).inject(this);
        
        senderId = getApplicationContext().getString(R.string.ru);
        baseUrl = getApplicationContext().getString(R.string.bV);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        senderId = getApplicationContext().getString(R.string.ru);
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try
        {
            synchronized ("RegIntentService")
            {
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken does network work and can throw; that escapes to the outer catch, which
                // records the token as not sent.
                final String token = instanceID.getToken(senderId, "GCM", null);
                boolean sent = false;
                
                try
                {
                    String registrationUrl = getRegistrationUrl();
                    // Refreshed before the task starts because the hostname verifier reads baseUrl
                    // while the connection is made.
                    baseUrl = getApplicationContext().getString(R.string.bV);
                    
                    // Waits for the server's answer: the flag below records whether it took the token.
                    sent = !Integer.valueOf(500).equals(
                            new RegistrationIntentService$PostRegistrationTask(this, token, registrationUrl).execute(null, null, null).get());
                    
                }
                catch (Exception e)
                {
                    // A failure in the task, or while waiting for it, leaves sent false but still
                    // lets topic subscription run.
                    e.printStackTrace();
                }
                
                // Subscribe to topic channels
                subscribeToTopics(token);
                
                // Record whether the token has been sent to the server.
                sharedPreferences.edit().putBoolean("sentTokenToServer", sent).apply();
            }
        }
        catch (Exception e)
        {
            // Also reached when subscribeToTopics throws, and that overrides a successful server
            // post with false.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent whether registration succeeded or not; listeners must read sentTokenToServer to
        // tell.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    
    final static String GCM_REG_PATH = "/notifier-gcm/reg/gcm";
    
    final String getRegistrationUrl()
    {
        // The default is the resource string plus GCM_REG_PATH, so a resource value of base gives
        // base/notifier-gcm/reg/gcm; a non-empty carrier URL replaces it entirely.
        String registrationUrl = getApplicationContext().getString(R.string.bV) + GCM_REG_PATH;        
        
        CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetails(mApiConfigManager.getCarrierId());
        if(carrierDetails != null && !TextUtils.isEmpty(carrierDetails.getGcmRegistrationUrl()))
        {
            registrationUrl = carrierDetails.getGcmRegistrationUrl();
        }
        
        return registrationUrl;
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by topics.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeToTopics(String token) throws IOException {
        // With the single topic global this subscribes once, to /topics/global; an IOException
        // stops the loop and propagates to onHandleIntent.
        for (String topic : topics) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
