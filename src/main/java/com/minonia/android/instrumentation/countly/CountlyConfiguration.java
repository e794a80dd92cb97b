package com.minonia.android.instrumentation.countly;

import android.content.Context;

import com.minonia.android.cloudsdk.R;
import com.minonia.android.instrumentation.IConfiguration;

/**
 * Configuration of the Countly provider: the context, the application key, and the server URL,
 * which is read from the string resource countly_server_url.
 */
public class CountlyConfiguration implements IConfiguration {

    private final Context context;
    private final String appKey;

    public CountlyConfiguration(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getServerUrl() {
        return context.getString(R.string.countly_server_url);
    }

    public String getAppKey() {
        return appKey;
    }
}
