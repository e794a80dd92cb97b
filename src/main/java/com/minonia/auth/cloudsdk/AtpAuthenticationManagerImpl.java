package com.minonia.auth.cloudsdk;

import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.auth.AuthenticationUIController;
import com.minonia.auth.ConfigHelper;
import com.minonia.auth.sng.SnsAuthToken;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.util.Log;

/*
 * Authentication manager which gets its access token from the CloudSDK (ATP) authentication manager
 * and keeps the token details in an authentication storage.
 */
public class AtpAuthenticationManagerImpl implements AuthenticationManager, AuthenticationStorage.IStorageListener {
	
	private static final Object LOCK = new Object();
	
	private final AuthenticationListener listener;
	
	private final AuthenticationUIController uiController;
	final ConfigHelper configHelper;

	final AuthenticationStorage storage;

	final Log log;
	
	final IAuthenticationManager authManager;
	
	private volatile boolean cancelled = false;
	
	private final boolean canRetry;
	
	/*
	 * Creates a new cloud authentication instance
	 * 
	 * @param log log wrapper
	 * @param configuration configuration helper
	 * @param listener the listener to the result of authentication
	 * @param storage instance of a storage which keeps authentication information
	 * @param uiController the controller which is able to launch authentication UI screen
	 * @param canRetry true if a missing token may be refreshed through the CloudSDK authentication manager
	 */
	public AtpAuthenticationManagerImpl(Log log, ConfigHelper configuration, AuthenticationListener listener, AuthenticationStorage storage,
			AuthenticationUIController uiController, boolean canRetry) {
		super();
		this.log = log;
		this.configHelper = configuration;
		this.listener = listener;
		this.storage = storage;
		this.storage.setStorageListener(this);
		this.uiController = uiController;
		this.canRetry = canRetry;
		// CloudSDK.createInstance must have run first, since getInstance returns null until then.
		authManager  = CloudSDK.getInstance().getAuthenticationManager();
	}

	@Override
	public final SnsAuthToken getAuthToken() {
		return getAuthToken(false, false, false);
	}

	private static boolean isNullOrEmpty(String value) {
		return (value == null || value.length() == 0);
	}
	
	@Override
	public final SnsAuthToken getAuthToken(boolean force, boolean silent, boolean allow_cancel)  {
		// get the token; a silent fetch does not fall back to the login UI
		return fetchToken(force, !silent, allow_cancel, true);
	}
	
	private SnsAuthToken fetchToken(boolean force, boolean fallBackToLogin, boolean enableCancellation, boolean notifyResult) {
		
		// A cancel() made before this call is forgotten here; only one made while the fetch runs
		// takes effect.
		cancelled = false;
		SnsAuthToken snsToken = null;
		
		// get configuration
		boolean isValidConfig = !configHelper.isConfigurationInvalid();
		
		// now, if they are valid, let's see if we have a token and token details
		if (isValidConfig) {
			// LOCK is static, so fetches and renewals of every instance in the process run one at
			// a time. renewTokenIfNeeded calls in here while already holding it, which works
			// because Java monitors are reentrant.
			synchronized (LOCK) {
				
				// first, read the remember me setting
				boolean rememberMe = storage.getRememberMe();
				
				// fetch information from the storage
				String token   = storage.getToken();
				boolean hasUserId  = !(isNullOrEmpty(storage.getDeviceId()));
				boolean hasToken   = !(isNullOrEmpty(token));
				boolean usedToken = hasToken ? storage.containsRecentToken(token) : false;
				boolean hasSessionKey   = !(isNullOrEmpty(configHelper.getSessionKey()));

				// no token is returned while the remember me setting is set
				if (!rememberMe) {
					// A token that renewAuthenticationToken marked as recent forces a refresh just
					// like a missing token, user id or session key.
					if (force || 
							!hasSessionKey ||
							!hasUserId || 
							!hasToken ||
							usedToken) {
						
						// The stored token is cleared before refreshing so that a failed refresh
						// leaves no stale token behind.
						configHelper.reset();

						// discard any existing tokens
						storage.setToken("");

						boolean isCancelled = isCancelled();

						boolean hasCanceledWhileWaitingToRenewToken = isCancelled;
						if (hasSessionKey && !isCancelled && canRetry) {
							
							// At most two refresh attempts are made. The loop breaks once a
							// token was obtained; the second pass counts as a retry.
							for (int i = 0; i < 2; i++) {
								
								final boolean isRetry = i == 1;
								// Thread.interrupted() clears the interrupt flag, so a
								// cancellation seen once is kept in this accumulated flag rather
								// than being looked up again.
								hasCanceledWhileWaitingToRenewToken |= isCancelled();
								
								final boolean disableCancellation = hasCanceledWhileWaitingToRenewToken;
								try {
									final Object waitLock = new Object();
									// Set with the notify: the callback may come before the wait starts.
									final boolean[] answered = new boolean[1];
									authManager.refreshAccessToken(new IAuthenticationManager.IRefreshTokenCallback() {
										
										@Override
										public void onError(AuthenticationException e) {
											handleAuthError(e, isRetry, fallBackToLogin, disableCancellation);
											synchronized (waitLock) {
												answered[0] = true;
												waitLock.notify();
											}
										}
										
										@Override
										public void onSuccess(String token) {
											storage.setDeviceId(authManager.getAuthenticationInfo().getUserid());
											storage.setToken(token);
											configHelper.onTokenRefreshed();
											synchronized (waitLock) {
												answered[0] = true;
												waitLock.notify();
											}
										}
									});
									synchronized (waitLock) {
										try {
											while (!answered[0]) {
												waitLock.wait();
											}
										} catch (InterruptedException e) {
											// keep the interrupt as a cancellation and stop refreshing
											hasCanceledWhileWaitingToRenewToken = true;
											Thread.currentThread().interrupt();
											break;
										}
									}
									// Success is judged by the access token the CloudSDK manager
									// now holds, not by which callback ran.
									if (!isNullOrEmpty(getAccessToken())) {
										snsToken = new SnsAuthToken(getAccessToken());
										break;
									}
								} catch (AuthenticationException e) {
									handleAuthError(e, isRetry, fallBackToLogin, disableCancellation);
								}
							}
						}
						
						hasCanceledWhileWaitingToRenewToken |= isCancelled();
						
						// still no valid token and not cancelled: ask the user for credentials
						if (fallBackToLogin && isNullOrEmpty(getAccessToken()) && !hasCanceledWhileWaitingToRenewToken) {
							uiController.showLogin(enableCancellation);
						}
						
					}
					else {
						boolean isCancelled = isCancelled();
						if (!isCancelled) {
							snsToken = new SnsAuthToken(token);
						}
					}
				}
				
				// notify about result even when the token could not be retrieved
				if (!isNullOrEmpty(getAccessToken())) {
					listener.onAuthenticated();
				}
				else {
					listener.onAuthenticationFailed(true);
				}
			}
		}
		
		// Null when the configuration is invalid (no listener call then), remember me is set, the
		// fetch was cancelled or no access token was obtained.
		return snsToken;
	}
	
