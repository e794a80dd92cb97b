/*
 * Concrete AtpHelper that picks the grant type and extra arguments for each login entry point and
 * funnels them all into the superclass's seven-argument doAuth. It also supplies the local SNC
 * configuration URL used when none is known, and offers no fallback login.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.minonia.cloudsdk.impl.authentication.atp.core.ATPOperationFactory;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.utils.cache.FileCacheManager;
import com.minonia.cloudsdk.utils.cache.ListCacheManager;
import com.minonia.util.Log;

public class DefaultAtpHelper extends AtpHelper {

	public DefaultAtpHelper(ApiConfigManager apiConfigManager,
			ApiConfigUpdater apiConfigUpdater, 
			Log log,
			ListCacheManager listCacheManager,
			FileCacheManager fileCacheManager, 
			ATPOperationFactory localAtpOperationFactory,
			ATPOperationFactory globalAtpOperationFactory,
			LcidChangeListener lcidChangeListener,
			DebugProperties debugProperties, 
			AuthenticationStorage authenticationStorage,
			MaintenanceMode mode) {

		// Passes the global factory before the local one, the reverse of this constructor's own
		// parameter order.
		super(apiConfigManager, apiConfigUpdater, log, listCacheManager, fileCacheManager, globalAtpOperationFactory, localAtpOperationFactory, lcidChangeListener, debugProperties, authenticationStorage, mode);
	}

	@Override
	protected String getDefaultLocalSncConfigurationUrl() {
		String defaultSncUrl = null;
		// Without the fallback flag the result is null; with it, the global SNC URL is returned.
		if (mApiConfigManager.isAtpMissingLocationUriFallbackEnabled()) {
			defaultSncUrl = mApiConfigManager.getGlobalSncUrl();
		}
		return defaultSncUrl;
	}

	@Override
	public boolean doSSOAuth(String token) throws CloudSDKException,
	AtpExceptions$AtpLoginFailedException, AtpExceptions$AtpLoginUnauthorizedException {
		final String userName = null;
		final String password = null;
		// Only the stored DV user uid is supplied, as the last user id; username, password and the
		// extra argument stay null, and the SSO token grant URI is used.
		String dvUserId = mAuthenticationStorage.getDvUserUid();
		final String lastDvUserId = dvUserId;
		return doAuth(lastDvUserId, userName, password, token, "http://purl.oclc.org/webdata/auth/sso_token", null, null);
	}

	@Override
	public boolean doAuth() throws CloudSDKException, AtpExceptions$AtpLoginFailedException, AtpExceptions$AtpLoginUnauthorizedException {
		final String userName = null;
		final String password = null;
		final String token = null;
		final String lastDvUserId = null;
		// Credential-less login: every identity argument is null, using the ccoe grant URI with
		// the literal option "enriched".
		return doAuth(lastDvUserId, userName, password, token, "http://purl.oclc.org/webdata/auth/ccoe", "enriched", null);
	}

	@Override
	public boolean doAuth(String userName, String password, String userUid) throws CloudSDKException, AtpExceptions$AtpLoginFailedException, AtpExceptions$AtpLoginUnauthorizedException {
		final String token = null;
		// The grant type comes from configuration rather than a fixed URI, and userUid goes in the
		// last argument.
		return this.doAuth(userName, password, null, token, mApiConfigManager.getGrantType(), null, userUid);
	}

	@Override
	public boolean doAuthFallback(Context context) {
		// not implemented
		return false;
	}

}
