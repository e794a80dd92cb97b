/*
 * Tracks runtime permission requests for sync features. submitRequest gives each request a code,
 * stores its callable and data, and then either posts an immediate granted result or asks the
 * system. onRequestPermissionsResult later matches the code and posts the outcome. Results and
 * queued prompts both travel as Handler messages, and the handler's callback removes the pending
 * entry and calls the callable. Per-group denial flags in the "GeneralPref" preferences are set
 * and cleared around each request; when dialogs are enabled, they decide whether an explanation
 * dialog activity is launched. Helpers check group grants and build combined requests from the
 * sync settings.
 */
package com.bridato.syncdrive.android.model.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Implements PermissionConstant to read its permission arrays unqualified. The injector keeps one
 * instance, so pendingOperations and the request counter are shared by every caller that gets it
 * injected.
 */
@Singleton
public class PermissionManager implements PermissionConstant
{
    /**
     * Maps a code from submitRequest to the callable and caller data waiting for its result.
     * Handler message 1 removes the entry as it delivers the result, so each code is answered at
     * most once.
     */
    final HashMap<Integer, PermissionManager$OperationEntry> pendingOperations =
            new HashMap<Integer, PermissionManager$OperationEntry>();

    /**
     * Notified on handler message 2. Iteration holds the set's own lock, so changes made under the
     * same lock cannot interleave with a notification pass.
     */
    final HashSet<PermissionManager$OnPermissionsChangedListener> listeners =
            new HashSet<PermissionManager$OnPermissionsChangedListener>();

    private final SyncConfigurationPrefHelper prefHelper;

    private final PermissionRequestFactory requestFactory;

    private final ContextCompat contextCompat;

    private final ActivityCompat activityCompat;

    private final Log log;

    private final NotificationManager notificationManager;

    /**
     * Built around handlerCallback; every result and every queued system prompt passes through its
     * messages.
     */
    private final Handler handler;

    private final IPermissionNotification notification;

    /**
     * Cycles through 0..9999; submitRequest adds 100 to form each code.
     */
    private int requestCounter;

    /**
     * The injected context, used for string lookups, the local broadcast and the four group
     * shortcuts at the end of the class.
     */
    private Context context;

    /**
     * Gates the explanation-dialog branch of handlePermissionRequest; while it is false, every
     * request goes straight to activityCompat.
     */
    private boolean dialogEnabled;

    public static int DEFAULT_TYPE = 2;

    /**
     * Code for the dialog activity started by showPermissionDialog; its answer comes back through
     * the activity's onActivityResult, not through pendingOperations.
     */
    public static int DIALOG_REQUEST_CODE = 987;

    @Inject
    public PermissionManager(SyncConfigurationPrefHelper prefHelper,
                             PermissionRequestFactory requestFactory, ContextCompat contextCompat,
                             ActivityCompat activityCompat, HandlerFactory handlerFactory,
                             Log log, Context context,
                             NotificationManager notificationManager,
                             IPermissionNotification notification) {
        this.prefHelper = prefHelper;
        this.requestFactory = requestFactory;
        this.contextCompat = contextCompat;
        this.activityCompat = activityCompat;
        this.log = log;
        this.context = context;
        this.notificationManager = notificationManager;
        // handlerCallback is set by a field initializer, and initializers run before the
        // constructor body, so it is non-null here.
        handler = HandlerFactory.createHandler(handlerCallback);
        this.notification = notification;
    }

    /**
     * Sets the stored denial flag for the group that holds permission and returns whether any
     * group matched. Since the group arrays share no entry, at most one flag is written. An
     * unknown or null permission writes nothing and returns false.
     */
    public static boolean recordDenial(Activity activity, String permission) {
        boolean recorded = false;
        SharedPreferences settings = activity.getSharedPreferences("GeneralPref", Context.MODE_PRIVATE);
        // One editor serves every branch. apply() updates the in-memory preferences at once and
        // writes to disk later, so isDenialRecorded sees the change immediately.
        SharedPreferences.Editor edit = settings.edit();
        List<String> contactsPerms = Arrays.asList(CONTACTS_PERMISSIONS);
        if (contactsPerms.contains(permission)) {
            edit.putBoolean("checked_contacts_deny", true).apply();
            recorded = true;
        }
        List<String> messagesPerms = Arrays.asList(SMS_PERMISSIONS);
        if (messagesPerms.contains(permission)) {
            edit.putBoolean("checked_messages_deny", true).apply();
            recorded = true;
        }
        List<String> storagePerms = Arrays.asList(STORAGE_PERMISSIONS);
        if (storagePerms.contains(permission)) {
            edit.putBoolean("checked_storage_deny", true).apply();
            recorded = true;
        }
        List<String> phonePerms = Arrays.asList(PHONE_PERMISSIONS);
        if (phonePerms.contains(permission)) {
            edit.putBoolean("checked_phone_deny", true).apply();
            recorded = true;
        }
        if(permission != null && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            edit.putBoolean("checked_location_deny", true).apply();
            recorded = true;
        }
        if (permission != null && permission.equals(Manifest.permission.CAMERA)) {
            edit.putBoolean("checked_camera_deny", true).apply();
            recorded = true;
        }
        return recorded;
    }


