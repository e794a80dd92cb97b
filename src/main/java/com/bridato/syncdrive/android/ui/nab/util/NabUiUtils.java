package com.bridato.syncdrive.android.ui.nab.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;

import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.utils.AccountUtils;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Screen-side helpers of the contacts backup: the cloud account on the device (from AccountUtils:
 * isCloudAccountCreated, addAccount, enableSyncInSettings, removeCloudAccount), the NAB
 * preferences, the e-mail addresses of the device's accounts, e-mail checks, the sign-out state
 * and the app's alert dialogs.
 */
@Singleton
public class NabUiUtils extends AccountUtils {

    private final NabUtil nabUtil;

    private final AuthenticationStorage authenticationStorage;

    private final Context context;

    @Inject
    public NabUiUtils(Context context, Log log, NabUtil nabUtil, AuthenticationStorage authenticationStorage) {
        super(context, log);
        this.context = context;
        this.nabUtil = nabUtil;
        this.authenticationStorage = authenticationStorage;
    }

    /**
     * The contacts backup's preferences ("nab_preferences"), shared with NabUtil.
     */
    public SharedPreferences getNabPreferences() {
        return nabUtil.getNabPreferences();
    }

    /**
     * True when a user has used the app (the contacts backup was set up) and is signed out now.
     */
    public boolean hasTheUserBeenLoggedOut() {
        return nabUtil.isStateProvisioned() && !authenticationStorage.isAuthenticated();
    }

    /**
     * The distinct e-mail addresses among the names of the device's accounts, in account order.
     */
    public List<NabUiUtils$EmailAddress> getEmailAddressAssociatedwithDevice() {
        List<NabUiUtils$EmailAddress> addresses = new ArrayList<NabUiUtils$EmailAddress>();
        List<String> seen = new ArrayList<String>();
        Account[] accounts;
        try {
            accounts = AccountManager.get(context).getAccounts();
        } catch (SecurityException e) {
            accounts = new Account[0];
        }
        for (Account account : accounts) {
            if (isValidEmailValid(account.name) && !seen.contains(account.name.toLowerCase())) {
                seen.add(account.name.toLowerCase());
                addresses.add(new NabUiUtils$EmailAddress(account.name, account.type));
            }
        }
        return addresses;
    }

    /**
     * True for a well-formed e-mail address.
     */
    public boolean isValidEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Shows an alert with one button.
     */
    public AlertDialog showAlertDialog(Activity activity, DialogDetails.MessageType type, String title, String message,
            String buttonText, DialogInterface.OnClickListener listener) {
        return showAlertDialog(activity, type, title, message, buttonText, listener, null, null);
    }

    /**
     * Shows an alert with up to two buttons (a null text leaves a button out), in the order of
     * DialogDetails.
     */
    public AlertDialog showAlertDialog(Activity activity, DialogDetails.MessageType type, String title, String message,
            String firstButtonText, DialogInterface.OnClickListener firstListener, String secondButtonText,
            DialogInterface.OnClickListener secondListener) {
        AlertDialog dialog = DialogFactory.createDialog(new DialogDetails(activity, type, title, message,
                firstButtonText, firstListener, secondButtonText, secondListener));
        dialog.setOwnerActivity(activity);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
