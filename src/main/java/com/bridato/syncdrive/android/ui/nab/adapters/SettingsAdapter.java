/*
 * Binds each settings row to a list item view, reusing recycled views, and fills the row's
 * subtitle from wherever its setting lives: the settings content provider, two SharedPreferences
 * files keyed by device id, the preferences end point or the data class array. Values are read
 * fresh on every bind, so after any change a notifyDataSetChanged call is what makes the list show
 * it. The Wi-Fi and roaming check boxes write their setting at once, pass it on to the sync layer
 * through NabManager and then redraw the list. Clicks on the clear button go to the listener the
 * caller passes in.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the backup settings list. Each row shows its title and the current value of its
 * setting: the data classes backed up (0), the network (1), the backup interval (2), the e-mail
 * address (3), the notification type (7), the offline content size with its clear button (9). Rows
 * 6 (back up on Wi-Fi only) and 8 (pause backup while roaming) are switched in the row itself.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsRow> {

    static final String TAG = "SettingsAdapter";

    /** Preference of the roaming pause (row 8). */
    public static final String PAUSE_ON_ROAMING = "settings_pause_sync_backup_upon_roaming";

    /**
     * Used to inflate rows, read strings and resources, and reach the content resolver and
     * SharedPreferences.
     */
    private final Context context;
    private final Log log;
    /**
     * Layout of every row; the same id also goes to the ArrayAdapter super constructor.
     */
    private final int layoutId;
    private final AuthenticationStorage authenticationStorage;
    /**
     * Holds the roaming pause flag that row 8 reads and writes.
     */
    private final PreferencesEndPoint preferencesEndPoint;
    private final NabManager nabManager;
    /**
     * Receives clicks of the clear offline content button; only row 9 shows that button, so the
     * listener does not need to know the row.
     */
    private final View.OnClickListener clickListener;
    /**
     * Not final because swapDataClass replaces it; null is read as no class selected.
     */
    private DataClass[] dataClasses;

    public SettingsAdapter(Context context, Log log, int layoutId, SettingsRow[] rows, DataClass[] dataClasses,
            AuthenticationStorage authenticationStorage, PreferencesEndPoint preferencesEndPoint,
            NabManager nabManager, View.OnClickListener clickListener) {
        super(context, layoutId, rows);
        this.context = context;
        this.log = log;
        this.layoutId = layoutId;
        this.dataClasses = dataClasses;
        this.authenticationStorage = authenticationStorage;
        this.preferencesEndPoint = preferencesEndPoint;
        this.nabManager = nabManager;
        this.clickListener = clickListener;
    }

    /**
     * The data classes whose selection row 0 shows.
     */
    public void swapDataClass(DataClass[] dataClasses) {
        // Only swaps the reference: row 0 shows the new selection on its next bind, so a caller
        // that wants it shown now also calls notifyDataSetChanged.
        this.dataClasses = dataClasses;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may come from any row, so every widget below has its text, visibility
        // and listener set again on each bind, in both branches.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        final SettingsRow row = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.settings_row_title);
        TextView subtitle = (TextView) view.findViewById(R.id.settings_row_subtitle);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.settings_row_checkbox);
        Button button = (Button) view.findViewById(R.id.clear_offline_content_button);

        title.setText(row.mTitle);
        String secondary = getSecondaryText(row);
        subtitle.setText(secondary);
        // A null or empty subtitle, such as an unset e-mail address, hides the line instead of
        // leaving a blank gap.
        subtitle.setVisibility(TextUtils.isEmpty(secondary) ? View.GONE : View.VISIBLE);
        view.setActivated(row.mSelected);
        view.setBackgroundResource(row.mSelected ? R.color.settings_row_selected : android.R.color.transparent);

        // Clears any checked-change listener on the recycled box so the setChecked below cannot
        // reach it; the toggle is handled by the click listener, which fires on user taps only.
        checkBox.setOnCheckedChangeListener(null);
        if (row.mId == 6 || row.mId == 8) {
            checkBox.setVisibility(View.VISIBLE);
            // Row 6 reads is.wifi.on from the settings provider; row 8 reads the flag in the
            // preferences end point.
            checkBox.setChecked(row.mId == 6 ? isWifiOnly() : preferencesEndPoint.getBoolean(PAUSE_ON_ROAMING));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled when onClick runs, so isChecked gives the new
                    // value.
                    boolean checked = ((CheckBox) v).isChecked();
                    if (row.mId == 6) {
                        setWifiOnly(checked);
                    } else {
                        setPauseOnRoaming(checked);
                    }
                    // Redraws all rows, so row 1's network subtitle, which reads the same
                    // is.wifi.on setting, follows the box.
                    notifyDataSetChanged();
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

        if (row.mId == 9) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(clickListener);
        } else {
            button.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Rows 0, 1, 2, 3 and 7 derive their subtitle from stored settings; any other id falls back to
     * the row's own mSecondaryTitle.
     */
    private String getSecondaryText(SettingsRow row) {
        switch (row.mId) {
            case 0:
                // Joins the titles of selected classes in array order: two selected classes titled
                // A and B give "A, B". When none is selected, or there is no array yet, the
                // nothing-backed-up text is shown.
                List<String> titles = new ArrayList<String>();
                if (dataClasses != null) {
                    for (DataClass dataClass : dataClasses) {
                        if (dataClass.selected) {
                            titles.add(dataClass.title);
                        }
                    }
                }
                return titles.isEmpty() ? context.getString(R.string.settings_nothing_backed_up)
                        : TextUtils.join(", ", titles);
            case 1:
                return context.getString(isWifiOnly() ? R.string.settings_network_wifi_only
                        : R.string.settings_network_any);
            case 2:
                // getIntSetting gives an Integer that may be null; intervalText turns null into
                // the manual text.
                return intervalText(Settings$SettingsTable.getIntSetting(context.getContentResolver(),
                        "sync.interval.seconds"));
            case 3:
                return Settings$SettingsTable.getStringSetting(context.getContentResolver(), "email.address");
            case 7:
                // Both preference keys end with the stored device id, the same keys
                // SettingsNotificationTypeDialog writes.
                String deviceId = authenticationStorage.getStoredDeviceId();
                SharedPreferences push = context.getSharedPreferences("PushNotificationPrefs", Context.MODE_PRIVATE);
                // A missing key counts as true, so with nothing stored, notifications are on and
                // of the normal type.
                if (!push.getBoolean("notification" + deviceId, true)) {
                    return context.getString(R.string.settings_notification_off);
                }
                SharedPreferences type = context.getSharedPreferences("NotificationTypePrefs", Context.MODE_PRIVATE);
                return context.getString(type.getBoolean("notification_type_normal" + deviceId, true)
                        ? R.string.settings_notification_normal : R.string.settings_notification_grouped);
            default:
                return row.mSecondaryTitle;
        }
    }

    /**
     * The text of a backup interval in seconds (one of the interval dialog's choices).
     */
    String intervalText(Integer seconds) {
        // Null, zero or negative means no automatic backup.
        if (seconds == null || seconds.intValue() <= 0) {
            return context.getString(R.string.settings_interval_manual);
        }
        String[] values = context.getResources().getStringArray(R.array.settings_interval_values);
        String[] labels = context.getResources().getStringArray(R.array.settings_interval_labels);
        // Looks the value up among the interval choices, matching it as decimal text; the loop
        // stops at the shorter of the two arrays, so a label is never read past its end.
        for (int i = 0; i < values.length && i < labels.length; i++) {
            if (String.valueOf(seconds).equals(values[i])) {
                return labels[i];
            }
        }
        // A value not among the choices is shown in whole hours by integer division: 7200 gives 2,
        // and 5400 gives 1.
        return context.getResources().getQuantityString(R.plurals.settings_interval_hours, seconds / 3600,
                seconds / 3600);
    }

    private boolean isWifiOnly() {
        Integer value = Settings$SettingsTable.getIntSetting(context.getContentResolver(), "is.wifi.on");
        // A missing setting, or any value other than 1, means any network.
        return value != null && value.intValue() == 1;
    }

    /**
     * Writes the provider row first, then hands the same flag to the sync manager.
     */
    private void setWifiOnly(boolean wifiOnly) {
        ContentValues values = new ContentValues();
        values.put("name", "is.wifi.on");
        values.put("value", wifiOnly ? 1 : 0);
        Settings$SettingsTable.updateSettingByName(context.getContentResolver(), "is.wifi.on", values);
        nabManager.getNabSyncManager().setOnlyWifi(wifiOnly, null);
    }

    private void setPauseOnRoaming(boolean pause) {
        // The flag the check box shows is stored in the preferences end point; the provider row
        // and the push of the sync settings follow.
        preferencesEndPoint.putBoolean(PAUSE_ON_ROAMING, pause);
        ContentValues values = new ContentValues();
        values.put("name", "is.roaming.allowed");
        values.put("value", pause ? 1 : 0);
        Settings$SettingsTable.updateSettingByName(context.getContentResolver(), "is.roaming.allowed", values);
        try {
            // A NabException is only logged by its error code; the stored flag and the provider
            // row keep the new value.
            nabManager.updateSyncSettings(false, null);
        } catch (NabException e) {
            log.w(TAG, "sync settings not applied: ", e.getErrorCode());
        }
    }
}
