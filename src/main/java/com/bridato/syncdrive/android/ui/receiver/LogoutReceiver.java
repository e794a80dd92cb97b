/*
 * Handles logout broadcasts aimed at this app. An intent whose action is the package name plus
 * ".LOGOUT" and whose "cert_bytes" extra passes the signature check starts one of four logout
 * flows, chosen by boolean extras checked in a fixed order. Three of the flows run the logout task
 * with a ResultReceiver whose callback restores settings and relaunches NabSplashLogoActivity; the
 * fourth only logs out. The standalone flow and the media relogin flow share the
 * "selected_dataclasses" entry in the NAB preferences: the first writes the comma-joined selected
 * data class types before logging out, and the second reads them back after logout to switch those
 * data classes on again, then clears the entry.
 */
package com.bridato.syncdrive.android.ui.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import javax.inject.Inject;

public class LogoutReceiver extends InjectedBroadcastReceiver {

    @Inject
    Log mLog;

    @Inject
    PreferencesEndPoint mPep;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    LogOutTaskFactory mLogOutTaskFactory;

    @Inject
    BaseActivityUtils mBaseActivityUtils;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    PackageSignatureHelper mPackageSignatureHelper;

    @Inject
    SyncDrive mSyncDrive;

    @Inject
    NabUtil mNabUtil;

