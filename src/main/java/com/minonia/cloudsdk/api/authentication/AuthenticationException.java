/*
 * Specialises CloudSDKException for authentication failures. Every constructor passes straight to
 * the matching superclass one, so the code, message and wrapped exception behave exactly as they
 * do there.
 */
package com.minonia.cloudsdk.api.authentication;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;

public class AuthenticationException extends CloudSDKException {


    private static final long serialVersionUID = 1L;
    /**
     * Only declared as a constant here; nothing in this class reads it.
     */
    public static final String CLIENT_CONFIGURATION_MISSING = "err_client_configuration_missing";

    public AuthenticationException(Exception e) {
        super(e);
    }

    public AuthenticationException(ErrorCode code) {
        super(code);
    }

    public AuthenticationException(ErrorCode code, String message, Exception ex) {
        super(code, message, ex);
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
