/*
 * Supplies fixed string settings to the LCC platform through getValue. The constructor builds
 * eleven entries once, taking the user agent from the Client. The key defaultServer is resolved
 * from ApiConfigManager on each call, and any other unknown key yields null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import com.bridato.lcc.platform.Configuration;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

public class DvConfiguration implements Configuration {

    private static final String TAG = "DvConfiguration";

    private final HashMap<String, String> keyValuePairs;
    private final ApiConfigManager mApiConfigManager;
    private final Log mLog;

    public DvConfiguration(ApiConfigManager apiConfigManager, Log log, Client client) {
        keyValuePairs = new HashMap<>();
        mApiConfigManager = apiConfigManager;
        mLog = log;

        keyValuePairs.put("useProxy", "false");
        keyValuePairs.put("acceptAnySslCert", "false");
        keyValuePairs.put("userAgent", client.getUserAgent());
        keyValuePairs.put("sendAuthorizationHeader", "true");
        keyValuePairs.put("authorizationHttpHeaderName", "Authorization");
        // Header template with a {token} placeholder; this class only stores it and never fills
        // the placeholder in.
        keyValuePairs.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        keyValuePairs.put("useCookieContentProvider", "false");
        keyValuePairs.put("useGZIP", "false");
        keyValuePairs.put("disableCookies", "true");
        keyValuePairs.put("useAutoRedirect", "false");
        keyValuePairs.put("logLevel", Integer.toString(4));
    }

    @Override
    public String getValue(String key) {

        String value = null;

        // Stored keys are checked first, and defaultServer is never stored, so it always falls
        // through to the live lookup below.
        if (keyValuePairs.containsKey(key)) {
            value = keyValuePairs.get(key);
        } else if (key.equals("defaultServer")) {
            // Read on every call rather than cached, so a changed DV address is picked up at once.
            // The address must be non-empty with a trailing slash to drop: "host/" becomes "host",
            // and an empty string makes substring(0, -1) throw StringIndexOutOfBoundsException.
            String dvAddr = mApiConfigManager.getDvAddr();
            //Must remove last slash character
            value = dvAddr.substring(0, dvAddr.length() - 1);
        }

        return value;
    }
}
