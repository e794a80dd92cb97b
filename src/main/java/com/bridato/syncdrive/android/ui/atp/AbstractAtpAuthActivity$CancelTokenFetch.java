package com.bridato.syncdrive.android.ui.atp;

/**
 * Runs on its own thread when a sign-in screen closes without a successful sign-in: a token fetch
 * still running for it is cancelled, so nothing keeps waiting for a sign-in that is gone.
 */
class AbstractAtpAuthActivity$CancelTokenFetch implements Runnable {

    final AbstractAtpAuthActivity activity;

    AbstractAtpAuthActivity$CancelTokenFetch(AbstractAtpAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity instanceof AtpAuthActivity && ((AtpAuthActivity) activity).mAuthenticationManager != null) {
            ((AtpAuthActivity) activity).mAuthenticationManager.cancel();
        }
    }
}
