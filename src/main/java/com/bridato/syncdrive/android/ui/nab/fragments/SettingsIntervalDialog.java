/*
 * Builds one radio button per entry of the interval arrays and checks the one matching the stored
 * sync.interval.seconds. On OK it writes the chosen value back to the settings provider, pushes
 * the sync settings through NabManager and tells the settings fragment to refresh. In a dialog the
 * base class's OK calls onOk; when embedded, the layout's button bar is shown and wired to the
 * base onClick.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Edits "sync.interval.seconds", how often the backup runs by itself: one of the choices of the
 * settings_interval_values array (0 = only when started by hand).
 */
public class SettingsIntervalDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {

    static final String TAG = "SettingsIntervalDialog";

    RadioGroup group;
    /**
     * Kept from onCreateView so onOk can turn the checked button id back into a value.
     */
    String[] values;
    @Inject
    BaseActivityUtils mBaseActivityUtils;
    @Inject
    NabManager mNabManager;
    @Inject
    Log mLog;

    /**
     * A public no-argument constructor, which the framework uses to re-create the fragment.
     */
    public SettingsIntervalDialog() {
    }

    public SettingsIntervalDialog(String title) {
        super(title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.settings_interval, container, false);
        if (mBaseActivityUtils.shouldShowTitle()) {
            result.findViewById(R.id.interval_title).setVisibility(View.VISIBLE);
        }
        group = (RadioGroup) result.findViewById(R.id.interval_options);
        values = getResources().getStringArray(R.array.settings_interval_values);
        String[] labels = getResources().getStringArray(R.array.settings_interval_labels);
        Integer current = Settings$SettingsTable.getIntSetting(mActivity.getContentResolver(), "sync.interval.seconds");
        for (int i = 0; i < values.length; i++) {
            RadioButton button = new RadioButton(mActivity);
            // Ids start at 1 because RadioGroup reports -1 for no choice; onOk maps id 3 back to
            // values[2].
            button.setId(i + 1);
            button.setText(labels[i]);
            group.addView(button);
            // With no stored value the first choice is checked; a stored value that matches no
            // choice leaves all of them unchecked.
            if (current != null ? values[i].equals(String.valueOf(current)) : i == 0) {
                button.setChecked(true);
            }
        }
        if (!getShowsDialog()) {
            result.findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
            result.findViewById(android.R.id.button1).setOnClickListener(this);
            result.findViewById(android.R.id.button2).setOnClickListener(this);
        }
        return result;
    }

    @Override
    public void onOk() {
        int checked = group.getCheckedRadioButtonId();
        // With nothing checked, nothing is saved, but a dialog still closes.
        if (checked >= 1 && checked <= values.length) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", "sync.interval.seconds");
            contentValues.put("value", Integer.parseInt(values[checked - 1]));
            Settings$SettingsTable.updateSettingByName(mActivity.getContentResolver(), "sync.interval.seconds",
                    contentValues);
            try {
                mNabManager.updateSyncSettings(false, null);
            } catch (NabException e) {
                // A failure is only logged; the provider already holds the new value.
                mLog.w(TAG, "sync settings not applied: ", e.getErrorCode());
            }
            // Lets the settings fragment show the new interval.
            mActivity.getSettingsFragment().onIntervalSettingUpdated();
        }
        // When embedded, the form stays on screen after saving.
        if (getShowsDialog()) {
            dismiss();
        }
    }
}