	private void handleAuthError(AuthenticationException e, boolean isRetry, boolean fallBackToLogin, boolean disableCancellation) {
		switch (e.getCode()) {
			case INVALID_PARAMETER: {
				e.printStackTrace();
				return;
			}
			case OPERATION_UNAUTHORIZED: {
				e.printStackTrace();
				return;
			}
			case OPERATION_FAILED: {
				e.printStackTrace();
				boolean isCancelled = isCancelled() | disableCancellation;
				
				// Only a failure on the second attempt, when not cancelled and with login fallback
				// enabled, reaches the UI.
				if (!isCancelled && isRetry && fallBackToLogin) {
					uiController.onTokenRenewalFailed();
				}
				return;
			}
			default:
				return;
		}
	}
	
	private boolean isCancelled() {
		return Thread.interrupted() || cancelled;
	}
	
	@Override
	public final boolean renewTokenIfNeeded() {
		synchronized (LOCK) {
			try {
				boolean isTokenNull = (storage.getToken() == null || storage.getToken().length() == 0);
				boolean isDeviceIdNull = (storage.getDeviceId() == null || storage.getDeviceId().length() == 0);
				boolean isSessionKeyNull = (storage.getSessionKey() == null || storage.getSessionKey().length() == 0);
				
				// renew a invalid token
				if (isTokenNull || isDeviceIdNull || (canRetry && isSessionKeyNull)) {
					getAuthToken(false, true, false);
					
					// True means a fetch was attempted, not that it produced a token.
					return true;
				}
			} catch (Exception e) {
				try {
					getAuthToken(false, true, false);
					return  true;
				} catch (Exception e1) {
					// the retry failed as well, report that no token was renewed
				}
			}
			return false;
		}
	}
	
	@Override
	public final String getAccessToken() {
		String token = "";
		// Empty rather than null when there is no authentication or access info.
		if (authManager.getAuthenticationInfo() != null) {
			if (authManager.getAuthenticationInfo().getAccessInfo("1") != null)
				token = authManager.getAuthenticationInfo().getAccessInfo("1").getAccessToken();			
		}
		return token;
	}
	
	@Override
	public final String getDeviceId() {
		return storage.getDeviceId();
	}

	@Override
	public final void cancel() {
		cancelled = true;
	}
	
	@Override
	public final void onLoginStatusChanged(boolean isLoggedIn) {
		if(!isLoggedIn && authManager != null) {
			try {
				authManager.logout(null);
			} catch (AuthenticationException csdke) {
				csdke.printStackTrace();
			}
		}
	}

	@Override
	public final String renewAuthenticationToken() {
		// Marking the current token as recent makes fetchToken treat it as used and refresh it.
		if(!isNullOrEmpty(storage.getToken())) {
			// mark the current token as used so that a new one gets fetched
			storage.addRecentToken(storage.getToken());
		}
		
		// get the new token
		try {
			getAuthToken(false, true, false);
		} catch (AuthModelException e) {
			// fall back to whatever token is stored
		}
		
		// get the auth token we stored previously in local storage
		return storage.getToken();	
	}
	
}
