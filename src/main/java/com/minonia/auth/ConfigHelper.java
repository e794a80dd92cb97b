package com.minonia.auth;

public interface ConfigHelper {
	
	void reset();

	boolean isEnabled();

	String getPlatform();

	boolean isSecure();

	/** True when the configuration needed to fetch a token is missing or unusable. */
	boolean isConfigurationInvalid();

	/** The key of the stored session that a token can be refreshed with; empty when there is none. */
	String getSessionKey();

	/** Told when the access token was refreshed, so that values derived from it are renewed. */
	void onTokenRefreshed();

}
