package com.vallevel.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.vallevel.app.CoreConfig;

/**
 * Versions of the platform and of the hosting application.
 */
public final class VersionTools {

	private VersionTools() {
	}

	/** The application's version name, or "" when the package cannot be read. */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(CoreConfig.LOG_TAG, "VersionTools - getVersionName: " + e);
		}
		return "";
	}

	/** The platform API level. */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The platform API level, under the name the calendar tools use. */
	public static int getApiLevel() {
		return getSdkVersion();
	}
}
