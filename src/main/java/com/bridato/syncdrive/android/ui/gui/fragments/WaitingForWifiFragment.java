package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

/**
 * A banner on the home screen that shows while the backup waits for a Wi-Fi connection (the
 * "waiting_for_wifi" preference, set by the sync when it defers to Wi-Fi); it follows the
 * preference while the fragment is on screen.
 */
public class WaitingForWifiFragment extends AbstractBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    static final String WAITING_FOR_WIFI = "waiting_for_wifi";

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    private TextView bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bannerView = new TextView(inflater.getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        bannerView.setPadding(padding, padding, padding, padding);
        bannerView.setText(R.string.waiting_for_wifi_message);
        return bannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPreferencesEndPoint.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPreferencesEndPoint.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (WAITING_FOR_WIFI.equals(key)) {
            updateBanner();
        }
    }

    void updateBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(mPreferencesEndPoint.getBoolean(WAITING_FOR_WIFI, false) ? View.VISIBLE : View.GONE);
        }
    }
}
