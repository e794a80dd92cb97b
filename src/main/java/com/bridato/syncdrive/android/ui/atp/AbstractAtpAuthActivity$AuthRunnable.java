/*
 * Runs one sign-in request off the UI thread. It prepares the app's configuration, sets two SDK
 * preferences, starts the cloud configuration download and then blocks on a private lock object.
 * The ConfigurationCallback it hands over carries the credentials captured here, performs the
 * requested operation and notifies that lock when done, which ends the wait. Last, the runnable
 * clears the activity's authThread under threadLock, so cancelAuthThread no longer sees it.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.IPDPreferences;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;

class AbstractAtpAuthActivity$AuthRunnable implements Runnable
{
    private final AbstractAtpAuthActivity$AuthType authType;

    final AbstractAtpAuthActivity activity;

    public AbstractAtpAuthActivity$AuthRunnable(AbstractAtpAuthActivity activity, final AbstractAtpAuthActivity$AuthType authType)
    {
        this.activity = activity;
        this.authType = authType;
    }

    @Override
    public void run()
    {
        activity.getApiConfigManager().prepareAuth();

        // With the web view sign-in feature on, the text fields are not read and null goes to the
        // callback, which then signs in with the lcid fields the activity stored.
        final String username = activity.mWebviewAuthFeature ? null : activity.getUsername();
        final String password = activity.mWebviewAuthFeature ? null : activity.getPassword();
        final String opcoName = activity.getOpcoName();
        final Object lock = new Object();
        boolean retrieving = false;
        // The lock is held from before retrieveConfig until wait releases it, so a callback
        // running on another thread cannot take the lock and notify before this thread is waiting.
        synchronized (lock)
        {
        try
        {
            final IConfigurationManager configurationManager = CloudSDK.getInstance().getConfigurationManager();
            final IPDPreferences preferences = CloudSDK.getInstance().getPreference();

            preferences.setSyncUsage(false);
            preferences.setOSGOptimisation(true);

            CloudSDK.getInstance().setPreference(preferences);

            // Only set the OpCo if the resource value is not empty.
            final String webHostname = activity.getString(R.string.rS);

            if (!TextUtils.isEmpty(webHostname)) {
                configurationManager.setOpCo(webHostname);
            }

            // The configuration address is the app's (resource rT) unless the debug properties name
            // another one (sncconfig.url), as for every configuration download of the app.
            configurationManager.retrieveConfig(activity.mDebugProperties.getOverrideValue(
                    DebugProperties.SNCCONFIG_ADDRESS_OVERRIDE, activity.getString(R.string.rT)),
                    new AbstractAtpAuthActivity$ConfigurationCallback(activity, lock, authType, username, password, opcoName));
            // Set only once retrieveConfig returned without throwing; after a
            // ConfigurationException the error is shown and the thread skips the wait and ends.
            retrieving = true;

        }
        catch (ConfigurationException e)
        {
            e.printStackTrace();
            activity.handleCloudError(e);
        }

        synchronized (lock)
        {
            try
            {
                if (retrieving) {
                    // Released by notify in ConfigurationCallback.onSuccess or onError, or by
                    // cancelAuthThread interrupting this thread; the interrupt is caught below and
                    // authThread is still cleared.
                    lock.wait();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        }

        synchronized (activity.threadLock)
        {
            // Cleared under the same lock that startAuthThread and cancelAuthThread use for this
            // field.
            activity.authThread = null;
        }
    }
}
