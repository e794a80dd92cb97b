/*
 * Assembles a CSOperationFactory. A CsConfiguration built from the shared SDK client is handed to
 * the Android platform factory, and the resulting platform is wrapped in an AtpPlatform. The same
 * configuration instance is also passed to the factory.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

import android.content.Context;

import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.AtpPlatform;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CSOperationFactory;
import com.minonia.util.Log;

/**
 * The Class CsHelper to create the CSOperationFactory on top of an ATP platform
 */
public class CsHelper {

    public static CSOperationFactory createCsOperationFactory(Log log, Context appContext, ApiConfigManager apiConfigManager) {
        ICloudSDKShareObject cloudSDK = CloudSDKShareObjectImpl.getInstance();

        CsConfiguration configuration = new CsConfiguration(log, apiConfigManager, cloudSDK.getClient());
        // The ApiConfigManager here comes from the CloudSDK singleton's configuration manager, not
        // from the parameter, and the cast throws if that manager is another type.
        AtpPlatform atp = new AtpPlatform(AndroidPlatformFactory.createPlatform(appContext, configuration), ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager()).getApiConfigManager(), log, cloudSDK.getClient());

        return new CSOperationFactory(atp, configuration, null, null);
    }
}
