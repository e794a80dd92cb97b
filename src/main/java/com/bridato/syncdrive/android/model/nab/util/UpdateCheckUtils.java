package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minonia.util.Log;

/**
 * <p>
 * This class has utilities used for checking for the app updates.
 * </p>
 */
public class UpdateCheckUtils {

    /** Default version string for the application. */
    public static final String DEFAULT_APP_VERSION = "1.0";

    public static final String MANDATORY_UPDATE = "mandatory_update";

    /** Key for the URL to download the application update. */
    public static final String APP_UPDATE_URL = "failure.updUrl";

    private static final String LOG_TAG = "UpdateCheckUtils";

    /**
     * Compare the current version with the latest version to check whether application needs to be upgraded
     * 
     * @return False if current version is equal to or more recent than latest version
     * @return True if current version is older than latest version
     */
    public static boolean isAppUpgrade(String currentVersion, String latestVersion) {
        boolean bIsUpgrade;
        // Check for a SNAPSHOT update and remove the same
        if (currentVersion.contains("-SNAPSHOT")) {
            // Only the current version loses the suffix. A latest version with "-SNAPSHOT" fails
            // the format check, gives -2 and so counts as no upgrade. currentVersion must not be
            // null, or contains throws before compareVersions can report -2.
            currentVersion = currentVersion.replace("-SNAPSHOT", "");
        }
        // Check for upgrade
        if (compareVersions(currentVersion, latestVersion) == 1) {
            bIsUpgrade = true;
        } else {
            bIsUpgrade = false;
        }
        return bIsUpgrade;
    }

    /**
     * Obtains the application's current version
     * 
     * @return The application's version string. "1.0" is returned for errors.
     */
    public static String getAppVersion(Context context, Log log) {
        String appVersion = DEFAULT_APP_VERSION;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // the default version is returned
        }
        return appVersion;
    }

    /**
     * Obtains the application's current version code
     * 
     * @return The application's version code. -1 is returned for errors.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = -1; // Default version code
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // doesn't matter; -1 can be used for default
        }
        return versionCode;
    }

    /**
     * Compare 2 versions
     * 
     * @return -2 if one of the version string is invalid
     * @return 1 if currentVersion < latestVersion
     * @return 0 if currentVersion = latestVersion
     * @return -1 if currentVersion > latestVersion
     */
    public static int compareVersions(String currentVersion, String latestVersion) {
        int returnValue = 0;
        final String VERSION_FORMAT = "\\d+\\.\\d+\\.\\d+";
        // trim is used only for the emptiness test. Surrounding spaces still fail the format check
        // later.
        if (null != currentVersion && null != latestVersion && !currentVersion.trim().equals("")
                && !latestVersion.trim().equals("")) {
            // Both are not null and non-empty
            if (!currentVersion.equals(latestVersion)) {
                boolean bCurrentVersionFormat = currentVersion.matches(VERSION_FORMAT);
                boolean bLatestVersionFormat = latestVersion.matches(VERSION_FORMAT);
                if (bCurrentVersionFormat && bLatestVersionFormat) {
                    int[] currentVersionArr = null;
                    int[] latestVersionArr = null;
                    try {
                        currentVersionArr = convertStringArrayToIntArray(currentVersion.split("\\."));
                        latestVersionArr = convertStringArrayToIntArray(latestVersion.split("\\."));
                    } catch (NumberFormatException ex) {
                        // Reached when a group passes the regex but exceeds int range, for example
                        // "99999999999.0.0".
                        return -2;
                    }
                    // After the format match the length is always 3.
                    if (currentVersionArr.length == 3 && latestVersionArr.length == 3) {
                        // current version as old as latest version
                        if (currentVersionArr[0] < latestVersionArr[0]) {
                            returnValue = 1;
                        }
                        // current version is at the same major level, then
                        // compare the minor version
                        else if (currentVersionArr[0] > latestVersionArr[0]) {
                            returnValue = -1;
                        } else if (currentVersionArr[0] == latestVersionArr[0]) {
                            if (currentVersionArr[1] < latestVersionArr[1]) {
                                returnValue = 1;
                            } else if (currentVersionArr[1] > latestVersionArr[1]) {
                                returnValue = -1;
                            }
                            // Compare minor version, then compare the dot
                            // version
                            else if (currentVersionArr[1] == latestVersionArr[1]) {
                                if (currentVersionArr[2] < latestVersionArr[2]) {
                                    returnValue = 1;
                                } else if (currentVersionArr[2] > latestVersionArr[2]) {
                                    returnValue = -1;
                                }
                            }
                        }

                    } else {
                        returnValue = -2;
                    }

                } else {
                    returnValue = -2;
                }
            } else {
                // Current version upgraded to latest version
                returnValue = 0;
            }
        } else {
            // One of the version string is invalid
            returnValue = -2;
        }
        return returnValue;
    }

    /**
     * Convert a string array to int array
     * 
     * @param stringArray:
     *            A String array
     * @return An int array of the parsed numbers, or null if the input is null
     */
    private static int[] convertStringArrayToIntArray(String[] stringArray) {
        int[] intArray = null;
        if (null != stringArray) {
            intArray = new int[stringArray.length];
            for (int index = 0; index < stringArray.length; index++) {
                intArray[index] = Integer.parseInt(stringArray[index]);
            }
        }
        return intArray;
    }

    /**
     * True once at least 24 hours have elapsed since the last download. A future timestamp gives
     * a negative difference and false, and 0 always gives true.
     */
    public static boolean isConfigRefreshNeeded(long lastConfigDownload, Log log) {
        long currentTime = System.currentTimeMillis();
        // 3,600,000 fits in an int, so the product does not overflow before widening to long.
        long oneHour = 1000 * 60 * 60;

        return (currentTime - lastConfigDownload) >= 24 * oneHour;
    }

}
