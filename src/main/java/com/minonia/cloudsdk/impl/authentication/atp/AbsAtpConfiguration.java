/*
 * Supplies string settings to the platform's Configuration lookup for ATP requests. The
 * constructor fills a map with fixed settings once. getValue answers from that map first. It then
 * works out the server address, service id and application identifier on each call, and returns
 * null for any other key. Subclasses supply only the address, through getAtpAddr.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.platform.Configuration;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

/**
 * The abstract implementation of the {@link Configuration} interface used for ATP requests.
 * 
 */
public abstract class AbsAtpConfiguration implements Configuration {

    /**
     * Filled only in the constructor. Because getValue checks this map first, a key put here would
     * win over the computed keys handled below.
     */
    private final HashMap<String, String> keyValuePairs = new HashMap<String, String>();

    protected final ApiConfigManager mApiConfigManager;

    /**
     * Instantiates a new atp configuration.
     * 
     */
    public AbsAtpConfiguration(ApiConfigManager apiConfigManager, Log log, Client client) {
        mApiConfigManager = apiConfigManager;

        keyValuePairs.put("useJSON", "true");

        keyValuePairs.put("useProxy", "false");

        keyValuePairs.put("acceptAnySslCert", "false");

        keyValuePairs.put("userAgent", client.getUserAgent());

        keyValuePairs.put("sendAuthorizationHeader", "false");

        keyValuePairs.put("useCookieContentProvider", "false");

        keyValuePairs.put("useGZIP", "false");

        keyValuePairs.put("disableCookies", "true");

        // Every map value is a String, so the level is stored as the text "4".
        keyValuePairs.put("logLevel", Integer.toString(4));
    }

    /**
     * Gets the atp address.
     * 
     * @return the atp address
     */
    abstract protected String getAtpAddr();

    @Override
    public String getValue(String key) {
        String result;

        if (keyValuePairs.containsKey(key)) {
            result = keyValuePairs.get(key);
        } else if (key.equals("defaultServer")) {
            // getAtpAddr is read on every call, so a changed address takes effect without
            // rebuilding this object; it must not return null, since endsWith is called on it.
            String atpAddr = getAtpAddr();
            // drop the trailing slash of the address; the request path is joined on with one
            result = atpAddr.endsWith("/") ? atpAddr.substring(0, atpAddr.length() - 1) : atpAddr;
        } else if (key.equals("service")) {
            result = mApiConfigManager.getServiceId();
        } else if (key.equals("applicationIdentifier")) {
            result = mApiConfigManager.getApplicationIdentifier();
        } else {
            // An unknown key gives null and a line on standard error, not an exception, so callers
            // must handle null.
            result = null;
            System.err.println("Missing ATP config - getStringValue(" + key + ")");
        }
        return result;
    }

}
