package com.bridato.syncdrive.android.model.r2g;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minonia.util.Log;

/**
 * Handles the intents a device-setup app (R2G) sends to the app: SETUP opens the choice of what to
 * back up in the R2G flow (its one-button form, then the home screen), LAUNCH opens the app's
 * start screen, and QUERY answers, as an INFO broadcast to the asking package, with the app's
 * name, version and package. configure() names the app and the two screens first.
 */
public class R2GIntentHandler {

    static final String TAG = "R2GIntentHandler";

    public static final String ACTION_SETUP = "com.bridato.syncdrive.intent.action.R2G_SETUP";
    public static final String ACTION_LAUNCH = "com.bridato.syncdrive.intent.action.R2G_LAUNCH";
    public static final String ACTION_QUERY = "com.bridato.syncdrive.intent.action.R2G_QUERY";
    public static final String ACTION_INFO = "com.bridato.syncdrive.intent.action.R2G_INFO";

    /** Extra of a QUERY: the package the INFO answer goes to. */
    public static final String EXTRA_REPLY_PACKAGE = "reply_package";
    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_APP_VERSION = "app_version";
    public static final String EXTRA_PACKAGE_NAME = "package_name";

    private static final String PREFERENCES = "r2g.prefs";
    private static final String KEY_R2G_FLOW = "r2g_flow";

    private final Context context;
    private final Log log;

    private String appName;
    private String appVersion;
    private String packageName;
    private String settingsActivity;
    private String launchActivity;

    public R2GIntentHandler(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /**
     * @param settingsActivity class name of the screen that chooses what to back up
     * @param launchActivity   class name of the app's start screen
     */
    public final void configure(String appName, String appVersion, String packageName, String settingsActivity,
            String launchActivity) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.settingsActivity = settingsActivity;
        this.launchActivity = launchActivity;
    }

    /**
     * @return true when the intent was an R2G request and was handled
     */
    public final boolean handleIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        log.d(TAG, "R2G intent ", action);
        if (ACTION_SETUP.equals(action)) {
            setR2GFlow(context, true);
            Intent settings = new Intent().setComponent(new ComponentName(packageName, settingsActivity));
            settings.putExtra("redirect_to_main", true);
            settings.putExtra("title", appName);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
            return true;
        } else if (ACTION_LAUNCH.equals(action)) {
            Intent launch = new Intent().setComponent(new ComponentName(packageName, launchActivity));
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            return true;
        } else if (ACTION_QUERY.equals(action)) {
            Intent info = new Intent(ACTION_INFO);
            String replyPackage = intent.getStringExtra(EXTRA_REPLY_PACKAGE);
            if (!TextUtils.isEmpty(replyPackage)) {
                info.setPackage(replyPackage);
            }
            info.putExtra(EXTRA_APP_NAME, appName);
            info.putExtra(EXTRA_APP_VERSION, appVersion);
            info.putExtra(EXTRA_PACKAGE_NAME, packageName);
            context.sendBroadcast(info);
            return true;
        }
        return false;
    }

    /**
     * True while the choice of what to back up was opened by an R2G setup and not yet shown.
     */
    public static boolean isR2GFlow(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_R2G_FLOW, false);
    }

    public static void setR2GFlow(Context context, boolean r2gFlow) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_R2G_FLOW, r2gFlow).commit();
    }
}
