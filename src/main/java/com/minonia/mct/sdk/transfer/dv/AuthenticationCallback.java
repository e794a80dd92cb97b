package com.minonia.mct.sdk.transfer.dv;

/**
 * Supplies the cloud credentials to CloudAuthHelper.
 */
public interface AuthenticationCallback {

    /**
     * @param refresh true when the last token was refused and a new one is needed
     * @return the credentials, or null when there are none
     */
    AuthenticationInfo getToken(boolean refresh);
}
