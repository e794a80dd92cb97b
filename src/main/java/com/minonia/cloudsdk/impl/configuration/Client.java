/*
 * Holds the client details that are sent with HTTP requests: a fixed platform value, an identifier
 * built from the device's build fields, and a user agent set later. setPlatformHeaders adds each
 * value that is not empty as its own header on a Retrofit request.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import retrofit.RequestInterceptor;

public class Client {

	private final String mPlatform;
	private final String mIdentifier;
	private String mUserAgent;

	public static final String HEADER_CLIENT_IDENTIFIER = "X-Client-Identifier";
	
	public static final String HEADER_CLIENT_PLATFORM = "X-Client-Platform";
	public static final String HEADER_UA = "User-Agent";

	public Client(Resources resources) {
		mPlatform = "HANDSET";
		mIdentifier = generateClientIdentifier();
	}

	public String getPlatform() {
		return mPlatform;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	/**
	 * Builds "manufacturer/model", for example "Maker/X1". When the model field is empty it falls
	 * back to DEVICE, and when that is also empty to PRODUCT.
	 */
	private String generateClientIdentifier() {
		StringBuilder identifier = new StringBuilder();
		identifier.append(Build.MANUFACTURER).append("/");
		String model = Build.MODEL;
		if (TextUtils.isEmpty(model)) {
			model = Build.DEVICE;
			if (TextUtils.isEmpty(model)) {
				model = Build.PRODUCT;
			}
		}
		identifier.append(model);
		return identifier.toString();
	}

	public String getUserAgent() {
		// Null until setUserAgent is called, and in that case no user-agent header is added.
		return mUserAgent;
	}

	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	public void setPlatformHeaders(RequestInterceptor.RequestFacade requestFacade) {
		// A null facade is ignored. Each header is added only when its value is not empty, so a
		// request never carries an empty client header.
		if (requestFacade != null) {
			if (!TextUtils.isEmpty(getPlatform())) {
				requestFacade.addHeader(HEADER_CLIENT_PLATFORM, getPlatform());
			}
			if (!TextUtils.isEmpty(getIdentifier())) {
				requestFacade.addHeader(HEADER_CLIENT_IDENTIFIER, getIdentifier());
			}
			if (!TextUtils.isEmpty(getUserAgent())) {
				requestFacade.addHeader(HEADER_UA, getUserAgent());
			}
		}
	}

}
