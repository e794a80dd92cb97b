package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns an error or job code (a ModelException code such as "err_filenotfound", or a restore code
 * such as "cant_restore_download_in_progress") into a warning screen. Known codes have their own
 * text; any other code shows the general error text followed by the code.
 */
@Singleton
public class WarningFactory {

    private static final Map<String, Integer> MESSAGES = new HashMap<String, Integer>();

    static {
        MESSAGES.put("err_io", R.string.err_io);
        MESSAGES.put("err_filenotfound", R.string.err_filenotfound);
        MESSAGES.put("err_illegalargument", R.string.err_illegalargument);
        MESSAGES.put("err_generic", R.string.err_generic);
        MESSAGES.put("err_cannot_login", R.string.err_cannot_login);
        MESSAGES.put("err_auth", R.string.err_auth);
        MESSAGES.put("err_conn", R.string.err_conn);
        MESSAGES.put("err_xml", R.string.err_xml);
        MESSAGES.put("err_url", R.string.err_url);
        MESSAGES.put("err_http_code", R.string.err_http_code);
        MESSAGES.put("err_uploading_in_progress", R.string.err_uploading_in_progress);
        MESSAGES.put("err_no_tmp_space_on_device", R.string.err_no_tmp_space_on_device);
        MESSAGES.put("err_no_space_on_device", R.string.err_no_space_on_device);
        MESSAGES.put("err_card_not_inserted", R.string.err_card_not_inserted);
        MESSAGES.put("err_sdcard_unmounted", R.string.err_sdcard_unmounted);
        MESSAGES.put("err_file_could_not_be_uploaded", R.string.err_file_could_not_be_uploaded);
        MESSAGES.put("err_file_could_not_be_uploaded_need_to_log_in",
                R.string.err_file_could_not_be_uploaded_need_to_log_in);
        MESSAGES.put("err_backup_on_mobile", R.string.err_backup_on_mobile);
        MESSAGES.put("err_backup_aborted", R.string.err_backup_aborted);
        MESSAGES.put("err_cancel_queue", R.string.err_cancel_queue);
        MESSAGES.put("err_permissions_virus", R.string.err_permissions_virus);
        MESSAGES.put("err_client_configuration_missing", R.string.err_client_configuration_missing);
        MESSAGES.put("cant_restore_restore_in_progress", R.string.cant_restore_restore_in_progress);
        MESSAGES.put("cant_restore_download_in_progress", R.string.cant_restore_download_in_progress);
    }

    @Inject
    public WarningFactory() {
    }

    /**
     * An intent for the warning screen that explains code; the caller starts it.
     */
    public Intent createWarningIntent(Context context, String code) {
        Intent intent = new Intent(context, WarningActivity.class);
        intent.putExtra("TITLE", R.string.warning_title);
        Integer message = code == null ? null : MESSAGES.get(code);
        if (message != null) {
            intent.putExtra("BODY", message.intValue());
        } else {
            intent.putExtra("BODY_FULL", context.getString(R.string.warning_unknown_error, String.valueOf(code)));
        }
        intent.putExtra("code", code);
        return intent;
    }

    /**
     * Opens the warning screen for code over the activity.
     */
    public void showWarning(Activity activity, String code) {
        if (activity == null) {
            return;
        }
        activity.startActivity(createWarningIntent(activity, code));
    }

    /**
     * Opens the warning screen for code from a context that is not an activity.
     */
    public void startWarning(Context context, String code) {
        Intent intent = createWarningIntent(context, code);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the warning screen with a message text of its own.
     */
    public void showError(Context context, String message) {
        Intent intent = new Intent(context, WarningActivity.class);
        intent.putExtra("TITLE", R.string.warning_title);
        intent.putExtra("BODY_FULL", message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
