package com.minonia.mct.sdk.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.minonia.mct.sdk.Base;
import com.minonia.util.Log;

/**
 * Since Android 4.4 only the default messaging app may write messages, so restoring SMS and MMS
 * needs this app to be the default one for a while. This class tells whether that change is
 * needed, remembers which app was the default before, and asks to give that app its role back
 * once the restore is over.
 */
public class DefaultMessagingAppUtils extends Base {

    private static final String PREFERENCES = "mct_default_messaging_app";
    private static final String PREVIOUS_DEFAULT_APP = "previous_default_app";

    private final PackageManager packageManager;
    private final SharedPreferences preferences;

    public DefaultMessagingAppUtils(Context context, Log log, PackageManager packageManager) {
        super(context, log);
        this.packageManager = packageManager;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        rememberOtherDefaultApp();
    }

    private static boolean isPlatformRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private String getDefaultApp() {
        return isPlatformRestricted() ? Telephony.Sms.getDefaultSmsPackage(context) : null;
    }

    /**
     * Keeps the current default app when it is another app, so it can be given back its role.
     */
    private void rememberOtherDefaultApp() {
        String current = getDefaultApp();
        if (!TextUtils.isEmpty(current) && !current.equals(context.getPackageName())) {
            preferences.edit().putString(PREVIOUS_DEFAULT_APP, current).apply();
        }
    }

    /**
     * @return true when another app (or none) is the default messaging app
     */
    public final boolean isNotDefaultApp() {
        rememberOtherDefaultApp();
        return !context.getPackageName().equals(getDefaultApp());
    }

    /**
     * @param debug true to go through the change on any platform version
     * @return true when the messages can only be restored once this app is the default one
     */
    public final boolean isDefaultAppRequired(boolean debug) {
        return isSupported(debug) && isNotDefaultApp();
    }

    /**
     * @param debug true to treat any platform version as having a default messaging app
     * @return true when the platform has the default messaging app role
     */
    public final boolean isSupported(boolean debug) {
        return isPlatformRestricted() || debug;
    }

    /**
     * @return true when this app still has to become the default messaging app
     */
    public final boolean needsDefaultAppChange() {
        return isNotDefaultApp();
    }

    /**
     * Asks to make the app that was the default before the restore the default again. Does
     * nothing when this app is not the default one, or when no other app was remembered or it is
     * no longer installed.
     */
    public final void restoreDefaultApp() {
        String previous = preferences.getString(PREVIOUS_DEFAULT_APP, null);
        if (TextUtils.isEmpty(previous) || !context.getPackageName().equals(getDefaultApp())) {
            return;
        }
        try {
            packageManager.getPackageInfo(previous, 0);
        } catch (PackageManager.NameNotFoundException e) {
            preferences.edit().remove(PREVIOUS_DEFAULT_APP).apply();
            return;
        }
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, previous);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        preferences.edit().remove(PREVIOUS_DEFAULT_APP).apply();
    }
}
