/*
 * Checks how the permission manager treats an operation that needs the contacts permissions, on a
 * Robolectric activity. Each operation goes through submitContacts, whose callback appends
 * "granted data" to results, so the list shows which operations were allowed and in what order.
 * The "checked_contacts_deny" flag in GeneralPref shows whether a denial was recorded.
 */
package com.bridato.syncdrive.android.model.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.util.LogImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    Activity activity;
    PermissionManager permissions;
    PermissionRequestFactory requests;
    final List<String> results = new ArrayList<>();
    SharedPreferences general;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same factory goes to the manager and to submitContacts, so both see the same
        // contacts request.
        requests = new PermissionRequestFactory(activity.getResources());
        permissions = new PermissionManager(new SyncConfigurationPrefHelper(activity.getContentResolver(), new LogImpl()),
                requests, new ContextCompat(), new ActivityCompat(true), new HandlerFactory(), new LogImpl(), activity,
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE),
                ModelTestSetup.recorder(IPermissionNotification.class, new ArrayList<String>()));
        // Opened under the name that holds the manager's denial flag, so the test can preset and
        // read that flag.
        general = activity.getSharedPreferences("GeneralPref", Context.MODE_PRIVATE);
    }

    /** An operation that needs the contacts permissions; it notes each outcome. */
    private int submitContacts(final String data) {
        // Returns the request code; the test passes it back to onRequestPermissionsResult to
        // answer the pending request.
        return permissions.submitRequest(activity, new PermissionCallable() {
            public PermissionRequest getPermissionRequest() {
                return requests.createContactsRequest();
            }

            public void onPermissionsResult(boolean granted, Object data) {
                results.add(granted + " " + data);
            }
        }, data);
    }

    private void idle() {
        // Runs tasks posted to the main looper, where outcomes may be delivered, so results are
        // read only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the permissions granted the operation goes on at once and an earlier denial is forgotten. */
    @Test
    public void grantedPermissionsLetTheOperationRun() {
        // Preset as if a denial had been recorded earlier, so the grant must clear it.
        general.edit().putBoolean("checked_contacts_deny", true).apply();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        submitContacts("backup");
        idle();
        assertEquals("[true backup]", results.toString());
        assertFalse(general.getBoolean("checked_contacts_deny", true));
        // Null means no permission dialog was ever requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Missing permissions are asked of the user under the request's code and a denial the user
     * was told about is recorded; a refusal or a cancelled request stops the operation, a grant
     * lets it run.
     */
    @Test
    public void deniedPermissionsAreAskedRecordedAndRefused() {
        // With a rationale to show for both permissions, the denial flag is set as soon as the
        // request is made, before any answer.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS, true);
        int code = submitContacts("first");
        assertTrue(general.getBoolean("checked_contacts_deny", false));
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Two denied results answer the first request with false.
        permissions.onRequestPermissionsResult(code, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        // An empty results array, as for a cancelled request, also gives false.
        permissions.onRequestPermissionsResult(submitContacts("cancelled"), new int[0]);
        permissions.onRequestPermissionsResult(submitContacts("granted"), new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("[false first, false cancelled, true granted]", results.toString());
    }
}
