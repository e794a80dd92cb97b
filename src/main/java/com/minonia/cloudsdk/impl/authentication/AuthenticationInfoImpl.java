package com.minonia.cloudsdk.impl.authentication;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AuthenticationInfoImpl implements the API {@link IAuthenticationInfo}.
 * 
 * @see com.minonia.cloudsdk.api.authentication.IAuthenticationInfo
 */
public class AuthenticationInfoImpl implements IAuthenticationInfo
{
    private String mUserid;
    private String mRefreshToken;
    private String mEmail;
    /**
     * Keyed by IAccessInfo.getId(), so adding a second entry with the same id replaces the first.
     * Every method that touches the map holds this object's lock.
     */
    private Map<String, IAccessInfo> mRepositoryList;

    /**
     * Constructs an AuthenticationInfoImpl
     * 
     * @param userid
     *            identifier of the user
     * @param refreshToken
     *            refresh token used to renew the authentication
     * @param email
     *            email
     */
    public AuthenticationInfoImpl(String userid, String refreshToken, String email)
    {
        this.mUserid = userid;
        this.mRefreshToken = refreshToken;
        this.mEmail = email;
        mRepositoryList = new HashMap<String, IAccessInfo>();
    }

    /**
     * Set the information of this authentication item
     * 
     * @param userid
     *            identifier of the user
     * @param refreshToken
     *            refresh token used to renew the authentication
     * @param email
     *            email
     */
    public void setInfo(String userid, String refreshToken, String email)
    {
        // Not synchronized, and it leaves the repository map untouched.
        this.mUserid = userid;
        this.mRefreshToken = refreshToken;
        this.mEmail = email;
    }

    /**
     * {@inheritDoc}
     */
    public String getEmail()
    {
        return mEmail;
    }

    /**
     * Gets the refresh token
     */
    public String getRefreshToken()
    {
        return mRefreshToken;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized List<IAccessInfo> getAccessInfos()
    {
        // Returns a new list so callers can iterate without holding the lock. Its order follows
        // the HashMap and is not fixed.
        return new ArrayList<IAccessInfo>(mRepositoryList.values());
    }

    /**
     * {@inheritDoc}
     */
    public synchronized IAccessInfo getAccessInfo(String repositoryId)
    {
        // Returns null for an id that was never added.
        return mRepositoryList != null ? mRepositoryList.get(repositoryId) : null;
    }

    /**
     * {@inheritDoc}
     */
    public String getUserid()
    {
        return mUserid;
    }

    /**
     * Add repository information
     * @param accessInfo
     *            the information to add
     */
    public synchronized void addRepository(IAccessInfo accessInfo)
    {
        if (accessInfo != null)
        {
            // A null id is accepted as a HashMap key.
            mRepositoryList.put(accessInfo.getId(), accessInfo);
        }
    }

    /**
     * Remove the provided repository information
     * @param accessInfo
     *            the information to remove
     */
    public synchronized void removeRepository(IAccessInfo accessInfo)
    {
        if (accessInfo != null && mRepositoryList.containsKey(accessInfo.getId()))
        {
            // Removal goes by id, so it drops whatever entry holds that id, even if it is a
            // different object.
            mRepositoryList.remove(accessInfo.getId());
        }
    }

    /**
     * Cleans all the added access info repository
     */
    public synchronized void cleanAccessInfoRepositories()
    {
        if (mRepositoryList != null)
        {
            mRepositoryList.clear();
        }
    }
}
