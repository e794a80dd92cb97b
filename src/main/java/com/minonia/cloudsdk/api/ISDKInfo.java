package com.minonia.cloudsdk.api;

import java.util.List;

/**
 * Information about the SDK, returned by CloudSDK.getSDKInfo.
 */
public interface ISDKInfo {

    public String getVersion();

    /**
     * Identifier of the application using the SDK.
     */
    public String getApplicationIdentifier();

    /**
     * The data classes this SDK supports.
     */
    public List<EDataClassKey> getSupportedDataClasses();
}
