package com.bridato.syncdrive.android.model.osg;

import com.bridato.lcc.platform.Configuration;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Answers library configuration lookups: the fixed table first, then two values read from
 * ApiConfigManager on every call, otherwise null.
 */
@Singleton
public class OsgConfiguration implements Configuration {

	private final HashMap<String, String> settings;
	private final ApiConfigManager apiConfigManager;
	private final Log log;

	@Inject
	public OsgConfiguration(final ApiConfigManager apiConfigManager, final Log log, final Client client) {
		this.apiConfigManager = apiConfigManager;
		this.log = log;

		// Create a table with the fixed settings
		settings = new HashMap<String, String>();
		settings.put("useProxy", "false");  // Turn on/off proxy
		settings.put("acceptAnySslCert", "false"); // SSL related setup
		settings.put("userAgent", client.getUserAgent()); // The user agent
		settings.put("sendAuthorizationHeader", "true"); // Authentication Token
		settings.put("authorizationHttpHeaderName", "Authorization");  // HTTP header name
		// The {token} placeholder is stored verbatim, and this class does no substitution.
		settings.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\""); // Authentication Token
		settings.put("useCookieContentProvider", "false");  // Content provider
		settings.put("useGZIP", "false");  // GZIP content
		settings.put("disableCookies", "true");  // Use of cookies
		settings.put("logLevel", Integer.toString(4));  // The log level used by the library

	}

	@Override
	public String getValue(final String key) {
		// Check if the key is in the static table
		if (settings.containsKey(key)) {
			// The fixed table wins, so "defaultServer" and "bufferSize" must stay out of it or
			// their live lookups are never reached.
			return settings.get(key);
		}

		// Remove the trailing "/" of the default server
		if (key.equals("defaultServer")) {
			String defaultServer = apiConfigManager.getDefaultServerUrl();
			// Example: "x/y/" becomes "x/y"; a URL without the slash is kept as it is.
			if (defaultServer != null && defaultServer.endsWith("/")) {
				defaultServer = defaultServer.substring(0, defaultServer.length() - 1);
			}
			return defaultServer;
		}

		if (key.equals("bufferSize")) {
			return String.valueOf(apiConfigManager.getBufferSize());
		}

		// Any key not handled above yields null.
		return null;
	}
}
