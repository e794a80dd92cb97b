/*
 * Replaces the platform's HTTP manager with an OsgHttpManager that wraps the Android platform's
 * own. It is created on the first getHttpManager call and reused afterwards; all other platform
 * behaviour is inherited from AtpPlatform.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.Platform;
import com.minonia.cloudsdk.impl.authentication.atp.AtpPlatform;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

public class OsgPlatform extends AtpPlatform {

    public OsgPlatform(Platform androidPlatform,
            ApiConfigManager apiConfigManager, Log log, Client client) {
        super(androidPlatform, apiConfigManager, log, client);
    }

    @Override
    public HttpManager getHttpManager() {
        if (_httpManager == null) {
            _httpManager = new OsgHttpManager(
                    mAndroidPlatform.getHttpManager(), mApiConfigManager, mLog, mClient);
        }
        return _httpManager;
    }
}
