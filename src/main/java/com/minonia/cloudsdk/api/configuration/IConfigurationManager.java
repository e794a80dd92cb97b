package com.minonia.cloudsdk.api.configuration;

/**
 * Downloads and holds the SDK configuration; a request that cannot be made throws
 * ConfigurationException, a download that fails is reported to the callback.
 */
public interface IConfigurationManager
{
    /**
     * retrieveConfig returns void, so its result reaches the caller only through these methods.
     */
    public interface IConfigurationCallback
    {
        public void onSuccess(IConfigInfo configInfo);
        public void onError(ConfigurationException configurationException);
    }

    public IConfigInfo retrieveDefaultConfig() throws ConfigurationException;
    public void retrieveConfig(String mdnUri, IConfigurationCallback callback) throws ConfigurationException;
    public void setOpCo(String strOpCo);
}
