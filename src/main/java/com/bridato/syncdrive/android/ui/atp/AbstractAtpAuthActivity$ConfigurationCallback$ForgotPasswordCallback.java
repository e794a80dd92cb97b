/*
 * Receives the outcome of a forgot-password request and reports it through the activity of the
 * configuration callback that started it.
 */
package com.bridato.syncdrive.android.ui.atp;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.api.authentication.AuthenticationChallenge;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationTransportType;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;

import java.util.List;

class AbstractAtpAuthActivity$ConfigurationCallback$ForgotPasswordCallback implements IAuthenticationManager.IForgotPasswordCallback
{
    final AbstractAtpAuthActivity$ConfigurationCallback parentCallback;

    AbstractAtpAuthActivity$ConfigurationCallback$ForgotPasswordCallback(AbstractAtpAuthActivity$ConfigurationCallback callback)
    {
        parentCallback = callback;
    }

    @Override
    public void onSuccess(final List<EAuthenticationTransportType> transportType,
            final List<AuthenticationChallenge> challenges)
    {
        // Thread.interrupted also clears the flag; if the thread delivering this result was
        // interrupted, nothing is shown and onPasswordResetSent is not called.
        if (!Thread.interrupted())
        {
            // With a null message ShowErrorTask only closes the progress dialog, so no warning
            // appears here.
            parentCallback.activity.showErrorOnUiThread(parentCallback.activity.getString(R.string.jG), null);
            parentCallback.activity.onPasswordResetSent();
        }

    }

    @Override
    public void onError(final AuthenticationException aException)
    {
        parentCallback.activity.handleCloudError(aException);
    }
}