    /**
     * Does the reverse of recordDenial for a whole array: writes false to each permission's group
     * flag and returns true if any permission matched. An empty array clears nothing and returns
     * false, and a null array throws.
     */
    public static boolean clearDenialFlags(Activity activity, String[] permissions) {
        boolean cleared = false;
        SharedPreferences settings = activity.getSharedPreferences("GeneralPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        for (String permission : permissions){
            List<String> contactsPerms = Arrays.asList(CONTACTS_PERMISSIONS);
            if (contactsPerms.contains(permission)) {
                editor.putBoolean("checked_contacts_deny", false).apply();
                cleared = true;
            }
            List<String> messagesPerms = Arrays.asList(SMS_PERMISSIONS);
            if (messagesPerms.contains(permission)) {
                editor.putBoolean("checked_messages_deny", false).apply();
                cleared = true;
            }
            List<String> storagePerms= Arrays.asList(STORAGE_PERMISSIONS);
            if (storagePerms.contains(permission)) {
                editor.putBoolean("checked_storage_deny", false).apply();
                cleared = true;
            }
            List<String> phonePerms= Arrays.asList(PHONE_PERMISSIONS);
            if (phonePerms.contains(permission)) {
                editor.putBoolean("checked_phone_deny", false).apply();
                cleared = true;
            }
            if(permission != null && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                editor.putBoolean("checked_location_deny", false).apply();
                cleared = true;
            }
            if (permission != null && permission.equals(Manifest.permission.CAMERA)) {
                editor.putBoolean("checked_camera_deny", false).apply();
                cleared = true;
            }

        }
        return cleared;
    }


    /**
     * Reads one flag by key; a key that was never written reads as false.
     */
    private static boolean isDenialRecorded(Activity activity, String preference) {
        SharedPreferences settings = activity.getSharedPreferences("GeneralPref", Context.MODE_PRIVATE);
        return settings.getBoolean(preference, false);
    }


    /**
     * Starts the dialog activity through an implicit action, passing both texts and a fixed
     * permission_code of 1. startActivityForResult routes the answer to the activity's
     * onActivityResult under dialogRequestCode.
     */
    private static void showPermissionDialog(Activity activity, String text, String textRequest, int dialogRequestCode) {
        Intent intent = new Intent("com.bridato.syncdrive.intent.action.PERMISSION_DIALOG_ACTIVITY");
        intent.putExtra("permission_dialog_text", text);
        intent.putExtra("permission_dialog_text_request", textRequest);
        intent.putExtra("permission_code", 1);
        activity.startActivityForResult(intent, dialogRequestCode);
    }


