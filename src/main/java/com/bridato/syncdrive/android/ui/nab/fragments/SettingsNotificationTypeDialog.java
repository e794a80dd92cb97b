/*
 * Reads which of three radio buttons to check from two SharedPreferences files, each keyed by the
 * signed-in device id. On OK it writes the choice back and redraws the settings list so its
 * notification row matches. The dialog and embedded modes follow the base class: OK and Cancel in
 * the alert, or the layout's button bar wired to onClick when embedded.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.minonia.auth.AuthenticationStorage;

import javax.inject.Inject;

/**
 * Chooses how the push notifications of new shares and albums are shown, per signed-in user: not
 * at all ("PushNotificationPrefs", notification+id false), one each ("NotificationTypePrefs",
 * notification_type_normal+id true) or grouped in one (false).
 */
public class SettingsNotificationTypeDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {

    /**
     * Built in onCreateView; onOk reads its checked id.
     */
    RadioGroup group;
    @Inject
    BaseActivityUtils mBaseActivityUtils;
    @Inject
    AuthenticationStorage mAuthenticationStorage;

    /**
     * Needed for the framework to re-create the fragment.
     */
    public SettingsNotificationTypeDialog() {
    }

    public SettingsNotificationTypeDialog(String title) {
        super(title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.settings_notification_type, container, false);
        if (mBaseActivityUtils.shouldShowTitle()) {
            result.findViewById(R.id.notification_type_title).setVisibility(View.VISIBLE);
        }
        group = (RadioGroup) result.findViewById(R.id.notification_type_options);
        // Keys are the setting name plus this device id, the same keys SettingsAdapter reads for
        // row 7.
        String deviceId = mAuthenticationStorage.getStoredDeviceId();
        int checked;
        // Missing keys count as true: with nothing stored, notifications are on and of the normal
        // type.
        if (!pushPreferences().getBoolean("notification" + deviceId, true)) {
            checked = R.id.notification_type_off;
        } else if (typePreferences().getBoolean("notification_type_normal" + deviceId, true)) {
            checked = R.id.notification_type_normal;
        } else {
            checked = R.id.notification_type_grouped;
        }
        ((RadioButton) group.findViewById(checked)).setChecked(true);
        if (!getShowsDialog()) {
            result.findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
            result.findViewById(android.R.id.button1).setOnClickListener(this);
            result.findViewById(android.R.id.button2).setOnClickListener(this);
        }
        return result;
    }

    private SharedPreferences pushPreferences() {
        return mActivity.getSharedPreferences("PushNotificationPrefs", Context.MODE_PRIVATE);
    }

    private SharedPreferences typePreferences() {
        return mActivity.getSharedPreferences("NotificationTypePrefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onOk() {
        String deviceId = mAuthenticationStorage.getStoredDeviceId();
        int checked = group.getCheckedRadioButtonId();
        // Off stores false; normal and grouped both store true.
        pushPreferences().edit().putBoolean("notification" + deviceId, checked != R.id.notification_type_off).apply();
        // When off is chosen, the stored type is left as it was.
        if (checked != R.id.notification_type_off) {
            typePreferences().edit()
                    .putBoolean("notification_type_normal" + deviceId, checked == R.id.notification_type_normal).apply();
        }
        SettingsFragment settingsFragment = mActivity.getSettingsFragment();
        // The fragment or its adapter may not exist yet, and in that case the redraw is skipped.
        if (settingsFragment != null && settingsFragment.settingsAdapter != null) {
            settingsFragment.settingsAdapter.notifyDataSetChanged();
        }
        // When embedded, the form stays on screen.
        if (getShowsDialog()) {
            dismiss();
        }
    }
}
