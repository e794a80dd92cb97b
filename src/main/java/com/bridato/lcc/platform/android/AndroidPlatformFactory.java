package com.bridato.lcc.platform.android;

import android.content.Context;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.Platform;

/**
 * Creates the Android platform of an LCC client from a context and its configuration.
 */
public final class AndroidPlatformFactory {

    private AndroidPlatformFactory() {
    }

    public static Platform createPlatform(Context context, Configuration configuration) {
        return new AndroidPlatform(context, configuration);
    }
}
