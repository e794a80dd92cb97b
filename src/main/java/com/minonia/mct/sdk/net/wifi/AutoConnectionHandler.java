/*
 * Turns an AccessPoint into a WifiConfiguration, using a password looked up in RoutersList, then
 * saves and connects it through WifiManager. It tries hidden save and connect methods by
 * reflection before falling back to the public add, enable and reconnect calls. It can also switch
 * mobile data through a hidden ConnectivityManager method. A flag in the AutoConnectionPref
 * preferences records that data was turned off here, and data is turned back on only when that
 * flag is set. buildConfig has to run before connectToPoint, which reads the config attached to
 * the access point.
 */
package com.minonia.mct.sdk.net.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.minonia.mct.sdk.Base;
import com.minonia.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AutoConnectionHandler extends Base {

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivity;
    private final RoutersList routers;

    public AutoConnectionHandler(final Context ctx, final Log log, final RoutersList routers, final WifiManager wm, final ConnectivityManager cm) {
        super (ctx, log);
        this.routers = routers;
        this.wifiManager = wm;
        this.connectivity = cm;
    }

    /**
     * Reuses the point's config or attaches a new one, so the point and the caller share one
     * object; returns null for an unknown security code.
     */
    public final WifiConfiguration buildConfig(AccessPoint ap) {
        final String password = this.routers.getPassword(ap.getSsid());
        WifiConfiguration config = null;
        if (ap.getConfig() != null) {
            config = ap.getConfig();
        } else {
            config = new WifiConfiguration();
            ap.setConfig(config);
        }
        if (!TextUtils.isEmpty(ap.getSsid())) {
            config.SSID = AccessPoint.quote(ap.getSsid());
            config.networkId = ap.getNetworkId();
        }
        switch (ap.getSecurity()) {
            // open
            case 0:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            // WEP
            case 1:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (!TextUtils.isEmpty(password)) {
                    int length = password.length();
                    // Hex keys of 10, 26 or 58 digits are stored raw; anything else, such as a
                    // 5-character password, is quoted as an ASCII key.
                    if ((length == 10 || length == 26 || length == 58) &&
                            password.matches("[0-9A-Fa-f]*")) {
                        config.wepKeys[0] = password;
                    } else {
                        config.wepKeys[0] = '"' + password + '"';
                    }
                }
                break;

            // PSK
            case 2:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (!TextUtils.isEmpty(password)) {
                    // Exactly 64 hex digits is stored as a raw key; any other password is quoted
                    // as a passphrase.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        config.preSharedKey = password;
                    } else {
                        config.preSharedKey = '"' + password + '"';
                    }
                }
                break;

            // EAP
            case 3:
                // EAP settings are left untouched here.
                break;

            default:
                config = null;
                break;
        }
        return config;
    }

    /**
     * Disconnects first, then saves and connects. The result is true whenever the hidden connect
     * call succeeds; only the fallback reports what reconnect returns.
     */
    public final boolean connectToPoint(AccessPoint ap) {
        boolean connected = true;
        wifiManager.disconnect();

        try {
            // Save runs before connect so the network exists when connect is called; the listener
            // argument is passed as null.
            Method saveCallback = WifiManager.class.getDeclaredMethod("save", WifiConfiguration.class, Class.forName("android.net.wifi.WifiManager$ActionListener"));
            saveCallback.setAccessible(true);
            saveCallback.invoke(wifiManager, ap.getConfig(), null);
        } catch (Exception ex) {
            // This fallback writes the id into both the config and the access point, whose own
            // networkId the connect fallback below checks.
            if (ap.getConfig().networkId == -1) {
                ap.getConfig().networkId = wifiManager.addNetwork(ap.getConfig());
                ap.setNetworkId(ap.getConfig().networkId);
                wifiManager.saveConfiguration();
            }
        }

        try {
            Method connectCallback = WifiManager.class.getDeclaredMethod("connect", WifiConfiguration.class, Class.forName("android.net.wifi.WifiManager$ActionListener"));
            connectCallback.setAccessible(true);
            connectCallback.invoke(wifiManager, ap.getConfig(), null);
        } catch (Exception ex) {
            // Fall back to the public API when the hidden connect method is unavailable
            if (ap.getNetworkId() == -1) {
                ap.setNetworkId(wifiManager.addNetwork(ap.getConfig()));
                wifiManager.saveConfiguration();
            }
            // Passing true also disables the other saved networks, so reconnect targets this one.
            wifiManager.enableNetwork(ap.getNetworkId(), true);
            connected = wifiManager.reconnect();
        }

        return connected;
    }

    /**
     * Returns true only when mobile data was on and this call turned it off. Enabling acts only
     * when the stored flag says data was turned off here, and then clears the flag.
     */
    public final boolean setMobileData(boolean enabled) {
        boolean status = false;

        try {
            Method setMobileData = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setMobileData.setAccessible(true);
            if (enabled) {
                if (isMobileDataDisabled(context)) {
                    setMobileData.invoke(connectivity, true);
                    setMobileDataDisabled(context, false);
                }
            } else {
                Method getMobileData = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                getMobileData.setAccessible(true);
                if ((Boolean) getMobileData.invoke(connectivity)) {
                    setMobileData.invoke(connectivity, false);
                    setMobileDataDisabled(context, true);
                    status = true;
                }
            }
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        }
        return status;
    }

    /**
     * Compares each stored SSID with excludeSSID exactly; buildConfig stores SSIDs quoted, so the
     * excluded name is matched in quoted form. Configs without an SSID are skipped.
     */
    public final void disableOthers(String excludeSSID) {
        List<WifiConfiguration> configurations = this.wifiManager.getConfiguredNetworks();
        if (configurations != null && !configurations.isEmpty()) {
            for (WifiConfiguration configuration : configurations) {
                if (configuration.SSID != null) {
                    if (!configuration.SSID.equals(excludeSSID)) {
                        this.wifiManager.disableNetwork(configuration.networkId);
                    }
                }
            }
        }
    }

    public static boolean isMobileDataDisabled(Context ctx) {
        boolean isDataDisabled = false;
        if (ctx != null) {
            final SharedPreferences prefs = ctx.getSharedPreferences("AutoConnectionPref", Context.MODE_PRIVATE);
            // Stored as the string true or false; a missing value and a null context both read as
            // false.
            isDataDisabled = Boolean.valueOf(prefs.getString("mct_disabled_data", "false"));
        }
        return isDataDisabled;
    }

    public static void setMobileDataDisabled(Context ctx, boolean isDataDisabled) {
        if (ctx != null) {
            final SharedPreferences prefs = ctx.getSharedPreferences("AutoConnectionPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("mct_disabled_data", String.valueOf(isDataDisabled));
            // commit writes synchronously, so the flag is stored before setMobileData returns.
            edit.commit();
        }
    }


}
