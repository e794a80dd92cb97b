/*
 * Detects authentication failures in HTTP exchanges and records the access token that caused them
 * as expired in the shared AuthenticationStorage. The request/response path reads the token from
 * the Authorization header and the status from the response line. The LCCException path takes the
 * token as given and the status from the exception. Both feed one private check, in which -1 means
 * "no status" and nothing happens.
 */
package com.minonia.cloudsdk.utils.transport.http;

import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.minonia.cloudsdk.impl.authentication.atp.AuthenticationStorage;
import com.minonia.util.Log;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class HttpRequestHelper {
	
	private static final String LOG_TAG = "HttpRequestHelper";
	
	private final AuthenticationStorage mAuthenticationStorage;
	
	private final Log mLog;
	
	public HttpRequestHelper(Log log, AuthenticationStorage authenticationStorage) {
		mLog = log;
		mAuthenticationStorage = authenticationStorage;
	}
	
	/**
	 * This path always treats 403 like 401. A missing header, or one that does not match the
	 * pattern, gives a null token, so nothing is invalidated.
	 */
	public void checkForAuthenticationError(org.apache.http.HttpRequest request, HttpResponse response) {
		String accessToken = getAuthHeaderValue(request);
		int statusCode = getStatusCode(response);
		
		checkForAuthenticationError(parseAccessToken(accessToken), statusCode, true);
	}
	
	/**
	 * The token is used as passed, without pattern parsing.
	 */
	public void checkForAuthenticationError(LCCException e, String accessToken, boolean checkForbidden) {
		int statusCode = getStatusCode(e);
		
		checkForAuthenticationError(accessToken, statusCode, checkForbidden);
	}
	
	private void checkForAuthenticationError(String accessToken, int statusCode, boolean checkForbidden) {
		if(statusCode != -1) {
			// For example, 403 with checkForbidden false falls to the else branch and is only
			// logged.
			if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || (statusCode == HttpURLConnection.HTTP_FORBIDDEN && checkForbidden)) {
				mLog.d(LOG_TAG, "Authentication error, statusCode: %d", statusCode);
				
				// An error without a known token leaves the stored state unchanged.
				if(!TextUtils.isEmpty(accessToken)) {
					mLog.w(LOG_TAG, "Invalidating expired access_token");
					mAuthenticationStorage.addExpiredAccessToken(accessToken);
				}
			} else {
				mLog.d(LOG_TAG, "statusCode: %d, check for forbidden: %b", statusCode, checkForbidden);
			}
		}
	}
	
	private String parseAccessToken(String authHeaderValue) {
		String accessToken = null;
		
		if(!TextUtils.isEmpty(authHeaderValue)) {									
			// Capture group 1 of the first match is taken as the token.
			Matcher atMatcher = AuthenticationStorage.AUTHORIZATION_HEADER_NWB_VALUE_PATTERN.matcher(authHeaderValue);
			if(atMatcher.find()) {
				accessToken = atMatcher.group(1);
			}
		}
		
		return accessToken;
	}
	
	private int getStatusCode(HttpResponse response) {
		int statusCode = -1;
		if(response != null) {
			StatusLine statusLine = response.getStatusLine();
			if(statusLine != null) {
				statusCode = statusLine.getStatusCode();
			}
		}
		return statusCode;
	}
	
	private String getAuthHeaderValue(org.apache.http.HttpRequest request) {
		String authHeaderValue = null;
		
		if(request != null) {
			Header[] headers = request.getAllHeaders();
			for(Header header : headers) {
				// The name comparison is case-sensitive, and the first matching header wins.
				if("Authorization".equals(header.getName())) {
					authHeaderValue = header.getValue();
					break;
				}
			}
		}
		
		return authHeaderValue;
	}
	
	private int getStatusCode(LCCException e) {
		int statusCode = -1;
		if(e != null) {
			statusCode = e.getStatusCode();
		}
		return statusCode;
	}
}
