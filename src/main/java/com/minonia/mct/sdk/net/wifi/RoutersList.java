package com.minonia.mct.sdk.net.wifi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The known store routers: their SSIDs and, for those the phone may join on its own, their
 * passwords. SSIDs are matched with or without the quotes Android puts around them.
 */
public class RoutersList {

    private final Map<String, String> passwords;

    /**
     * @param passwordsBySsid each router's SSID with its password; a null or empty password marks
     *            a router that is known but not joined automatically
     */
    public RoutersList(Map<String, String> passwordsBySsid) {
        Map<String, String> map = new HashMap<String, String>();
        if (passwordsBySsid != null) {
            for (Map.Entry<String, String> entry : passwordsBySsid.entrySet()) {
                if (entry.getKey() != null) {
                    map.put(unquote(entry.getKey()), entry.getValue());
                }
            }
        }
        this.passwords = Collections.unmodifiableMap(map);
    }

    private static String unquote(String ssid) {
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public final boolean isEmpty() {
        return passwords.isEmpty();
    }

    /**
     * @return true when ssid is one of the routers
     */
    public final boolean contains(String ssid) {
        return ssid != null && passwords.containsKey(unquote(ssid));
    }

    /**
     * @return true when ssid is a router whose password is known, so it can be joined
     *         automatically
     */
    public final boolean isAutoConnectRouter(String ssid) {
        String password = getPassword(ssid);
        return password != null && password.length() > 0;
    }

    /**
     * @return the router's password, or null for an unknown router
     */
    public final String getPassword(String ssid) {
        return ssid == null ? null : passwords.get(unquote(ssid));
    }
}
