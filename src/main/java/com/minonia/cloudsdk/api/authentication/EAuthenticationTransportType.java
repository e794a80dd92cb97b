package com.minonia.cloudsdk.api.authentication;

/**
 * Ways a new password can be sent to the user, as listed by IForgotPasswordCallback.onSuccess.
 * The ATP server offers none of its own, so the list it reports is empty.
 */
public enum EAuthenticationTransportType {
}
