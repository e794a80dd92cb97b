/*
 * Models one Wi-Fi network for a list view, built from a scan result or from a saved
 * WifiConfiguration. It tracks security type, signal level, saved network id and connection state.
 * Scan merges (updateFromScan) and connection changes (updateConnection) mutate that state. Each
 * change reruns refreshSummary, which derives the summary text, authFailed and connectError.
 * compareTo orders points for display, and the view helpers turn the same level into an icon, a
 * percentage and a colour.
 */
package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.mct.sdk.Base;
import com.minonia.mct.sdk.R;
import com.minonia.util.Log;

import java.lang.reflect.Field;

// Security values: 0 = none, 1 = WEP, 2 = PSK, 3 = EAP.
public class AccessPoint extends Base implements Comparable {

    /**
     * Kept without surrounding quotes by the config constructor; the scan constructor stores the
     * scan SSID as given.
     */
    private String ssid;
    String bssid;
    private int security;
    /**
     * Refined only for PSK networks, from scan capability strings; a point built from a saved
     * config keeps UNKNOWN until a matching scan arrives.
     */
    PskType pskType = PskType.UNKNOWN;
    /**
     * -1 marks a network with no saved configuration; compareTo, updateConnection and the connect
     * code all test for it.
     */
    private int networkId;
    /**
     * Raw RSSI in dBm from a scan or the live connection; Integer.MAX_VALUE is the out-of-range
     * marker tested by isInRange, getSignalLevel, applyIcon and refreshSummary.
     */
    private int level;
    private WifiConfiguration config;
    ScanResult scanResult;
    /**
     * Non-null only while updateConnection sees this network as the current one, which puts it
     * first in compareTo.
     */
    private WifiInfo connectedInfo;
    private NetworkInfo.DetailedState detailedState;
    private final SharedPreferences prefs;
    private final boolean trackConnectError;
    String summary = "";
    boolean wpsAvailable = false;
    private boolean authFailed = false;
    /**
     * Empty string when the stored error SSID names this network, null otherwise; set by
     * refreshSummary.
     */
    private String connectError = null;
    protected boolean preferred = false;
    protected boolean autoConnect = false;

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException for anything other than an AccessPoint. The order is:
        // connected, then in range, then preferred, then configured (networkId != -1), then
        // stronger signal, then SSID ignoring case.
        AccessPoint that = (AccessPoint) obj;
        // Active one goes first.
        if (this.connectedInfo != null && that.connectedInfo == null) return -1;
        if (this.connectedInfo == null && that.connectedInfo != null) return 1;
        // Reachable one goes before unreachable one.
        if (this.level != Integer.MAX_VALUE && that.level == Integer.MAX_VALUE) return -1;
        if (this.level == Integer.MAX_VALUE && that.level != Integer.MAX_VALUE) return 1;
        // Preferred one goes before non-preferred one.
        if (this.preferred && !that.preferred) return -1;
        if (!this.preferred && that.preferred) return 1;
        // Configured one goes before unconfigured one.
        if (this.networkId != -1 && that.networkId == -1) return -1;
        if (this.networkId == -1 && that.networkId != -1) return 1;
        // Otherwise, compare signal level.
        int diff = WifiManager.compareSignalLevel(that.level, this.level);
        if (diff != 0) {
            return diff;
        }
        // Lastly compare SSID.
        return this.ssid.compareToIgnoreCase(that.ssid);
    }

    /**
     * A point from a scan has no saved network (networkId -1) until one is assigned, and its
     * summary is built at once.
     */
    public AccessPoint(Context context, Log log, SharedPreferences prefs, boolean trackConnectError, ScanResult result) {
        super(context, log);
        this.prefs = prefs;
        this.trackConnectError = trackConnectError;
        ssid = result.SSID;
        bssid = result.BSSID;
        this.security = securityOf(result);
        // WPS is noted only for non-EAP networks, e.g. capabilities [WPA2-PSK-CCMP][WPS][ESS] give
        // security 2 and wpsAvailable true.
        this.wpsAvailable = this.security != 3 && result.capabilities.contains("WPS");
        if (this.security == 2) {
            this.pskType = parsePskType(result);
        }
        networkId = -1;
        this.level = result.level;
        this.scanResult = result;
        refreshSummary();
    }

    /**
     * A saved configuration carries no signal reading, so the point starts out of range.
     */
    public AccessPoint(Context context, Log log, SharedPreferences prefs, boolean trackConnectError, WifiConfiguration config) {
        super(context, log);
        this.prefs = prefs;
        this.trackConnectError = trackConnectError;
        String configSsid;
        if (config.SSID == null) {
            configSsid = "";
        } else {
            configSsid = config.SSID;
            int length = configSsid.length();
            // Strips one pair of enclosing quotes, so a stored "Home" becomes Home; a single quote
            // character of length 1 is kept.
            if (length > 1 && configSsid.charAt(0) == '"' && configSsid.charAt(length - 1) == '"') {
                configSsid = configSsid.substring(1, length - 1);
            }
        }
        ssid = configSsid;
        bssid = config.BSSID;
        // WPA_PSK takes precedence over EAP, and a key in WEP slot 0 means WEP only when neither
        // is set.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            security = 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            security = 3;
        } else {
            security = (config.wepKeys[0] != null) ? 1 : 0;
        }
        networkId = config.networkId;
        level = Integer.MAX_VALUE;
        this.config = config;
        refreshSummary();
    }

    public final WifiConfiguration getConfig() {
        return config;
    }

    public final void setConfig(WifiConfiguration config) {
        this.config = config;
    }

    public final int getSecurity() {
        return security;
    }

    public final String getSsid() {
        return ssid;
    }

    public final String getConnectError() {
        return connectError;
    }

    public final int getNetworkId() {
        return networkId;
    }

    public final void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public final boolean isAuthFailed() {
        return authFailed;
    }

    /**
     * Capabilities [WPA-PSK-TKIP][WPA2-PSK-CCMP] contain both tokens and give WPA_WPA2; WPA2-PSK
     * does not contain the text WPA-PSK, so it alone gives WPA2.
     */
    private PskType parsePskType(ScanResult result) {
        boolean wpa = result.capabilities.contains("WPA-PSK");
        boolean wpa2 = result.capabilities.contains("WPA2-PSK");
        if (wpa2 && wpa) {
            return PskType.WPA_WPA2;
        } else if (wpa2) {
            return PskType.WPA2;
        } else if (wpa) {
            return PskType.WPA;
        } else {
            return PskType.UNKNOWN;
        }
    }

    public final void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public final boolean isPreferred() {
        return this.preferred;
    }

    public final void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public final boolean isAutoConnect() {
        return this.autoConnect;
    }

    public final int getSecurityType() {
        return security;
    }

    /**
     * Open networks and unknown codes get an empty label; for PSK the label follows pskType, with
     * a generic PSK string for UNKNOWN.
     */
    public final String getSecurityLabel() {
        String title;
        switch (security) {
            case 0:
                title = "";
                break;

            case 1:
                title = context.getString(R.string.wifi_security_wep);
                break;

            case 2:
                switch (pskType) {
                    case WPA:
                        title = context.getString(R.string.wifi_security_wpa);
                        break;

                    case WPA2:
                        title = context.getString(R.string.wifi_security_wpa2);
                        break;

                    case WPA_WPA2:
                        title = context.getString(R.string.wifi_security_wpa_wpa2);
                        break;

                    case UNKNOWN:
                    default:
                        title = context.getString(R.string.wifi_security_psk_generic);
                        break;
                }
                break;

            case 3:
                title = context.getString(R.string.wifi_security_eap);
                break;

            default:
                title = "";
                break;
        }
        return title;
    }

    /**
     * Matches the connection only by networkId, so an unsaved point never matches. The adapter is
     * refreshed only when the point gains or loses the connection, not on each RSSI change.
     */
    public final void updateConnection(WifiInfo info, NetworkInfo.DetailedState state, BaseAdapter adapter) {
        boolean needNotifyDataSetChanged = false;
        if (info != null && networkId != -1 && networkId == info.getNetworkId()) {
            if (connectedInfo == null) needNotifyDataSetChanged = true;
            // The live RSSI replaces the scan level and also marks the point in range.
            level = info.getRssi();
            connectedInfo = info;
            detailedState = state;
            refreshSummary();
        } else if (connectedInfo != null) {
            connectedInfo = null;
            detailedState = null;
            refreshSummary();
            needNotifyDataSetChanged = true;
        }
        if (needNotifyDataSetChanged && adapter != null) adapter.notifyDataSetChanged();
    }

    public final String getSummary() {
        return summary;
    }

    /**
     * Reads the hidden disableReason field by reflection; with no config or on any reflection
     * error it returns 0, which refreshSummary shows as the generic disabled text.
     */
    public final int getDisableReason() {
        if (config != null) {
            try {
                Field field = WifiConfiguration.class.getDeclaredField("disableReason");
                field.setAccessible(true);
                return ((Integer) field.get(this.config)).intValue();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public final boolean hasDetailedState() {
        return detailedState != null;
    }

    public final boolean isInRange() {
        return level != Integer.MAX_VALUE;
    }

    /**
     * Runs after every state change so that authFailed, connectError and summary follow the latest
     * config, level and detailed state.
     */
    private void refreshSummary() {
        authFailed = false;
        if (trackConnectError && hasDetailedState()) {
            // Only points with a detailed state check the stored error SSID; both sides are
            // unquoted so quoted and bare forms of the same name match.
            final String ssid = unquote((this.prefs != null) ? prefs.getString("wifi_conn_error_ssid", "") : "");
            if (!TextUtils.isEmpty(ssid) && ssid.equals(unquote(this.ssid))) {
                connectError = "";
            } else {
                connectError = null;
            }
        } else {
            connectError = null;
        }
        // A disabled config takes precedence over range and connection state. Codes 1 and 2 give
        // the network-failure text and 3 sets authFailed. Code 0 and any other code end with the
        // generic text.
        if (config != null && config.status == WifiConfiguration.Status.DISABLED) {
            try {
                switch (getDisableReason()) {
                    // unknown reason
                    case 0:
                        summary = context.getString(R.string.wifi_disabled_generic);
                        return;

                    // DNS or DHCP failure
                    case 1:
                    case 2:
                        summary = context.getString(R.string.wifi_disabled_network_failure);
                        return;

                    // authentication failure
                    case 3:
                        authFailed = true;
                        summary = context.getString(R.string.wifi_disabled_password_failure);
                        return;

                    default:
                        break;
                }
            } catch (Exception e) {
            }
            summary = context.getString(R.string.wifi_disabled_generic);
        } else if (level == Integer.MAX_VALUE) {
            summary = context.getString(R.string.wifi_not_in_range);
        } else if (hasDetailedState()) {
            // Status texts are indexed by the detailed state's ordinal
            String[] formats = context.getResources().getStringArray(R.array.wifi_status);
            // An ordinal past the end of the array or an empty entry yields an empty summary.
            int index = detailedState.ordinal();
            summary = (index < formats.length && formats[index].length() != 0)
                    ? String.format(formats[index], new Object[]{null}) : "";
        } else {
            // Builds a list such as remembered, secured with label, WPS available; first-item or
            // second-item strings are picked by whether anything precedes them.
            StringBuilder summary = new StringBuilder();
            if (config != null) summary.append(context.getString(R.string.wifi_remembered));
            if (security != 0) {
                String label = getSecurityLabel();
                summary.append((summary.length() == 0) ? String.format(context.getString(R.string.wifi_secured_first_item), label) : String.format(context.getString(R.string.wifi_secured_second_item), label));
            }
            // WPS is mentioned only for unsaved points.
            if (config == null && wpsAvailable) {
                if (summary.length() == 0) {
                    summary.append(context.getString(R.string.wifi_wps_available_first_item));
                } else {
                    summary.append(context.getString(R.string.wifi_wps_available_second_item));
                }
            }
            this.summary = summary.toString();
        }
    }

    /**
     * Requires more than two characters, so a value made of just two quote characters is returned
     * as it is.
     */
    private static String unquote(final String ssid) {
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
            return ssid.substring(1, ssid.length() - 1);
        } else {
            return ssid;
        }
    }

    public static String quote(final String s) {
        return "\"" + s + "\"";
    }

    /**
     * WEP is tested first, then PSK, then EAP; capabilities with none of these count as open.
     */
    private static int securityOf(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return 1;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Merges a scan only when the SSID matches exactly and the security type agrees; otherwise
     * returns false and changes nothing.
     */
    public final boolean updateFromScan(ScanResult result, BaseAdapter adapter) {
        if (this.ssid.equals(result.SSID) && this.security == securityOf(result)) {
            // Only a stronger reading replaces the level: -80 then -60 becomes -60, while -60 then
            // -80 stays -60. The adapter is told only when the 0–3 bucket changes.
            if (WifiManager.compareSignalLevel(result.level, this.level) > 0) {
                int origLevel = getSignalLevel();
                this.level = result.level;
                if (getSignalLevel() != origLevel && adapter != null) adapter.notifyDataSetChanged();
            }
            // This flag only comes from scans, is not easily saved in config
            if (this.security == 2) {
                this.pskType = parsePskType(result);
            }
            refreshSummary();
            return true;
        } else {
            return false;
        }
    }

    public final int getSignalLevel() {
        if (this.level == Integer.MAX_VALUE) {
            return -1;
        }
        // Maps RSSI to a bucket from 0 to 3.
        return WifiManager.calculateSignalLevel(this.level, 4);
    }

    /**
     * Out-of-range points get no icon; others get the open or lock drawable with the image level
     * set to the 0–3 bucket.
     */
    public final void applyIcon(ImageView iv) {
        if (this.level == Integer.MAX_VALUE) {
            iv.setImageDrawable(null);
        } else {
            int resId = (this.security == 0) ? R.drawable.wifi_signal_open : R.drawable.wifi_signal_lock;
            iv.setImageResource(resId);
            iv.setImageLevel(getSignalLevel());
        }
    }

    public final void showSignalStrength(TextView tv) {
        int signalStrength = 0;
        // Linear between -100 dBm (0%) and -55 dBm (100%). For example, -70 gives 100*30/45 =
        // 66.67, truncated to 66. Readings of -100 or lower, and out-of-range points, stay 0.
        if (this.level != Integer.MAX_VALUE && this.level > -100) {
            if (this.level >= -55) {
                signalStrength = 100;
            } else {
                signalStrength = (int) (100.0f * (this.level + 100) / 45.0f);
            }

        }

        tv.setVisibility(View.VISIBLE);
        tv.setText(signalStrength + "%");
        // Bucket 0 is red, 1 orange, 2 and 3 green; bucket -1 hides the text set above.
        switch (getSignalLevel()) {
            case -1:
                tv.setVisibility(View.GONE);
                break;

            case 0:
                tv.setTextColor(Color.RED);
                break;

            case 1:
                tv.setTextColor(0xffff8800);
                break;

            default:
                tv.setTextColor(Color.GREEN);
                break;
        }
        tv.setPadding(0, 0, tv.getLineHeight(), 0);
    }

    /**
     * Only for open networks; a secured type throws IllegalStateException. An existing config is
     * kept, and a missing one is created with the quoted SSID and no key management.
     */
    public final void prepareConfig() {
        if (this.security != 0) {
            throw new IllegalStateException();
        }
        if (config == null) {
            // Non-saved, open network
            config = new WifiConfiguration();
            config.SSID = quote(ssid);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }
}