    /**
     * Registers callable and data under a new code and returns that code. If every permission is
     * already granted, the flags are cleared and a granted result is posted; the callable then
     * runs from the handler, after this method returns. Otherwise each permission's flag is
     * updated, the request goes to handlePermissionRequest, and the entry waits for
     * onRequestPermissionsResult with the same code.
     */
    public final int submitRequest(Activity activity, PermissionCallable callable,
                                   Object data) {
        PermissionRequest request = callable.getPermissionRequest();
        // Example: a counter of 9999 gives code 10099 and wraps the counter to 0, so the next code
        // is 100. Codes stay in 100..10099, above the factory codes 2, 4, 6 and 8 and the deferred
        // code 1, and they repeat after 10000 submissions.
        int requestCode = requestCounter++;
        requestCounter %= 10000;
        requestCode += 100;
        request.setRequestCode(requestCode);
        // The entry is stored before any result is posted, so the granted path's message finds it.
        pendingOperations.put(requestCode, new PermissionManager$OperationEntry(callable, data));

        if (hasAllPermissions(activity, request.getPermissions())) {

            clearDenialFlags(activity, request.getPermissions());
            postMessage(requestCode, PackageManager.PERMISSION_GRANTED);
        }
        else {

            // For each permission, one that is not permanently denied gets its group flag set if
            // the flag is still unset; a permanently denied one has its flag cleared. Example:
            // READ_CONTACTS with a rationale available and the flag unset makes
            // checked_contacts_deny true.
            String[] permissions = request.getPermissions();
            for (String permission : permissions) {

                //Check if this is the first time we are showing the popup to user, if not mark as "permissions check" denied
                if (!ActivityCompat.isPermanentlyDenied(activity, new String[] {permission}))
                {
                    List<String> contactsPerms = Arrays.asList(CONTACTS_PERMISSIONS);
                    List<String> messagesPerms = Arrays.asList(SMS_PERMISSIONS);
                    List<String> storagePerms = Arrays.asList(STORAGE_PERMISSIONS);
                    List<String> phonePerms = Arrays.asList(PHONE_PERMISSIONS);
                    if (contactsPerms.contains(permission)) {
                        if (!isDenialRecorded(activity, "checked_contacts_deny")) {
                            recordDenial(activity, permission);
                        }
                    } else if (messagesPerms.contains(permission)) {
                        if (!isDenialRecorded(activity, "checked_messages_deny")) {
                            recordDenial(activity, permission);
                        }
                    } else if (storagePerms.contains(permission)) {
                        if (!isDenialRecorded(activity, "checked_storage_deny")) {
                            recordDenial(activity, permission);
                        }
                    } else if (phonePerms.contains(permission)) {
                        if (!isDenialRecorded(activity, "checked_phone_deny")) {
                            recordDenial(activity, permission);
                        }
                    } else if (permission != null && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (!isDenialRecorded(activity, "checked_location_deny")) {
                            recordDenial(activity, permission);
                        }
                    } else if (permission != null && permission.equals(Manifest.permission.CAMERA)) {
                        if (!isDenialRecorded(activity, "checked_camera_deny")) {
                            recordDenial(activity, permission);
                        }
                    }
                } else if (ActivityCompat.isPermanentlyDenied(activity, new String[] {permission})){
                    // Reached only when the first check returned true, so here the stored flag is
                    // reset to false.
                    clearDenialFlags(activity, new String[] {permission});
                }
            }
            // Rebuilt through toBuilder so the request passed on carries this code; the builder
            // also drops duplicate permissions.
            handlePermissionRequest(activity, request.toBuilder().setRequestCode(requestCode).build());
        }

        return requestCode;
    }

