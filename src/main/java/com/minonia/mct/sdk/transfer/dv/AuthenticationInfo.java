package com.minonia.mct.sdk.transfer.dv;

/**
 * Who the cloud requests are made for: the user's id and repository in the vault, and the access
 * token that authorizes them.
 */
public class AuthenticationInfo {

    private final String userUid;
    private final String repository;
    private final String accessToken;

    public AuthenticationInfo(String userUid, String repository, String accessToken) {
        this.userUid = userUid;
        this.repository = repository;
        this.accessToken = accessToken;
    }

    public final String getUserUid() {
        return userUid;
    }

    public final String getRepository() {
        return repository;
    }

    public final String getAccessToken() {
        return accessToken;
    }
}
