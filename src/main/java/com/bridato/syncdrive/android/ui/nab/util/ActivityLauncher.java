package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.IntentActivityManagerImpl;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WebViewActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.ATTOverviewTransferActivity;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Starts the app's main flows from the start screen and the settings: the home screen (which ends
 * the application's start), the content transfer flow, the terms of service and the permission
 * screen.
 */
@Singleton
public class ActivityLauncher {

    private static final String TAG = "ActivityLauncher";

    /** Permission type: the phone that sends content (source permission set). */
    public static final int PERMISSION_TYPE_SOURCE = 10;
    /** Permission type: the phone that receives content (target permission set). */
    public static final int PERMISSION_TYPE_TARGET = 11;

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final IntentActivityManagerImpl intentActivityManager;
    private final IPermissionConstants sourcePermissionConstants;
    private final IPermissionConstants targetPermissionConstants;

    @Inject
    public ActivityLauncher(Log log, ApiConfigManager apiConfigManager, IntentActivityManagerImpl intentActivityManager,
            @Named("source_permissions") IPermissionConstants sourcePermissionConstants,
            @Named("target_permissions") IPermissionConstants targetPermissionConstants) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.intentActivityManager = intentActivityManager;
        this.sourcePermissionConstants = sourcePermissionConstants;
        this.targetPermissionConstants = targetPermissionConstants;
    }

    /**
     * Ends the application's start and opens the home screen, handing it the extras of the intent
     * that opened the start screen (notification clicks and the like).
     */
    public void launchMainActivity(Activity activity, Intent launchIntent) {
        launchHome(activity, launchIntent, MainMenuActivity.class);
    }

    /**
     * Same as launchMainActivity, for the content-transfer-only (standalone) version of the home
     * screen.
     */
    public void launchStandAloneMainActivity(Activity activity, Intent launchIntent) {
        launchHome(activity, launchIntent, StandAloneMainMenuActivity.class);
    }

    private void launchHome(Activity activity, Intent launchIntent, Class<? extends Activity> homeClass) {
        apiConfigManager.setApplicationState(ApplicationState.RUNNING);
        intentActivityManager.setLaunchIntent(launchIntent);
        Intent intent = new Intent(activity, homeClass);
        if (launchIntent != null && launchIntent.getExtras() != null) {
            intent.putExtras(launchIntent.getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        log.d(TAG, "launching ", homeClass.getSimpleName());
        activity.startActivity(intent);
    }

    /**
     * Opens the content transfer (phone to phone) flow at its first screen.
     */
    public void launchMCTFlow(Activity activity) {
        apiConfigManager.setApplicationState(ApplicationState.RUNNING);
        Class<? extends Activity> introClass = activity.getResources().getBoolean(R.bool.use_att_overview)
                ? ATTOverviewTransferActivity.class : MobileContentTransferIntro.class;
        Intent intent = new Intent(activity, introClass);
        intent.putExtra("is_app_entry_activity", true);
        activity.startActivity(intent);
    }

    /**
     * Shows the terms of service in the app's web view screen.
     */
    public void launchTermsOfService(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewFragment.EXTRA_TITLE, context.getString(R.string.terms_of_service_title));
        intent.putExtra(WebViewFragment.EXTRA_URL, context.getString(R.string.terms_of_service_url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void launchPermissionActivity(Activity activity, int requestCode, int permissionCode, boolean forResult) {
        launchPermissionActivity(activity, requestCode, permissionCode, forResult, PermissionManager.DEFAULT_TYPE);
    }

    /**
     * Opens the permission screen with the given dialog code. The type picks the permissions asked
     * for: PERMISSION_TYPE_SOURCE / PERMISSION_TYPE_TARGET ask for those of the sending / receiving
     * phone; any other type lets the screen ask for the app's deferred permissions. With forResult
     * the caller hears the outcome under requestCode.
     */
    public void launchPermissionActivity(Activity activity, int requestCode, int permissionCode, boolean forResult,
            int permissionType) {
        Intent intent = new Intent(activity, PermissionDialogActivity.class);
        intent.putExtra("permission_code", permissionCode);
        if (permissionType == PERMISSION_TYPE_SOURCE) {
            intent.putExtra("requested_permissions", sourcePermissionConstants.getPrimaryPermissions());
        } else if (permissionType == PERMISSION_TYPE_TARGET) {
            intent.putExtra("requested_permissions", targetPermissionConstants.getPrimaryPermissions());
        }
        if (forResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
