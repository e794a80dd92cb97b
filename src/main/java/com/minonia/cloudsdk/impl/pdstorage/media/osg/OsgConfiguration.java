/*
 * Answers configuration lookups for the LCC platform. Fixed values set once in the constructor are
 * checked first. Next come defaultServer and bufferSize, which are read from ApiConfigManager on
 * every call. Any other key gives null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.platform.Configuration;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

public class OsgConfiguration implements Configuration {
	
	private static final String TAG = "OsgConfiguration";
	final private ApiConfigManager mApiConfigManager;
	final private Log mLog;
	/**
	 * Every value is a string, and booleans are stored as "true" or "false".
	 */
	final private HashMap<String, String> keyValuePairs = new HashMap<String, String>();
	
	public OsgConfiguration(final ApiConfigManager apiConfigManager, final Log log, final Client client) {
		mApiConfigManager = apiConfigManager;
		mLog = log;
		
		// 1. add constants
		keyValuePairs.put("useProxy", "false");
		keyValuePairs.put("acceptAnySslCert", "false");
		keyValuePairs.put("userAgent", client.getUserAgent());
		
		// add the authorization header
		keyValuePairs.put("sendAuthorizationHeader", "true");
		keyValuePairs.put("authorizationHttpHeaderName", "Authorization");
		// The value is stored with its {token} placeholder unfilled.
		keyValuePairs.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
		
		keyValuePairs.put("useCookieContentProvider", "false");
		
		keyValuePairs.put("useGZIP", "false");
		keyValuePairs.put("disableCookies", "true");
		keyValuePairs.put("useAutoRedirect", "false");
		
		keyValuePairs.put("logLevel", Integer.toString(4));
	}
	
	@Override
	public String getValue(String key) {
		String result;
		// The map is checked first, so a constant stored under defaultServer or bufferSize would
		// win over the computed value.
		if (keyValuePairs.containsKey(key))
		{
			result = keyValuePairs.get(key);
		} else if (key.equals("defaultServer")) {
			// The address must not be empty; its last character is always dropped, so "a/" becomes
			// "a".
			final String osgAddr = mApiConfigManager.getOsgAddr();
			// remove the trailing slash
			result= osgAddr.substring(0, osgAddr.length() - 1); 
		} else if (key.equals("bufferSize")) {
			result = String.valueOf(mApiConfigManager.getOsgBufferSize());
		} else {
			result = null;
		}
		
		return result;
	}
}
