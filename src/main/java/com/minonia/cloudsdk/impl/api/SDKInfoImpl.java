package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.ISDKInfo;

import java.util.List;

/**
 * SDKInfoImpl implements the API {@link ISDKInfo}.
 * 
 * @see com.minonia.cloudsdk.api.ISDKInfo
 */
public class SDKInfoImpl implements ISDKInfo
{
    private String mVersion;
    private String mApplicationIdentifier;
    /**
     * Holds the caller's list reference itself, not a copy.
     */
    private List<EDataClassKey> mSupportedDataClass;

    /**
     * {@inheritDoc}
     */
    public String getVersion()
    {
        return mVersion;
    }

    /**
     * {@inheritDoc}
     */
    public String getApplicationIdentifier()
    {
        return mApplicationIdentifier;
    }

    /**
     * {@inheritDoc}
     */
    public List<EDataClassKey> getSupportedDataClasses()
    {
        // Returns the list stored by setSupportedDataClasses, or null if it was never set.
        return mSupportedDataClass;
    }

    /**
     * {@inheritDoc}
     */
    public Object getValue(String key)
    {
        // Always returns null, whatever the key.
        return null;
    }

    /**
     * Set the version
     * 
     * @param version
     *            the version
     */
    public void setVersion(String version)
    {
        mVersion = version;

    }

    /**
     * Set the application identifier
     * 
     * @param applicationIdentifier
     *            the application identifier
     */
    public void setApplicationIdentifier(String applicationIdentifier)
    {
        mApplicationIdentifier = applicationIdentifier;

    }

    /**
     * Set the supported data classes
     * 
     * @param supportedDataClass
     *            the list of supported data classes
     */
    public void setSupportedDataClasses(List<EDataClassKey> supportedDataClass)
    {
        mSupportedDataClass = supportedDataClass;

    }
}
