/*
 * Runs when the cloud configuration download ends. On success it starts the SDK call that matches
 * the requested operation; on failure it shows the error. Either way it then notifies the lock the
 * AuthRunnable thread waits on, so that thread can finish. Sign-in, provisioning and
 * password-change results go to the activity as its IAuthenticationCallback, and forgot-password
 * results go to ForgotPasswordCallback.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationCodeKey;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.ProvisioningInfo;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;

class AbstractAtpAuthActivity$ConfigurationCallback implements IConfigurationManager.IConfigurationCallback
{
    final AbstractAtpAuthActivity activity;
    final Object lock;
    final AbstractAtpAuthActivity$AuthType authType;
    final String username;
    final String password;
    final String opcoName;

    AbstractAtpAuthActivity$ConfigurationCallback(AbstractAtpAuthActivity activity, Object lock, AbstractAtpAuthActivity$AuthType authType,
                              String username, String password, String opcoName)
    {
        this.activity = activity;
        this.lock = lock;
        this.authType = authType;
        this.username = username;
        this.password = password;
        this.opcoName = opcoName;
    }

    @Override
    public void onSuccess(final IConfigInfo config)
    {
        try 
        {                              
            if (authType == AbstractAtpAuthActivity$AuthType.AUTH)
            {    
                // LCID sign-in is used only when the web view feature is on and onAuthResult
                // stored both a non-empty lcid and a non-empty password. Otherwise the LOGIN key
                // is used with the captured username and password, which are null while the
                // feature is on.
                if(activity.mWebviewAuthFeature && !TextUtils.isEmpty(activity.lcid) && !TextUtils.isEmpty(activity.lcidPassword))
                {
                    activity.authManager.authenticate(EAuthenticationKey.LCID, activity.lcid, activity.lcidPassword, activity);
                }
                else {
                    activity.authManager.authenticate(EAuthenticationKey.LOGIN, username, password,activity);
                }
            }
            else if (authType == AbstractAtpAuthActivity$AuthType.PROVISION)
            {
                // Only the username and password of the ProvisioningInfo are filled; the other
                // four arguments are null.
                activity.authManager.provision(new ProvisioningInfo(username, null, null, null, password, null),
                        activity);

            }
            else if (authType == AbstractAtpAuthActivity$AuthType.FORGOT_PASSWORD)
            {
                activity.authManager.forgotPassword(EAuthenticationKey.LOGIN, username, new AbstractAtpAuthActivity$ConfigurationCallback$ForgotPasswordCallback(this));

            }
            else if (authType == AbstractAtpAuthActivity$AuthType.CHANGE_PASSWORD)
            {
                // The user's login and current password confirm the change; the screen has no
                // field of its own for a new password, so the typed password is sent as the new one.
                activity.authManager.updatePassword(EAuthenticationCodeKey.PASSWORD, username, password, opcoName, password, activity);
            }

        }
        catch (AuthenticationException aException)
        {
            // A failure thrown while starting the call goes through the activity's onError, which
            // maps it like any SDK error; the notify below still runs.
            activity.onError(aException);
        }
        // Runs once the authentication call has returned or thrown, and wakes the AuthRunnable
        // thread waiting on lock.
        synchronized (lock)
        {
            lock.notify();
        }

    }

    @Override
    public void onError(final ConfigurationException aError)
    {
        activity.handleCloudError(aError);
        synchronized (lock)
        {
            lock.notify();
        }

    }
}
