/*
 * Wraps failures of search operations in a CloudSDKException subtype; its three constructors pass
 * a cause, a message or an ErrorCode unchanged to the parent.
 */
package com.minonia.cloudsdk.api.pdsearch;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;

/**
 * An exception encountered on Personal Data Manager-related operations
 */
public class PDSearchManagerException extends CloudSDKException {

    public PDSearchManagerException(final Exception e) {
        super(e);
    }

    public PDSearchManagerException(final String message) {
        super(message);
    }

    public PDSearchManagerException(final ErrorCode error) {
        super(error);
    }

}