    @Inject
    BaInstalledHelper mBaInstalledHelper;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    NabManager mNabManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);

        // The action must be the package name followed by ".LOGOUT", compared ignoring case. Any
        // other action is ignored.
        if (intent.getAction().equalsIgnoreCase(mPackageNameHelper.getPackageName() + ".LOGOUT")) {
            byte[] sssdkCert = intent.getByteArrayExtra("cert_bytes");
            // Nothing happens unless the "cert_bytes" extra is the app's own certificate. A missing
            // extra arrives here as null.
            if (mPackageSignatureHelper.isSignatureValid(sssdkCert)) {
                getClass().getName();
                // Only the first true extra among standalone_logout, app_logout_and_relogin and
                // media_logout_and_relogin is acted on. An intent with none of them falls through
                // to the plain logout at the end.
                if (intent.getBooleanExtra("standalone_logout", false)) {
                    // Saved before the logout task starts, so the media relogin flow can later
                    // restore the same data classes; for example, selected types A and C are saved
                    // as "A,C".
                    String selectedDataClasses = buildSelectedDataClassesString(context);
                    SharedPreferences.Editor editor;
                    editor = mNabUiUtils.getNabPreferences().edit();
                    editor.putString("selected_dataclasses", selectedDataClasses);
                    // commit writes synchronously, so the list is already stored when the logout
                    // task is created below.
                    editor.commit();

                    // With a null Handler, onReceiveResult runs on whichever thread sends the
                    // result, not on the main thread.
                    mLogOutTaskFactory.createLogOutTask(context, true,
                            new ResultReceiver(null) {

                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    // Once logout reports back, this turns contact sync,
                                    // remember-me and the settings-applied flag back on and sets
                                    // quick_start_view_status to 1, then relaunches the splash
                                    // screen.
                                    mSyncConfigurationPrefHelper.setBoolean("contacts.sync", true);
                                    mAuthenticationStorage.setRememberMe(true);
                                    mSyncConfigurationPrefHelper.setSettingsApplied(true);
                                    mPep.putInt("quick_start_view_status", 1);
                                    Intent i = new Intent(context.getApplicationContext(), NabSplashLogoActivity.class);
                                    // NEW_TASK is needed because the activity is started from the
                                    // application context rather than from an activity.
                                    // CLEAR_TASK, which also clears the existing task, is added
                                    // only above SDK 11: SDK 11 gets NEW_TASK alone, while SDK 12
                                    // and later get both flags.
                                    if (Build.VERSION.SDK_INT <= 11) {
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    else {
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                    context.getApplicationContext().startActivity(i);
                                }
                            }, false)
                            .execute();
                }
                else if (intent.getBooleanExtra("app_logout_and_relogin", false)) {
                    // Runs before the logout task, so remember-me is off and the stored account
                    // status is gone whatever the task does.
                    clearAccountStatus();
                    mLogOutTaskFactory.createLogOutTask(context, true,
                            new ResultReceiver(null) {

                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    // Unlike the standalone flow, nothing is restored here; the
                                    // callback only relaunches the splash screen, with its flags
                                    // chosen the same way.
                                    Intent i = new Intent(context.getApplicationContext(), NabSplashLogoActivity.class);
                                    if (Build.VERSION.SDK_INT <= 11) {
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    else {
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                    context.getApplicationContext().startActivity(i);
                                }
                            }, true)
                            .execute();
                }
                else if (intent.getBooleanExtra("media_logout_and_relogin", false)) {
                    clearAccountStatus();
                    mLogOutTaskFactory.createLogOutTask(context, true,
                            new ResultReceiver(null) {

                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    final SharedPreferences nabPreferences = mNabUiUtils.getNabPreferences();
                                    // This value is written by the standalone flow. Null or blank
                                    // means nothing was saved, and no settings row is touched.
                                    String unrolledSelectedDataClasses = nabPreferences.getString("selected_dataclasses", null);
                                    if (unrolledSelectedDataClasses != null && unrolledSelectedDataClasses.trim().length() > 0) {
                                        // Each saved type is switched on by updating the settings
                                        // row with that name to value 1; "A,C" updates the rows
                                        // named A and C.
                                        for (String dataclass :
                                                unrolledSelectedDataClasses.split(","))
                                        {
                                            ContentValues values = new ContentValues();
                                            values.put("name", dataclass);
                                            values.put("value", 1);
                                            Settings$SettingsTable.updateSettingByName(context.getContentResolver(), dataclass, values);
                                        }
                                    }
                                    SharedPreferences.Editor editor = nabPreferences.edit();
                                    // Putting a null value removes the key, so a later media
                                    // relogin does not apply the same list again.
                                    editor.putString("selected_dataclasses", null);
                                    editor.commit();
                                    mPep.putInt("quick_start_view_status", 1);
                                    mSyncConfigurationPrefHelper.setBoolean("contacts.sync", true);
                                    Intent i = new Intent(context.getApplicationContext(), NabSplashLogoActivity.class);
                                    if (Build.VERSION.SDK_INT <= 11) {
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    else {
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                    context.getApplicationContext().startActivity(i);

                                }
                            }, false)
                            .execute();
                }
                else {
                    // No extra matched, so this is a plain logout with no result callback: no
                    // splash screen is launched and nothing is restored.
                    mLogOutTaskFactory.create(context, false, null).execute();
                }
            }
        }
    }

    /**
     * Joins the type of every selected data class, in array order, with commas. A comma is added
     * only once the builder already holds a type, so there is never a leading or trailing comma.
     * Selected A, unselected B and selected C give "A,C"; no selection gives an empty string.
     */
    private String buildSelectedDataClassesString(final Context context) {
        DataClass[] dataClasses = DataClass.getDataClasses(context, mApiConfigManager,
                mNabUtil, mBaInstalledHelper, mBaseActivityUtils, mAuthenticationStorage,
                mSyncDrive, mNabManager, false);
        StringBuilder rolledSelectedDataClasses = new StringBuilder();

        for (int i = 0; i < dataClasses.length; i++) {
            if (dataClasses[i].selected) {
                if (rolledSelectedDataClasses.length() > 0 && i < dataClasses.length)
                    rolledSelectedDataClasses.append(",");
                rolledSelectedDataClasses.append(dataClasses[i].type);
            }
        }
        return rolledSelectedDataClasses.toString();
    }

    /**
     * Shared by both relogin flows. Turns "remember me" off and drops the stored
     * "dvAccountStatusCode".
     */
    private void clearAccountStatus() {
        mAuthenticationStorage.setRememberMe(false);
        SharedPreferences.Editor editor = mNabUiUtils.getNabPreferences().edit();
        editor.remove("dvAccountStatusCode");
        editor.commit();
    }

}
