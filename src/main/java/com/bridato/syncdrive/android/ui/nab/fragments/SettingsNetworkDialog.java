/*
 * Chooses whether sync runs on Wi-Fi only or on any network. onCreateView checks a radio button
 * from the is.wifi.on setting, and onOk writes the checked choice back, passes it to the sync
 * manager and notifies the host's settings fragment.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.minonia.syncdrive.android.nab.NabManager;

import javax.inject.Inject;

public class SettingsNetworkDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {

    /**
     * Read in onOk to find the checked option.
     */
    RadioGroup group;
    @Inject
    BaseActivityUtils mBaseActivityUtils;
    @Inject
    NabManager mNabManager;

    public SettingsNetworkDialog() {
    }

    public SettingsNetworkDialog(String title) {
        super(title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.settings_network, container, false);
        
        if (mBaseActivityUtils.shouldShowTitle()) {
            result.findViewById(R.id.network_title).setVisibility(View.VISIBLE);
        }
        
        group = (RadioGroup) result.findViewById(R.id.network_options);
        // Only a stored 1 checks Wi-Fi only; a missing setting, 0 or any other number checks any
        // network.
        Integer vWifiSetting = Settings$SettingsTable.getIntSetting(mActivity.getContentResolver(),
                "is.wifi.on");
        ((RadioButton) group.findViewById((vWifiSetting != null && vWifiSetting.intValue() == 1)
                ? R.id.network_wifi_only : R.id.network_any))
                .setChecked(true);
        
        if (!getShowsDialog()) {
            result.findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
            result.findViewById(android.R.id.button1)
                    .setOnClickListener(this);
            result.findViewById(android.R.id.button2)
                    .setOnClickListener(this);
        }

        return result;
    }

    @Override
    public void onOk() {
        // With neither button checked, the values carry only the name and the sync manager is
        // still told Wi-Fi only.
        boolean wifiOnly = true;

        ContentValues values = new ContentValues();
        values.put("name", "is.wifi.on");
        int chked = group.getCheckedRadioButtonId();
        if (chked == R.id.network_wifi_only) {
            values.put("value", 1);
            wifiOnly = true;
        } else if (chked == R.id.network_any) {
            values.put("value", 0);
            wifiOnly = false;
        } else {
            wifiOnly = true;
        }
        Settings$SettingsTable.updateSettingByName(mActivity.getContentResolver(),
                "is.wifi.on", values);
        mNabManager.getNabSyncManager().setOnlyWifi(wifiOnly, null);
        // The host fragment is notified in both forms; only the dialog form is dismissed.
        mActivity.getSettingsFragment().onNetworkSettingUpdated();
        if (getShowsDialog())
            dismiss();
    }

}
