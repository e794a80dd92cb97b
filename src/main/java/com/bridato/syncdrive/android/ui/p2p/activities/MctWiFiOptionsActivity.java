package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

/**
 * Wi-Fi options of the new phone: both phones must be on the same Wi-Fi network. It shows the
 * current network, opens the system Wi-Fi settings to change it, and its next button goes on with
 * the intent passed as "next_button_intent" (or back to the previous screen without one).
 */
public class MctWiFiOptionsActivity extends ContentTransferBaseActivity {

    private TextView currentNetworkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_wifi_options);
        setActionBarTitleFromResource(R.string.mct_wifi_options_title);
        currentNetworkText = (TextView) findViewById(R.id.mct_wifi_current_network);
        findViewById(R.id.mct_wifi_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        findViewById(R.id.mct_wifi_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = getIntent().getParcelableExtra("next_button_intent");
                if (next != null) {
                    startActivity(next);
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String ssid = getCurrentWifiSsid();
        currentNetworkText.setText(TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid)
                ? getString(R.string.mct_wifi_not_connected) : getString(R.string.mct_wifi_connected_to, ssid));
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_WiFiOptions";
    }
}
