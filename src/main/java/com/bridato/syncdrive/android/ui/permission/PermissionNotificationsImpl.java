/*
 * Checks whether the common permission sets are granted and, when some are missing, posts a
 * notification that opens MainMenuActivity with the missing permissions attached.
 * canShowNotification checks both the secondary and the tertiary sets, while isNotificationEnabled
 * checks only the secondary one; each returns false when it has posted. Every pending intent here
 * uses request code 21006 with FLAG_UPDATE_CURRENT, so a later post rewrites the extras of the
 * earlier one.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@SuppressWarnings("SimplifiableIfStatement")
@Singleton
public class PermissionNotificationsImpl implements IPermissionNotification {

    @Inject
    Provider<PermissionManager> mPermissionManager;
    @Inject
    Log mLog;
    @Inject
    @Named("common_permissions")
    IPermissionConstants mPermissionConstants;

    /**
     *
     * @param context
     * @return true if both the secondary and the tertiary permissions are granted,
     *         otherwise a permission notification is shown
     */
    @Override
    public final boolean canShowNotification(Context context){
        IPermissionConstants permissionConstants = this.mPermissionConstants;
        boolean result = true;
        // Order matters for the extras: if both sets are missing, the tertiary post comes second
        // and its permission list replaces the secondary list in the shared pending intent.
        if (!mPermissionManager.get().hasAllPermissions(context, permissionConstants.getSecondaryPermissions())) {
            showPermissionNotification(context, 21006, permissionConstants.getSecondaryPermissions());
            result = false;
        }
        if (!mPermissionManager.get().hasAllPermissions(context, permissionConstants.getTertiaryPermissions())) {
            // When the tertiary set is missing but no request is built, nothing is posted and
            // result keeps its value, so with the secondary set granted the method still returns
            // true.
            PermissionRequest permissionRequest = mPermissionManager.get().buildPermissionRequest(context, permissionConstants);
            if (permissionRequest != null) {
                showPermissionNotification(context, 21006, permissionRequest.getPermissions());
                result = false;
            }
        }
        return result;
    }


    /**
     * Unlike canShowNotification, this check leaves out the tertiary permissions.
     */
    @Override
    public final boolean isNotificationEnabled(Context context) {
        boolean enabled;
        // When any secondary permission is missing, posts a notification asking for the secondary
        // permissions and returns false.
        if (!mPermissionManager.get().hasAllPermissions(context, mPermissionConstants.getSecondaryPermissions())) {
            showPermissionNotification(context, 21006, mPermissionConstants.getSecondaryPermissions());
            enabled = false;
        } else {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Shows the user a notification telling him that he must grant the given permissions.
     * Tapping it opens {@link MainMenuActivity}.
     *
     * @param context - current activity context
     * @param notificationId
     * @param permission
     */
    private void showPermissionNotification(Context context, int notificationId, String... permission) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Create the Activity to launch when clicked
        Intent intent = new Intent(context, MainMenuActivity.class);
        // The permissions go in as a string array, alongside a boolean extra set to true.
        intent.putExtra("requested_permissions", permission);
        intent.putExtra("permission_notification_error", true);

        String title = context.getString(R.string.permission_notification_title);
        String message = context.getString(R.string.permission_notification_message);

        // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 21006 and replaces
        // its extras, so the most recent permission list wins.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                21006,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.permission_notification_icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent);

        // The ticker falls back to the message when the title string is empty.
        if (TextUtils.isEmpty(title)) {
            builder.setTicker(message);
        } else {
            builder.setTicker(title);
        }

       // Local only keeps the notification off paired devices such as watches.
       builder.setLocalOnly(true);

        // The accent color is applied only from Lollipop on, so the color resource is read only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(context, R.color.permission_notification_color));
        }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationUtils.showNotification((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), 21006, notification);
    }

}
