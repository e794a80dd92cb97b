/*
 * Exception type for configuration failures; each constructor passes its nested exception, message
 * or error code straight to the matching CloudSDKException constructor.
 */
package com.minonia.cloudsdk.api.configuration;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;

public class ConfigurationException extends CloudSDKException {

	public ConfigurationException(Exception nestedEx) {
		super(nestedEx);
	}

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(ErrorCode err) {
		super(err);
	}

}
