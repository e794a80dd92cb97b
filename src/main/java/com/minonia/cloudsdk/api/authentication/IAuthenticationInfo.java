/*
 * Exposes a user's email, user id and access info, either one per REST type or all of them.
 */
package com.minonia.cloudsdk.api.authentication;

import java.util.List;

public interface IAuthenticationInfo {
    public String getEmail();

    public String getUserid();

    public IAccessInfo getAccessInfo(String restType);

    public List<IAccessInfo> getAccessInfos();
}
