/*
 * Declares paired getters and setters for the sync, battery, network, repository-folder and
 * optimisation settings and the user agent. Debug and performance logging can only be switched on
 * or off, with no getter to read them back.
 */
package com.minonia.cloudsdk.api;

public interface IPDPreferences {

    public boolean getSyncUsage();

    public void setSyncUsage(boolean usage);

    public EPDPreferencesBattery getBatteryUsage();

    public void setBatteryUsage(EPDPreferencesBattery batteryUsage);

    public EPDPreferencesNetwork getNetworkUsage();

    public void setNetworkUsage(EPDPreferencesNetwork networkUsage);

    public boolean getOSGOptimisation();

    public void setOSGOptimisation(boolean value);


    public boolean getRepoFolderAuto();

    public void setRepoFolderAuto(boolean value);

    public void setUserAgent(String userAgent);

    public String getUserAgent();

    public void setDebugLog(boolean enabled);

    public void setPerfLog(boolean enabled);

}
