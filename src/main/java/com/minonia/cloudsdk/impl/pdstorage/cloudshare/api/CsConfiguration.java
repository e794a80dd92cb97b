/*
 * Answers platform configuration lookups for the cloud share layer. A fixed map of string
 * settings, filled once in the constructor, answers most keys. The key "defaultServer" is instead
 * built on every call from the ApiConfigManager's address minus its final character, and any other
 * key yields null.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

import com.bridato.lcc.platform.Configuration;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

public class CsConfiguration implements Configuration {

    private static final String TAG = "CsConfiguration";

    private final HashMap<String, String> keyValuePairs = new HashMap<String, String>();
    private final Log mLog;
    private final ApiConfigManager mApiConfigManager;

    public CsConfiguration(Log log, ApiConfigManager apiConfigManager, Client client) {
        mLog = log;
        mApiConfigManager = apiConfigManager;

        keyValuePairs.put("useProxy", "false"); // informs whether a proxy is used or not
        keyValuePairs.put("acceptAnySslCert", "false");
        keyValuePairs.put("userAgent", client.getUserAgent());
        keyValuePairs.put("sendAuthorizationHeader", "true");
        keyValuePairs.put("authorizationHttpHeaderName", "Authorization");
        // A template: the {token} placeholder is left unfilled here.
        keyValuePairs.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        keyValuePairs.put("useCookieContentProvider", "false");
        keyValuePairs.put("useGZIP", "false");
        keyValuePairs.put("disableCookies", "true");
        keyValuePairs.put("useAutoRedirect", "false");

        // Stored as the text "4" because the map holds only strings.
        keyValuePairs.put("logLevel", Integer.toString(4));
    }

    @Override
    public String getValue(String key) {
        String value = null;

        // The pre-initialized hashmap should be returned for most of the key
        // values.
        if (keyValuePairs.containsKey(key)) {
            // Map keys are checked first, so a "defaultServer" entry put in the map would shadow
            // the computed address.
            value = keyValuePairs.get(key);
        } else {
            // If it's not a pre-defined key, we handle it differently

            if (key.equals("defaultServer")) {
                value = mApiConfigManager.getCsAddr();
                // For example "a/b/" becomes "a/b"; an empty address makes substring throw, and a
                // null one fails on length().
                value = value.substring(0, value.length() - 1); // eliminating the last character
            }

        }
        return value;
    }

}
