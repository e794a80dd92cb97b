package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells whether the carrier's backup assistant app (its package named by the ba_package_name
 * resource) is installed on the device.
 */
@Singleton
public class BaInstalledHelper {

    private final Context context;

    @Inject
    public BaInstalledHelper(Context context) {
        this.context = context;
    }

    public final boolean isBaInstalled() {
        String packageName = context.getString(R.string.ba_package_name);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
