package com.minonia.cloudsdk.api.configuration;

public interface IConfigurationManager
{
    /**
     * retrieveConfig returns void, so its result reaches the caller only through these methods.
     */
    public interface IConfigurationCallback
    {
        public void onConfigInfoReady(IConfigInfo configInfo);
        public void onConfigInfoFailure(int errorCode, String errorMessage);
    }

    public IConfigInfo retrieveDefaultConfig();
    public void retrieveConfig(String mdnUri, IConfigurationCallback callback);
    public void setOpCo(String strOpCo);
}
