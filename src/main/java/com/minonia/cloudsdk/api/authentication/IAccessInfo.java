package com.minonia.cloudsdk.api.authentication;

import java.util.Date;
import java.util.Map;

/**
 * Access to one repository of the signed-in user: its id and name, the token sent with each
 * request to it, and the user's rights there.
 */
public interface IAccessInfo {

    /**
     * The repository id; "1" is the user's own default repository.
     */
    public String getId();

    public String getName();

    public String getOwner();

    /**
     * Whether the repository belongs to the signed-in user (false for a groupspace shared with
     * the user).
     */
    public boolean isMine();

    public String getAccessToken();

    public Date getAccessTokenExpirationDate();

    public EPermission getPermissions();

    public Map<String, String> getAdditionalInfos();

    /**
     * Gets a new access token for this repository; the callback receives it or the error.
     */
    public void refreshAccessToken(IAuthenticationManager.IRefreshTokenCallback callback);
}
