package com.minonia.auth.sng;

/**
 * Result of a successful token fetch by an authentication manager: the token it obtained, or none
 * when it was made without one.
 */
public class SnsAuthToken {

    private final String token;

    public SnsAuthToken() {
        this(null);
    }

    public SnsAuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
