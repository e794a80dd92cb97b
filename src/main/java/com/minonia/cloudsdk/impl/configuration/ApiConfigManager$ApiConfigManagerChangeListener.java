/*
 * Callback that is handed the type of a configuration change.
 */
package com.minonia.cloudsdk.impl.configuration;

public interface ApiConfigManager$ApiConfigManagerChangeListener
    {
    void onConfigChanged(ApiConfigUpdater.ConfigChangedType configChange);
    }
