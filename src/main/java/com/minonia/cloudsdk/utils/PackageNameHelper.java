package com.minonia.cloudsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Gives the application's package name and installed version code.
 */
public class PackageNameHelper {

    private final Context mContext;

    public PackageNameHelper(Context context) {
        mContext = context;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * @return the installed version code, or 0 when the package manager does not know the package
     */
    public int getVersionCode() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
