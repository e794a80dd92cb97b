package com.bridato.syncdrive.android.ui.application;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.atp.AtpAuthRetryActivity;
import com.minonia.auth.AuthenticationUIController;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings up the app's sign-in screens when the authentication manager has no valid token left:
 * the sign-in screen (AtpAuthActivity) to sign in, the re-authentication dialog
 * (AtpAuthRetryActivity) after renewing the token failed.
 */
@Singleton
public class AuthenticationUIControllerImpl implements AuthenticationUIController {

    private final Context context;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public AuthenticationUIControllerImpl(Context context, ApiConfigManager apiConfigManager) {
        this.context = context;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public void showLogin(boolean cancellable) {
        start(AtpAuthActivity.class, cancellable);
    }

    @Override
    public void onTokenRenewalFailed() {
        start(AtpAuthRetryActivity.class, true);
    }

    private void start(Class<?> screen, boolean cancellable) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("cancellable", cancellable);
        // the sign-in screen's carrier: the configuration's
        intent.putExtra("lastSelectedOpco", apiConfigManager.getCarrierId());
        // started from the application context, outside any task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
