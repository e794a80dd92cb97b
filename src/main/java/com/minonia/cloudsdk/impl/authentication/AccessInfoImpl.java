package com.minonia.cloudsdk.impl.authentication;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EPermission;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceStorageManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * AccessInfoImpl implements the API {@link IAccessInfo}.
 * 
 * @see com.minonia.cloudsdk.api.authentication.IAccessInfo
 */
public class AccessInfoImpl implements IAccessInfo
{
    private final String mId;
    private final String mName;
    private String mAccessToken;
    private Date mAccessTokenExpirationDate;
    private EPermission mPermissions;
    /**
     * This empty map is kept only by the second constructor. The first replaces it with the
     * caller's map, which may be null.
     */
    private Map<String, String> mAdditionalInfos = new HashMap<String, String>();
    /**
     * Both constructors leave this true until setMine is called.
     */
    private boolean mIsMine = true;
    private boolean mShared;
    private final String mOwner;

    /**
     * Constructs an AccessInfoImpl
     * 
     * @param name
     *            Name of the relative access information
     * @param id
     *            Identifier of the relative access information
     * @param accessToken
     *            Access token
     * @param accessTokenExpirationDate
     *            Access token expiration date
     * @param additionalInfos
     *            Additional information
     * @param owner
     *            owner
     */
    public AccessInfoImpl(String name, String id, String accessToken, Date accessTokenExpirationDate, Map<String, String> additionalInfos, String owner)
    {
        // The additional-info map is stored as given, so later changes made by the caller show
        // through getAdditionalInfos.
        this.mName = name;
        this.mId = id;
        this.mAccessToken = accessToken;
        this.mAccessTokenExpirationDate = accessTokenExpirationDate;
        this.mAdditionalInfos = additionalInfos;
        this.mOwner = owner;
    }

    /**
     * Constructs an AccessInfoImpl
     * 
     * @param name
     *            Name of the relative access information
     * @param id
     *            Identifier of the relative access information
     * @param accessTokenExpirationDate
     *            Access token expiration date
     * @param shared
     *            shared or not
     * @param owner
     *            owner
     */
    public AccessInfoImpl(String name, String id, Date accessTokenExpirationDate, boolean shared, String owner)
    {
        // This constructor leaves the access token null until setAccessToken is called, and
        // permissions null until a setter runs.
        this.mName = name;
        this.mId = id;
        this.mAccessTokenExpirationDate = accessTokenExpirationDate;
        this.mShared = shared;
        this.mOwner = owner;
    }

    /**
     * Set the access token
     * @param accessToken
     *            The access token to set
     */
    public void setAccessToken(String accessToken)
    {
        this.mAccessToken = accessToken;
    }

    /**
     * Set the repository as shared
     * @param isShared
     *            the shared flag
     */
    public void setShared(boolean isShared)
    {
        this.mShared = isShared;
    }

    /**
     * Get the shared flag
     */
    public boolean getShared()
    {
        return mShared;
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return mName;
    }

    /**
     * {@inheritDoc}
     */
    public String getId()
    {
        return mId;
    }

    /**
     * {@inheritDoc}
     */
    public String getAccessToken()
    {
        return mAccessToken;
    }

    /**
     * {@inheritDoc}
     */
    public Date getAccessTokenExpirationDate()
    {
        return mAccessTokenExpirationDate;
    }

    /**
     * Set the access token expiration date
     * @param accessTokenExpirationDate
     *            the date to set
     */
    public void setAccessTokenExpirationDate(Date accessTokenExpirationDate)
    {
        this.mAccessTokenExpirationDate = accessTokenExpirationDate;
    }

    /**
     * {@inheritDoc}
     */
    public EPermission getPermissions()
    {
        return mPermissions;
    }

    /**
     * Set the permissions
     * @param permissions
     *            the permissions
     */
    public void setPermissions(EPermission permissions)
    {
        this.mPermissions = permissions;
    }

    /**
     * Gets the owner
     */
    public String getOwner()
    {
        return mOwner;
    }

    /**
     * {@inheritDoc}
     */
    public void refreshAccessToken(IAuthenticationManager.IRefreshTokenCallback callback)
    {
        // Shared repositories refresh their token through the groupspace storage manager; all
        // others go through the authentication manager.
        if (mShared)
        {
            try
            {
                // The cast needs the GROUPSPACE manager to be a PDGroupspaceStorageManager. A
                // different type would raise ClassCastException, which this catch does not cover.
                PDGroupspaceStorageManager mgr = (PDGroupspaceStorageManager) CloudSDK
                        .getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);
                mgr.refreshShareToken(this);
                if (callback != null)
                {
                    // Reports mAccessToken as it stands once refreshShareToken has returned.
                    callback.onSuccess(mAccessToken);
                }
            }
            catch (CloudSDKException e)
            {
                if (callback != null)
                {
                    // Every CloudSDKException is reported as OPERATION_FAILED, and the caught
                    // exception itself is not passed to the callback.
                    callback.onError(
                            new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
                }
            }
        }
        else
        {
            // The authentication manager reports the refreshed token to the callback itself; only a
            // refresh that cannot be started is reported here.
            try
            {
                CloudSDK.getInstance().getAuthenticationManager().refreshAccessToken(callback);
            }
            catch (AuthenticationException e)
            {
                if (callback != null)
                {
                    callback.onError(e);
                }
            }
        }
    }

    /**
     * Set if the current repository is mine
     */
    public void setMine(boolean isMine)
    {
        mIsMine = isMine;
    }

    /**
     * Get whether the current repository is mine or shared to me
     */
    public boolean isMine()
    {
        return mIsMine;
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, String> getAdditionalInfos()
    {
        return mAdditionalInfos;
    }

    /**
     * Set the permissions
     * @param newPermission
     *            the permission to set
     */
    public void setPermissions(String newPermission)
    {
        // Matching ignores case. Any other value, including null, leaves the permissions
        // unchanged.
        if ("contributor".equalsIgnoreCase(newPermission))
        {
            setPermissions(EPermission.READWRITE);
        }
        else if ("viewer".equalsIgnoreCase(newPermission))
        {
            setPermissions(EPermission.READONLY);
        }
    }

    /**
     * Get the repository name
     */
    public String getRepositoryName()
    {
        String repositoryName;
        // An id of "1" makes the name the repository name; any other id is used as is. For
        // example, id "1" with name "Photos" gives "Photos", and a null id gives null.
        if ("1".equalsIgnoreCase(getId()))
        {
            repositoryName = getName();
        }
        else
        {
            repositoryName = getId();
        }
        return repositoryName;
    }
}
