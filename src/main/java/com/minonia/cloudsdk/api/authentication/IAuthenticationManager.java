package com.minonia.cloudsdk.api.authentication;

import java.util.List;

/**
 * Every operation except getAuthenticationInfo returns void and delivers its outcome through a
 * callback; one that cannot even be started throws AuthenticationException. Password recovery
 * runs forgotPassword first, then resetPassword with one of the returned challenge types.
 */
public interface IAuthenticationManager {

    /**
     * authenticate the user against the given
     * <code>loginName<code>
     * and
     * <code>clearPassword<code>
     *
     * @param key            used to transmit the clear password
     * @param loginName      can be an email address,
     *                       an MSISDN, etc.
     *                       This parameter purpose is identifying (or trying to identify) the user in the
     *                       Cloud.
     * @param clearPassword: the password in clear, or a one time token id.
     * @param callback:      provide the callback to be called when the authentication is ended to extract
     *                       the authentication token to be used in the requests that will follow within a Cloud
     *                       Communication Session or it will provide the Execption corresponding to the error.
     */
    public void authenticate(EAuthenticationKey key,
                             String loginName,
                             String clearPassword,
                             IAuthenticationCallback callback) throws AuthenticationException;

    /**
     * Reports completion through the same callback type that authenticate uses.
     */
    public void logout(IAuthenticationCallback callback) throws AuthenticationException;

    /**
     * Takes ProvisioningInfo and reports through IAuthenticationCallback, like authenticate.
     */
    public void provision(ProvisioningInfo provisioningInfo,
                          IAuthenticationCallback callback) throws AuthenticationException;

    /**
     * Reports through IRefreshTokenCallback instead of the IAuthenticationCallback used by the
     * other calls.
     */
    public void refreshAccessToken(IRefreshTokenCallback callback) throws AuthenticationException;

    /**
     * this method is used to ask for a new password to be
     * sent to the end user.
     */
    public void forgotPassword(EAuthenticationKey key,
                               String loginName,
                               IForgotPasswordCallback callback) throws AuthenticationException;

    /**
     * interface used to return the result of the forgotPAssword method
     *
     */
    public static interface IForgotPasswordCallback {
        /**
         * This method is called with the available transport types
         * and the list of possible challenges.
         *
         */
        public void onSuccess(List<EAuthenticationTransportType> availableTransportType,
                              List<AuthenticationChallenge> challenges);

        /**
         * this method is called if it has failed to provide the list of challenges
         */
        public void onError(AuthenticationException authenticationException);
    }

    /// This method is used to reset the password of a user.
    public void resetPassword(EAuthenticationChallengeType challengeType,
                              String responseCode,
                              IAuthenticationCallback callback) throws AuthenticationException;

    /// This method is used to switch to a new password.
    public void updatePassword(EAuthenticationCodeKey oldPasswordKey,
                               String login,
                               String oldPassword,
                               String code,
                               String newPassword,
                               IAuthenticationCallback callback) throws AuthenticationException;

    /**
     * The only method here that returns its result directly instead of through a callback.
     */
    public IAuthenticationInfo getAuthenticationInfo();

    /**
     * Receives the outcome of authenticate, provision, logout, resetPassword and updatePassword.
     */
    public static interface IAuthenticationCallback {
        public void onSuccess(IAuthenticationInfo authenticationInfo);

        public void onError(AuthenticationException authenticationException);
    }

    /**
     * Receives the new access token of refreshAccessToken, or the error.
     */
    public static interface IRefreshTokenCallback {
        public void onSuccess(String accessToken);

        public void onError(AuthenticationException authenticationException);
    }
}
