/*
 * Issues runtime permission requests in one of two ways, chosen by a constructor flag: through the
 * support library, or by reporting the current grant state straight back to the activity without
 * prompting. It also offers a static check for permissions that are refused and have no rationale
 * to show. PermissionManager uses that check to decide when to set or clear its stored denial
 * flags.
 */
package com.bridato.syncdrive.android.model.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class ActivityCompat extends ContextCompat
{
    /**
     * Fixed at construction; it picks the path that requestPermissions takes for every call on
     * this instance.
     */
    private final boolean useSupportLibrary;

    public ActivityCompat(boolean useSupportLibrary)
    {
        this.useSupportLibrary = useSupportLibrary;
    }

    /**
     * With either path the answer arrives later through the activity's result callback, never
     * during this call.
     */
    public final void requestPermissions(final Activity activity, final String[] permissions, final int requestCode)
    {
        if (useSupportLibrary)
        {
            android.support.v4.app.ActivityCompat
                    .requestPermissions(activity, permissions, requestCode);
        }
        else
        {
            // No dialog appears on this path: each permission's current state is read and handed
            // to the activity's result callback on the main thread. The activity must implement
            // OnRequestPermissionsResultCallback, or the cast throws.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                    int[] results = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++)
                    {
                        results[i] = packageManager.checkPermission(permissions[i], packageName);
                    }
                    ((android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback) activity)
                            .onRequestPermissionsResult(requestCode, permissions, results);
                }
            });
        }
    }


    /**
     * Return if permissions have been permanently denied by checking
     * is they were not granted, and shouldShowRequestPermissionRationale returns false
     *
     * @param activity    Activity
     * @param permissions Permission array
     * @return A value of TRUE if at least one of the permissions in the array is denied permanently
     * FALSE otherwise
     */
    public static boolean isPermanentlyDenied(Activity activity, String... permissions) {
        int permsDenied = 0;
        for (String permission : permissions) {
            boolean granted = android.support.v4.app.ActivityCompat.checkSelfPermission(activity, permission)
                                == PackageManager.PERMISSION_GRANTED;
            boolean showRationale = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (!granted && !showRationale) {
                permsDenied++;
            }
        }

        // An empty array leaves the count at zero, so the result is false.
        if (permsDenied > 0 && permsDenied <= permissions.length)
            return true;

        return false;
    }

}
