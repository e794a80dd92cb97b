package com.minonia.auth;

/**
 * Client values that are sent with every request to the token server: client platform and
 * identifier headers, and the device id under its header name.
 */
public interface AuthenticationConfigurationProvider {

    String getClientPlatform();

    String getClientIdentifier();

    String getDeviceIdHeaderName();

    String getDeviceId();
}
