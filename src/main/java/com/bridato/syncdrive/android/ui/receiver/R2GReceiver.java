/*
 * Passes each broadcast to a freshly built R2GIntentHandler. The handler is configured with the
 * string oK, the app's versionName and package name, and the canonical class names of
 * SettingsDataclassesActivity and SplashLogoActivity.
 */
package com.bridato.syncdrive.android.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridato.syncdrive.android.model.r2g.R2GIntentHandler;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.minonia.util.LogImpl;

public class R2GReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new LogImpl is made for each broadcast; the receiver keeps no state between calls.
        LogImpl newbaylog = new LogImpl();
        try {
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            R2GIntentHandler r2GIntentHandler = new R2GIntentHandler(context, newbaylog);
            r2GIntentHandler.configure(context.getString(R.string.oK), appVersion,
                    context.getPackageName(),
                    SettingsDataclassesActivity.class
                            .getCanonicalName(),
                    SplashLogoActivity.class
                            .getCanonicalName());
            r2GIntentHandler.handleIntent(intent);
        } catch (Exception e) {
            // Any failure, including the package lookup for the version name, is logged and
            // swallowed, so the receiver returns normally.
            Log.e(R2GReceiver.class.getSimpleName(), "Failed to handle broadcast", e);
        }
    }
}
