/*
 * Exposes the app's configuration through the auth and thumbnail SDK interfaces, reading and
 * writing nearly every value through the injected ApiConfigManager. Only isSecure,
 * getMaxRetryCount and onTokenRefreshed add logic of their own. The one piece of state kept here
 * is the user id from the last token refresh. onTokenRefreshed compares against it to notify the
 * LCID listener when the signed-in user changes.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.text.TextUtils;

import com.minonia.auth.ConfigHelper;
import com.minonia.cloudsdk.impl.authentication.atp.LcidChangeListener;
import com.minonia.cloudsdk.utils.cache.FileCacheManager;
import com.minonia.cloudsdk.utils.cache.ListCacheManager;
import com.minonia.thumbnails.ThumbnailConfigHelper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApiConfigHelper implements ConfigHelper, ThumbnailConfigHelper {

    protected final Log log;

    protected final ApiConfigUpdater apiConfigUpdater;

    protected final ApiConfigManager apiConfigManager;

    /**
     * This may be null; onTokenRefreshed checks for null before calling it.
     */
    private final LcidChangeListener lcidChangeListener;

    /**
     * The user id seen at the last token refresh.
     */
    private String lastUserUid;

    @Inject
    public ApiConfigHelper(Log log, LcidChangeListener lcidChangeListener, ApiConfigUpdater apiConfigUpdater,
            ListCacheManager listCacheManager, FileCacheManager fileCacheManager,
            ApiConfigManager apiConfigManager) {
        this.log = log;
        this.apiConfigUpdater = apiConfigUpdater;
        this.apiConfigManager = apiConfigManager;
        this.lcidChangeListener = lcidChangeListener;
    }

    /**
     * Drops the stored access token before a new one is fetched, so a failed fetch leaves none.
     */
    @Override
    public final void reset() {
        apiConfigManager.clearUserToken();
    }

    /**
     * Authentication is possible once the configuration names the sign-in (ATP) service.
     */
    @Override
    public final boolean isEnabled() {
        return !TextUtils.isEmpty(apiConfigManager.getAtpUrl());
    }

    @Override
    public final String getPlatform() {
        return apiConfigManager.getClientPlatform();
    }

    /**
     * True when the vault is reached over https.
     */
    @Override
    public final boolean isSecure() {
        String baseUrl = apiConfigManager.getBaseUrl();
        return baseUrl != null && baseUrl.toLowerCase(java.util.Locale.US).startsWith("https://");
    }

    @Override
    public final boolean isConfigurationInvalid() {
        // This is the inverse of isClientEnabled, so a client that is not enabled marks the
        // configuration invalid.
        return !apiConfigManager.isClientEnabled();
    }

    /**
     * The key a new access token is fetched with; empty before sign-in.
     */
    @Override
    public final String getSessionKey() {
        return apiConfigManager.getSessionKey();
    }

    /**
     * After a refresh the signed-in user may be another one; the LCID listener hears of it.
     */
    @Override
    public final void onTokenRefreshed() {
        String userUid = apiConfigManager.getUserUid();
        // Nothing fires on the first refresh (lastUserUid is null) or when either id is null. For
        // example, ids "a" then "b" notify the listener, while "a" then "a" do not.
        if (lastUserUid != null && userUid != null && !lastUserUid.equals(userUid) && lcidChangeListener != null) {
            lcidChangeListener.lcidChanged();
        }
        // The id is stored even when it is null. After a null id, the next non-null id is treated
        // like a first refresh and fires nothing.
        lastUserUid = userUid;
    }

    @Override
    public final String getOpCo() {
        return apiConfigManager.getOpCo();
    }

    @Override
    public final boolean isCarrierEnabled() {
        return apiConfigManager.isCarrierEnabled();
    }

    @Override
    public final boolean isClientEnabled() {
        return apiConfigManager.isClientEnabled();
    }

    @Override
    public final int getMaxRetryCount() {
        // Returns the larger of the two configured counts, e.g. 3 and 5 give 5.
        return Math.max(apiConfigManager.getRetryCount(), apiConfigManager.getAlternateRetryCount());
    }

    @Override
    public final boolean isFeatureEnabled() {
        return apiConfigManager.isFeatureEnabled();
    }

    @Override
    public final int getTimeout() {
        return apiConfigManager.getTimeout();
    }

    @Override
    public final void setTimeout(int timeout) {
        // This writes through to the manager, so later getTimeout calls return the new value.
        apiConfigManager.setTimeout(timeout);
    }

    @Override
    public final int getCacheSize() {
        return apiConfigManager.getCacheSize();
    }

    @Override
    public final int getPageSize() {
        return apiConfigManager.getPageSize();
    }

    @Override
    public final String getConfigVersion() {
        return apiConfigManager.getConfigVersion();
    }

    @Override
    public final int getThumbnailSize() {
        return apiConfigManager.getThumbnailSize();
    }

    @Override
    public final int getThumbnailQuality() {
        return apiConfigManager.getThumbnailQuality();
    }

    @Override
    public final String getThumbnailPath() {
        // Returns the manager's thumbnail config path, not the getThumbnailPath getter that
        // PathsConfigHelper uses.
        return apiConfigManager.getThumbnailConfigPath();
    }

    @Override
    public final void clearConfig() {
        // Clears the manager's whole stored config, whereas reset drops only the user token.
        apiConfigManager.clearConfig();
    }
}
