package com.minonia.mct.sdk.transfer.dv;

import android.os.Environment;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;

import java.io.File;
import java.net.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the cloud storage used by a content transfer: the vault address (from the CloudSDK
 * configuration), the folder downloads go to, listing limits, and the credentials CloudAuthHelper
 * last fetched.
 */
public class DvConfiguration {

    private static final String AUTH_VERSION = "1.0";
    private static final int PAGE_SIZE = 100;
    private static final int MAX_ITEMS_IN_GET_FOLDER = 10000;

    private final String baseUrl;
    private final Proxy proxy;
    private final File downloadDirectory;
    private final Map<String, String> headers;
    private final AuthenticationCallback authenticationCallback;

    private volatile AuthenticationInfo authenticationInfo;

    /**
     * Reads the vault address from the running CloudSDK; credentials come from its signed-in
     * account.
     */
    public DvConfiguration() {
        this(readDvAddress(), null, new File(Environment.getExternalStorageDirectory(), "Mobile Content Transfer"),
                new CloudSdkAuthenticationCallback());
    }

    public DvConfiguration(String baseUrl, Proxy proxy, File downloadDirectory, AuthenticationCallback authenticationCallback) {
        // The vault address ends with "/" while the request paths start with one.
        this.baseUrl = baseUrl != null && baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.proxy = proxy;
        this.downloadDirectory = downloadDirectory;
        this.authenticationCallback = authenticationCallback;
        Map<String, String> map = new HashMap<String, String>();
        map.put("X-Client-Platform", "HANDSET");
        this.headers = Collections.unmodifiableMap(map);
    }

    private static String readDvAddress() {
        CloudSDK sdk = CloudSDK.getInstance();
        if (sdk == null) {
            throw new IllegalStateException("CloudSDK is not created");
        }
        return ((CloudSDKConfigurationManager) sdk.getConfigurationManager()).getApiConfigManager().getDvAddr();
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return the proxy of the requests, or null for a direct connection
     */
    public final Proxy getProxy() {
        return proxy;
    }

    /**
     * @return the folder downloaded files are written under (their remote path is kept)
     */
    public final File getDownloadDirectory() {
        return downloadDirectory;
    }

    /**
     * @return headers every request carries, besides Authorization
     */
    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final int getPageSize() {
        return PAGE_SIZE;
    }

    public final int getMaxItemsInGetFolder() {
        return MAX_ITEMS_IN_GET_FOLDER;
    }

    public final AuthenticationCallback getAuthenticationCallback() {
        return authenticationCallback;
    }

    /**
     * Stores the credentials the next requests use.
     */
    public final void setAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        this.authenticationInfo = authenticationInfo;
    }

    /**
     * @return the Authorization header value, or "" before any credentials were fetched
     */
    public final String getAuthorization() {
        AuthenticationInfo info = authenticationInfo;
        return info == null ? "" : "NWB token=\"" + info.getAccessToken() + "\" authVersion=\"" + AUTH_VERSION + "\"";
    }

    public final String getUserUid() {
        AuthenticationInfo info = authenticationInfo;
        return info == null ? null : info.getUserUid();
    }

    public final String getRepository() {
        AuthenticationInfo info = authenticationInfo;
        return info == null ? null : info.getRepository();
    }
}