    /**
     * Runs on the handler's thread. Message 1 carries the request code in arg1 and the result in
     * arg2. Message 5 carries the activity in obj, with the permissions and code in its bundle.
     * Message 2 notifies listeners. Returning true marks every message as handled.
     */
    private Handler.Callback handlerCallback = new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // remove rather than get, so a second result for the same code finds nothing
                    // and is only logged.
                    PermissionManager$OperationEntry entry =
                            pendingOperations.remove(msg.arg1);
                    if (entry != null)
                    {
                        // arg2 == 0 is PackageManager.PERMISSION_GRANTED, so the callable gets
                        // true only for a fully granted result; the -1 posted on refusal gives
                        // false.
                        entry.operation.onPermissionsResult(msg.arg2 == 0,
                                entry.data);
                    }
                    else
                    {
                        log.d("PermissionManager",
                                "Operation not found in map: " + msg.arg1);
                    }
                    break;
                case 5:
                    Activity activity = (Activity) msg.obj;
                    // A null or finishing activity gets no prompt.
                    if (activity != null && !activity.isFinishing())
                    {
                        Bundle bundle = msg.getData();
                        // Calls the framework Activity.requestPermissions directly, not through
                        // activityCompat, using the bundle keys written in
                        // handlePermissionRequest.
                        activity.requestPermissions(
                                bundle
                                        .getStringArray("com.bridato.syncdrive.android.permission.extra.PERMISSIONS"),
                                bundle.getInt(
                                        "com.bridato.syncdrive.android.permission.extra.REQUEST_CODE"));
                    }
                    break;
                case 2:
                    synchronized (listeners)
                    {
                        for (PermissionManager$OnPermissionsChangedListener listener : listeners)
                        {
                            listener.onDeviceconfigValuesChanged();
                        }
                    }
                case 3:
                case 4:
                default:
                    break;
            }
            return true;
        }
    };

    private void postMessage(int requestCode, int result)
    {
        // Message 1 with the code as arg1 and the result as arg2; the callable therefore always
        // runs later on the handler's thread, even when called from inside submitRequest.
        Message msg = handler.obtainMessage(1, requestCode, result,
                Integer.valueOf(requestCode));
        msg.sendToTarget();
    }

    /**
     * Requests only the primary permissions not yet granted, with the given code, and returns
     * whether a request went out. A code below 100 has no pending entry in
     * onRequestPermissionsResult.
     */
    public final boolean requestPermissionsWithCode(Activity activity,
                                                    IPermissionConstants permissionInterface, int requestCode) {
        boolean requestSent = false;
        String[] primaryPermissions = permissionInterface.getPrimaryPermissions();
        List<String> permissionsList = new ArrayList<String>();
        // Only permissions still missing are asked for, in the order of the primary list.
        for (String permission : primaryPermissions)
        {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED)
            {
                permissionsList.add(permission);
            }
        }

        if (permissionsList.size() > 0)
        {
            activityCompat.requestPermissions(activity,
                    permissionsList.toArray(new String[permissionsList.size()]), requestCode);
            requestSent = true;
        }
        return requestSent;
    }


    public final boolean hasPermission(final Context context, final String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * An empty array has nothing to fail on and returns true; otherwise the first permission not
     * granted ends the scan with false.
     */
    public final boolean hasAllPermissions(final Context context, final String[] permissions)
    {
        boolean hasPermission = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        hasPermission = true;
        return hasPermission;
    }


    /**
     * Starts the factory's messages request (code 4) when any SMS permission is missing, and
     * returns false at once. Code 4 never matches a pending entry, so the answer only triggers the
     * broadcast in onRequestPermissionsResult.
     */
    public final boolean checkMessagesPermission(Activity activity) {
        if (!hasAllPermissions(activity, SMS_PERMISSIONS)) {
            handlePermissionRequest(activity,
                    requestFactory.createMessagesRequest());
            return false;
        }
        return true;
    }


    /**
     * Counts every permission not granted and returns true only when all are missing; an empty
     * array gives 0 == 0 and returns true.
     */
    public final boolean areAllDenied(final Context context, String[] permissions) {
        int deniedPermissionCount = 0;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionCount++;
            }
        }
        return deniedPermissionCount == permissions.length;
    }

    // With dialogs enabled, a request whose denials were all recorded before
    // shows an explanation dialog for its first permission instead of the system request
    public final void handlePermissionRequest(Activity activity,
                                              PermissionRequest request) {

           // When this is false, the whole block is skipped and the request goes to activityCompat
           // at the end.
           if (dialogEnabled) {

                String[] permissions = request.getPermissions();
                boolean dialogShown = false;
                // dialogShown ends true if any permission is permanently denied (its flag gets
                // set), or if a permission's group flag was still unset (recordDenial sets it and
                // returns true). It stays false only when every permission is requestable and
                // already flagged, or belongs to no group.
                for (String permission : permissions) {

                    if (!ActivityCompat.isPermanentlyDenied(activity, new String[] {permission})) {
                        List<String> contactsPerms = Arrays.asList(CONTACTS_PERMISSIONS);
                        List<String> messagesPerms = Arrays.asList(SMS_PERMISSIONS);
                        List<String> storagePerms = Arrays.asList(STORAGE_PERMISSIONS);
                        List<String> phonePerms = Arrays.asList(PHONE_PERMISSIONS);
                        if (contactsPerms.contains(permission)) {
                            if (!isDenialRecorded(activity, "checked_contacts_deny")) {
                               dialogShown = recordDenial(activity, permission);
                            }
                        } else if (messagesPerms.contains(permission)) {
                            if (!isDenialRecorded(activity, "checked_messages_deny")) {
                                dialogShown = recordDenial(activity, permission);
                            }
                        } else if (storagePerms.contains(permission)) {
                            if (!isDenialRecorded(activity, "checked_storage_deny")) {
                               dialogShown = recordDenial(activity, permission);
                            }
                        } else if (phonePerms.contains(permission)) {
                            if (!isDenialRecorded(activity, "checked_phone_deny")) {
                               dialogShown = recordDenial(activity, permission);
                            }
                        } else if (permission != null && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (!isDenialRecorded(activity, "checked_location_deny")) {
                                dialogShown = recordDenial(activity, permission);
                            }
                        } else if (permission != null && permission.equals(Manifest.permission.CAMERA)) {
                            if (!isDenialRecorded(activity, "checked_camera_deny")) {
                                dialogShown = recordDenial(activity, permission);
                            }
                        }
                    } else {
                        recordDenial(activity, permission);
                        dialogShown = true;
                    }
                }
               // Example: submitRequest has just set checked_contacts_deny for READ_CONTACTS, so
               // the loop finds the flag set, dialogShown stays false, and this branch runs. It
               // queues the system prompt as message 5, starts the explanation dialog for the
               // first permission's group, and returns without the activityCompat call.
               if (!dialogShown) {
                   String[] permissionsRequested = request.getPermissions();
                   int count = permissionsRequested.length;
                   int[] results = new int[count];
                   for (int i = 0; i < count; i++) {
                       results[i] = ContextCompat.checkSelfPermission(activity, permissionsRequested[i]);
                   }
                   // The activity rides in obj; the handler reads the code and permissions back
                   // from this bundle under the same keys.
                   Message msg = handler.obtainMessage(5, activity);
                   Bundle data = new Bundle();
                   data.putInt("com.bridato.syncdrive.android.permission.extra.REQUEST_CODE",
                           request.getRequestCode());
                   data.putStringArray("com.bridato.syncdrive.android.permission.extra.PERMISSIONS",
                           permissionsRequested);
                   data.putIntArray("com.bridato.syncdrive.android.permission.extra.GRANT_RESULTS",
                           results);
                   msg.setData(data);
                   msg.sendToTarget();
                   int dialogRequestCode = DIALOG_REQUEST_CODE;
                   // Only the first permission picks the dialog texts, so the request must hold at
                   // least one permission.
                   String permission = permissionsRequested[0];
                   List<String> contactsPerms = Arrays.asList(CONTACTS_PERMISSIONS);
                   List<String> messagesPerms = Arrays.asList(SMS_PERMISSIONS);
                   List<String> storagePerms = Arrays.asList(STORAGE_PERMISSIONS);
                   List<String> phonePerms = Arrays.asList(PHONE_PERMISSIONS);
                   if (contactsPerms.contains(permission)) {
                       showPermissionDialog(activity, context.getString(R.string.v), context.getString(R.string.r), dialogRequestCode);
                   } else if (messagesPerms.contains(permission)) {
                       showPermissionDialog(activity, context.getString(R.string.w), context.getString(R.string.s), dialogRequestCode);
                   } else if (storagePerms.contains(permission)) {
                       showPermissionDialog(activity, context.getString(R.string.y), context.getString(R.string.u), dialogRequestCode);
                   } else if (phonePerms.contains(permission)) {
                        showPermissionDialog(activity, context.getString(R.string.x), context.getString(R.string.t), dialogRequestCode);

                   } else if (permission != null && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                       // no dialog for location
                   } else if (permission != null && permission.equals(Manifest.permission.CAMERA)) {
                       // no dialog for camera
                   }


                   return;
               }
           }
           // Reached when dialogs are off or when dialogShown is true.
           activityCompat.requestPermissions(activity, request.getPermissions(),
                   request.getRequestCode());

    }

    /**
     * Requests the secondary permissions still missing, with the fixed code 1, and returns false
     * when none are missing. Code 1 is below 100 and never matches a pending entry, so its answer
     * only produces the broadcast.
     */
    public final boolean requestDeferredPermissions(Activity activity,
                                                    IPermissionConstants permissionInterface)
    {
        boolean requestSent = false;
        String[] secondaryPermissions =
                permissionInterface.getSecondaryPermissions();
        List<String> permissionsList = new ArrayList<String>();
        for (String permission : secondaryPermissions)
        {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED)
            {
                permissionsList.add(permission);
            }
        }
        if (permissionsList.size() > 0)
        {
            activityCompat.requestPermissions(activity,
                    permissionsList.toArray(new String[permissionsList.size()]), 1);
            requestSent = true;
        }
        return requestSent;
    }

    /**
     * The local PERMISSIONS_CHANGE broadcast goes out for every code, matched or not. Only a code
     * held in pendingOperations gets a result message, and the handler removes the entry when that
     * message runs.
     */
    public final void onRequestPermissionsResult(int requestCode,
                                                 int[] grantResults)
    {
        Intent intent = new Intent(
                "com.bridato.syncdrive.android.model.permission.PERMISSIONS_CHANGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        handler.sendEmptyMessage(4);
        if (pendingOperations.containsKey(requestCode))
        {
            // An empty grantResults array (the request was cancelled) counts as refused.
            postMessage(requestCode, allGranted(grantResults)
                    ? PackageManager.PERMISSION_GRANTED
                    : -1);
        }
    }

    /**
     * Returns false at the first entry that is not granted, and for an empty array.
     */
    private static boolean allGranted(int[] grantResults)
    {
        boolean result = false;
        if (grantResults.length == 0)
        {
            return result;
        }
        for (int result1 : grantResults)
        {
            if (result1 != PackageManager.PERMISSION_GRANTED)
            {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * Chooses what to ask for from the contacts and messages sync settings and the current grants,
     * then folds in storage when it is missing. Example: contacts sync on, messages off, contacts
     * and storage missing gives one code-8 request for READ_EXTERNAL_STORAGE,
     * WRITE_EXTERNAL_STORAGE, READ_CONTACTS and WRITE_CONTACTS, with no title or message. Returns
     * null when nothing applies.
     */
    public final PermissionRequest buildPermissionRequest(final Context context,
                                                          IPermissionConstants permissionInterface)
    {
        PermissionRequest request = null;
        final boolean contactsEnabled = prefHelper.isSyncEnabled("contacts.sync");
        final boolean messagesEnabled = prefHelper.isSyncEnabled("messages.sync");
        final boolean contactsHasPermission = hasAllPermissions(context, CONTACTS_PERMISSIONS);
        final boolean messagesHasPermission = hasAllPermissions(context, SMS_PERMISSIONS);

        prefHelper.isSyncEnabled("photos.sync");
        prefHelper.isSyncEnabled("music.sync");
        prefHelper.isSyncEnabled("document.sync");
        final boolean storageHasPermission = hasAllPermissions(context, STORAGE_PERMISSIONS);
        final List<String> permissoinToRequest = new ArrayList<String>();
        // With both syncs on, both missing gives a combined code-6 request for the tertiary
        // permissions, one missing gives that group's factory request, and both granted leaves
        // null.
        if (contactsEnabled && messagesEnabled)
        {
            if (!contactsHasPermission && !messagesHasPermission)
            {
                request = new PermissionRequest$Builder(6)
                        .addPermissions(permissionInterface.getTertiaryPermissions())
                        .setMessage(this.requestFactory.resources
                                .getString(R.string.p))
                        .setTitle(this.requestFactory.resources.getString(R.string.q))
                        .build();
            } else if (!contactsHasPermission)
            {
                request = this.requestFactory.createContactsRequest();
            } else if (!messagesHasPermission)
            {
                request = this.requestFactory.createMessagesRequest();
            }

        } else if (contactsEnabled && !contactsHasPermission && !messagesEnabled)
        {
            request = this.requestFactory.createContactsRequest();
        } else if (messagesEnabled && !messagesHasPermission && !contactsEnabled)
        {
            request = this.requestFactory.createMessagesRequest();
        }

        // Storage is added whatever the sync settings and comes first. Any earlier request's
        // title, message and code are dropped because createRequest builds a new request.
        if (!storageHasPermission)
        {
            permissoinToRequest.addAll(Arrays.asList(STORAGE_PERMISSIONS));
            if (request != null && request.getPermissions() != null)
            {
                String[] requestedPermissions = request.getPermissions();
                for (String requestedPermission : requestedPermissions)
                {
                    permissoinToRequest.add(requestedPermission);
                }
            }
            request = PermissionRequestFactory
                    .createRequest(permissoinToRequest.toArray(new String[permissoinToRequest.size()]));
        }
       return request;
    }

    /**
     * The four shortcuts below check against the injected context, not a caller's.
     */
    public final boolean hasContactsPermission()
    {
        return hasAllPermissions(this.context, CONTACTS_PERMISSIONS);
    }

    public final boolean hasStoragePermission()
    {
        return hasAllPermissions(this.context, STORAGE_PERMISSIONS);
    }

    public final boolean hasMessagesPermission()
    {
        return hasAllPermissions(this.context, SMS_PERMISSIONS);
    }

    public final boolean hasPhonePermission()
    {
        return hasAllPermissions(this.context, PHONE_PERMISSIONS);
    }

    public final IPermissionNotification getNotification()
    {
        return notification;
    }
}
