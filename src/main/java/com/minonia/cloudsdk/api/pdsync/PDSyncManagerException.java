/*
 * Exception for sync manager failures; each constructor passes its cause, message or error code
 * unchanged to CloudSDKException.
 */
package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;

public class PDSyncManagerException extends CloudSDKException {

	public PDSyncManagerException(Exception e) {
		super(e);
	}

	public PDSyncManagerException(String message) {
		super(message);
	}

	public PDSyncManagerException(ErrorCode errorCode) {
		super(errorCode);
	}
}
