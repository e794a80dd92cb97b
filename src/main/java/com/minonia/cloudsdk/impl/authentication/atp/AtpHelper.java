package com.minonia.cloudsdk.impl.authentication.atp;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.minonia.cloudsdk.impl.authentication.atp.core.ATPOperationFactory;
import com.minonia.cloudsdk.impl.authentication.atp.core.AccessToken;
import com.minonia.cloudsdk.impl.authentication.atp.core.ProvisioningDetailsEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.utils.cache.FileCacheManager;
import com.minonia.cloudsdk.utils.cache.ListCacheManager;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.util.Map;

/**
 * The AtpHelper class is responsible for talking to ATP and maintaining the ApiConfigManager's
 * configuration and caching. It should be used for all the data transfer to and from ATP, including
 * proper error processing.
 *
 */
public abstract class AtpHelper {

    /** The Constant TAG. */
    protected static final String TAG = "AtpHelper";
    /** ASSERTION_CLIENT_CREDENTIALS_OPERATOR_ENRICHED. */
    protected static final String ASSERTION_CLIENT_CREDENTIALS_OPERATOR_ENRICHED = "enriched";
    /** The Constant ENRICHMENT_HEADER_NAME. */
    protected static final String ENRICHMENT_HEADER_NAME = "x-up-calling-line-id";
    /** The Constant GRANT_TYPE_SSO_AUTH. */
    protected static final String GRANT_TYPE_SSO_AUTH = "http://purl.oclc.org/webdata/auth/sso_token";
    /** The Constant PROVISION_TYPE_USER_DETAILS. */
    protected static final String PROVISION_TYPE_USER_DETAILS = "user_details";
    /** The Constant PROVISION_VERIFICATION_FLOW_AUTO. */
    protected static final String PROVISION_VERIFICATION_FLOW_AUTO = "auto";

    /** The Constant INVALID_ACCOUNT_ERROR. */
    public static final String INVALID_ACCOUNT_ERROR = "2011";

    /** The Constant ACCOUNT_TEMPORALLY_LOCKED_ERROR. */
    public static final String ACCOUNT_TEMPORALLY_LOCKED_ERROR = "2043";

    /** The Constant AUTHORIZATION_CODE_MISMATCH_ERROR. */
    public static final String AUTHORIZATION_CODE_MISMATCH_ERROR = "2010";

    /** The Constant ACCOUNT_NOT_FOUND_ERROR. */
    public static final String ACCOUNT_NOT_FOUND_ERROR = "1008";

    /**
     * Not final and package-visible so that LoginResult callbacks can report each HTTP status code
     * here.
     */
    MaintenanceMode mMaintenanceMode;

    /**
     * The m apiconfig manager.
     */
    protected final ApiConfigManager mApiConfigManager;
    /**
     * The m apiconfig updater.
     */
    protected final ApiConfigUpdater mApiConfigUpdater;
    /**
     * The m log.
     */
    protected final Log mLog;
    /**
     * The m list cache manager.
     */
    protected final ListCacheManager mListCacheManager;
    /**
     * The m file cache manager.
     */
    protected final FileCacheManager mFileCacheManager;
    /**
     * Instance of {@link ATPOperationFactory}.
     */
    protected final ATPOperationFactory mGlobalATPOperationFactory;
    /**
     * Local instance of {@link ATPOperationFactory}.
     */
    protected final ATPOperationFactory mLocalATPOperationFactory;
    /**
     * The m lcid change listener.
     */
    protected final LcidChangeListener mLcidChangeListener;
    private final DebugProperties mDebugProperties;
    protected final AuthenticationStorage mAuthenticationStorage;

    /**
     * Instantiates a new atp helper.
     *
     * @param apiConfigManager the api config manager
     * @param apiConfigUpdater the api config updater
     * @param log the log
     * @param listCacheManager the list cache manager
     * @param fileCacheManager the file cache manager
     * @param globalOperationFactory the ATP global operation factory
     * @param localOperationFactory the ATP local operation factory
     * @param lcidChangeListener the lcid change listener
     * @param debugProperties the debug properties
     * @param authenticationStorage the authentication storage
     * @param maintenanceMode the maintenance mode
     */
    public AtpHelper(
            ApiConfigManager apiConfigManager,
            ApiConfigUpdater apiConfigUpdater,
            Log log,
            ListCacheManager listCacheManager,
            FileCacheManager fileCacheManager,
            ATPOperationFactory globalOperationFactory,
            ATPOperationFactory localOperationFactory,
            LcidChangeListener lcidChangeListener,
            DebugProperties debugProperties,
            AuthenticationStorage authenticationStorage,
            MaintenanceMode maintenanceMode) {
        mApiConfigManager = apiConfigManager;
        mApiConfigUpdater = apiConfigUpdater;
        mLog = log;
        mListCacheManager = listCacheManager;
        mFileCacheManager = fileCacheManager;
        mGlobalATPOperationFactory = globalOperationFactory;
        mLocalATPOperationFactory = localOperationFactory;
        mLcidChangeListener = lcidChangeListener;
        mDebugProperties = debugProperties;
        mAuthenticationStorage = authenticationStorage;
        mMaintenanceMode = maintenanceMode;
    }

    /**
     * Do auth refresh token.
     *
     * @param refreshToken the refresh token
     * @return true, if successful
     * @throws CloudSDKException the nB exception
     * @throws AtpExceptions$AtpLoginFailedException the atp login failed exception
     * @throws AtpExceptions$AtpLoginUnauthorizedException the atp login unauthorized exception
     */
    public boolean doAuth(String refreshToken) throws CloudSDKException, AtpExceptions$AtpLoginFailedException,
    AtpExceptions$AtpLoginUnauthorizedException {
        // Uses the stored user uid as the primary detail. The "refresh_token" grant type sends the
        // request through the local operation factory.
        return doAuth(mAuthenticationStorage.getDvUserUid(), null, refreshToken, null, "refresh_token", null, null);
    }

    /**
     * Do auth refresh token.
     *
     * @param userId the user id
     * @param refreshToken the refresh token
     * @return true, if successful
     * @throws CloudSDKException the nB exception
     * @throws AtpExceptions$AtpLoginFailedException the atp login failed exception
     * @throws AtpExceptions$AtpLoginUnauthorizedException the atp login unauthorized exception
     */
    public boolean doAuth(String userId, String refreshToken) throws CloudSDKException,
    AtpExceptions$AtpLoginFailedException, AtpExceptions$AtpLoginUnauthorizedException {
        return doAuth(userId, null, refreshToken, null, "refresh_token", null, null);
    }

    /**
     * Runs the login operation and stores its result.
     *
     * @param primaryDetail the primary detail
     * @param secondaryDetail the secondary detail
     * @param refreshToken the refresh token
     * @param assertion the assertion
     * @param grantType the grant type
     * @param scope the scope
     * @param opco the operator code associated with login credentials
     * @return true, if successful
     * @throws CloudSDKException the CloudSDK exception
     * @throws AtpExceptions$AtpLoginFailedException when the login did not succeed
     * @throws AtpExceptions$AtpLoginUnauthorizedException the atp login unauthorized exception
     */
    protected boolean doAuth(String primaryDetail, String secondaryDetail, String refreshToken,
            String assertion, String grantType, String scope, String opco)
            throws CloudSDKException, AtpExceptions$AtpLoginFailedException,
            AtpExceptions$AtpLoginUnauthorizedException {
        // getResult may throw AtpLoginUnauthorizedException or AuthenticationException first. Any
        // other false result becomes AtpLoginFailedException, so this method never returns false.
        final boolean res = getResult(runLoginOperation(primaryDetail, secondaryDetail, refreshToken,
                assertion, grantType, scope, opco));

        if (!res) {
            throw new AtpExceptions$AtpLoginFailedException();
        }
        return res;
    }

    /**
     * Do SSO auth - grantType:'http://purl.oclc.org/webdata/auth/sso_token'
     * @param ssoToken
     * @return
     * @throws CloudSDKException
     * @throws AtpExceptions$AtpLoginFailedException
     * @throws AtpExceptions$AtpLoginUnauthorizedException
     */
    public abstract boolean doSSOAuth(String ssoToken) throws CloudSDKException, AtpExceptions$AtpLoginFailedException,
    AtpExceptions$AtpLoginUnauthorizedException;

    /**
     * Do auth.
     *
     * @param userId the user id
     * @param password the user's password
     * @param refreshToken the refresh token provided to authenticate the user
     * @return true, if successful
     * @throws CloudSDKException the CloudSDK exception
     * @throws AtpExceptions$AtpLoginFailedException the {@link AtpExceptions$AtpLoginFailedException}
     * @throws AtpExceptions$AtpLoginUnauthorizedException the {@link AtpExceptions$AtpLoginUnauthorizedException}
     */
    public abstract boolean doAuth(String userId, String password, String refreshToken)
            throws CloudSDKException, AtpExceptions$AtpLoginFailedException, AtpExceptions$AtpLoginUnauthorizedException;

    /**
     * Do auth.
     *
     * @return true if successful, otherwise false
     * @throws CloudSDKException the CloudSDK exception
     * @throws AtpExceptions$AtpLoginFailedException the {@link AtpExceptions$AtpLoginFailedException}
     * @throws AtpExceptions$AtpLoginUnauthorizedException the {@link AtpExceptions$AtpLoginUnauthorizedException}
     */
    public abstract boolean doAuth() throws CloudSDKException, AtpExceptions$AtpLoginFailedException,
    AtpExceptions$AtpLoginUnauthorizedException;

    /**
     * Do ATP login using fallback mechanism.
     * 
     * @param context the context
     * @return true if successful, otherwise false
     */
    public abstract boolean doAuthFallback(final Context context);

    /**
     * Do forgot password.
     *
     * @param userName the user name
     * @param opco the Operator code
     * @return true, if successful
     * @throws AtpExceptions$AtpForgetPasswordFailedException thrown when forgot password request failed
     * @throws AtpExceptions$AtpLoginUnauthorizedException the atp login unauthorized exception
     *
     */
    public boolean doForgotPassword(final String userName, final String opco)
            throws AtpExceptions$AtpForgetPasswordFailedException, AtpExceptions$AtpLoginUnauthorizedException {
        // Forgot-password runs as a login operation with the ccua grant type. That goes through
        // the global factory, and only the user name and OpCo are sent.
        final boolean res =
                getForgetPasswordResult(runLoginOperation(userName,
                        null, null, null, "http://purl.oclc.org/webdata/auth/ccua", null, opco));

        if (!res) {
            throw new AtpExceptions$AtpForgetPasswordFailedException();
        }
        return res;
    }

    /**
     * Do provision.
     *
     * @param primaryDetail the primary detail
     * @param secondaryDetail the secondary detail
     * @param opco the operator code
     * @return true, if successful
     * @throws AtpExceptions$AtpLoginFailedException the atp login failed exception
     * @throws AtpExceptions$AtpLoginUnauthorizedException the atp login unauthorized exception
     */
    public boolean doProvision(String primaryDetail, String secondaryDetail, String opco)
            throws AtpExceptions$AtpLoginFailedException, AtpExceptions$AtpLoginUnauthorizedException {
        boolean res;

        // A null grant type always selects the global factory in runProvisionOperation.
        res = getProvisionResult(runProvisionOperation(primaryDetail, secondaryDetail,
                null, opco, null));

        if (!res) {
            throw new AtpExceptions$AtpLoginFailedException();
        }
        return res;
    }

    /**
     * Do change password.
     *
     * @param primaryDetail the primary detail
     * @param secondaryDetail the secondary detail
     * @param assertion the assertion
     * @param opco the operator code
     * @return true, if successful
     * @throws AtpExceptions$AtpLoginFailedException the atp login failed exception
     * @throws AtpExceptions$AtpLoginUnauthorizedException the atp login unauthorized exception
     */
    public boolean doChangePassword(String primaryDetail, String secondaryDetail, String assertion,
            String opco)
            throws AtpExceptions$AtpLoginFailedException, AtpExceptions$AtpLoginUnauthorizedException {
        // The new password goes both as the secondary detail and as the confirmNewPassword extra
        // param, next to the assertion.
        final AtpAdditionalHttpParams additionalParams = new AtpAdditionalHttpParams();
        additionalParams.getExtraParams().add(new KeyValuePair("assertion", assertion));
        additionalParams.getExtraParams().add(
                new KeyValuePair("confirmNewPassword", secondaryDetail));

        boolean res =
                getProvisionResult(runProvisionOperation(primaryDetail, secondaryDetail, null,
                        opco, additionalParams));

        if (!res) {
            throw new AtpExceptions$AtpLoginFailedException();
        }
        return res;
    }

    /**
     * Do logout.
     *
     * @param dcLcid the dc lcid
     * @param dcContextId the dc context id
     * @param refreshToken the refresh token
     * @return true, if successful
     * @throws AtpExceptions$AtpLogoutFailedException the atp logout failed exception
     */
    public boolean doLogout(final String dcLcid, final String dcContextId, final String refreshToken)
            throws AtpExceptions$AtpLogoutFailedException {
        boolean res;

        // Logout has no unauthorized path: any failure simply becomes AtpLogoutFailedException.
        res = getLogoutResult(runLogoutOperation(dcLcid, dcContextId, refreshToken));

        if (!res) {
            throw new AtpExceptions$AtpLogoutFailedException();
        }
        return res;
    }

    /**
     * Gets the result.
     *
     * @param result the result
     * @return true, if successful
     * @throws CloudSDKException the CloudSDK exception
     * @throws AtpExceptions$AtpLoginUnauthorizedException the atp login unauthorized exception
     */
    protected boolean getResult(AtpHelper$LoginResult result) throws CloudSDKException,
    AtpExceptions$AtpLoginUnauthorizedException {
        // Returns true only for a non-null token with non-empty lcid and access token that
        // handleSuccess accepts. An unauthorized (4xx) failure throws. Any other failure returns
        // false.
        boolean bReturn = false;
        if (result.isSuccess()) {
            final AccessToken atpLcm = (AccessToken) result.getSuccessResult().getBody();
            if (atpLcm != null) {
                final String lcid = atpLcm.getLcid();
                final String shortLivedToken = atpLcm.getAccessToken();
                final String expirationTime = atpLcm.getExpiresIn();
                final String sncLocationUri = atpLcm.getLocationUri();
                // A guest account is refused with ERR_FORBIDDEN before anything is saved to config
                // or storage.
                if (mApiConfigManager.getGuestAccountType() != null
                        && mApiConfigManager.getGuestAccountType().equals(atpLcm.getAccountType())) {
                    throw new AuthenticationException(CloudSDKException.ErrorCode.ERR_FORBIDDEN,
                            "Guest accounts cannot authenticate to the service.", null);
                } else {

                    if (!TextUtils.isEmpty(lcid) &&
                            !TextUtils.isEmpty(shortLivedToken)) {

                        bReturn = handleSuccess(atpLcm, shortLivedToken, expirationTime, sncLocationUri,
                                atpLcm.getAdditionalInfos());
                    }
                }
            }
        } else if (result.isUnauthorizedFailure()) {
            processFailureResult(result);
        }
        return bReturn;
    }

    /**
     * Gets the provision result.
     *
     * @param result the result
     * @return true, if successful
     * @throws AtpExceptions$AtpLoginUnauthorizedException the atp login unauthorized exception
     */
    protected boolean getProvisionResult(AtpHelper$LoginResult result)
            throws AtpExceptions$AtpLoginUnauthorizedException {
        // Provisioning counts as successful only if the response carries a non-empty lcid. Nothing
        // is stored here.
        if (result.isSuccess()) {
            final ProvisioningDetailsEx atpPrvd =
                    (ProvisioningDetailsEx) result.getSuccessResult().getBody();
            if (atpPrvd != null) {
                final String lcid = atpPrvd.getLcid();
                if (!TextUtils.isEmpty(lcid)) {
                    return true;
                }
            }
        } else if (result.isUnauthorizedFailure()) {
            processFailureResult(result);
        }
        return false;
    }

    /**
     * Gets the forget password result.
     *
     * @param result ForgotPassword Result including errors
     * @return true if successful, false otherwise
     * @throws AtpExceptions$AtpLoginUnauthorizedException thrown exception
     */
    protected boolean getForgetPasswordResult(AtpHelper$LoginResult result)
            throws AtpExceptions$AtpLoginUnauthorizedException {
        // Forgot-password needs no response body. Any success is enough.
        if (result.isSuccess()) {
            return true;
        } else if (result.isUnauthorizedFailure()) {
            processFailureResult(result);
        }
        return false;
    }

    /**
     * Gets the logout result.
     *
     * @param result the result
     * @return true, if successful
     */
    protected boolean getLogoutResult(AtpHelper$LogoutResult result) {
        return result.isSuccess();
    }

    /**
     * Throws only for unauthorized results and does nothing otherwise, carrying the server Errors
     * if any were parsed.
     */
    private void processFailureResult(AtpHelper$LoginResult result) throws AtpExceptions$AtpLoginUnauthorizedException {
        if (result.isUnauthorizedFailure()) {
            throw new AtpExceptions$AtpLoginUnauthorizedException(result.getErrors());
        }
    }

    /**
     * Handle success.
     *
     * @param atpLcm the ATP lcm
     * @param shortLivedToken the short lived token
     * @param expirationTime the expiration time
     * @param sncLocationUri the snc location uri, may be null
     * @param additionalInfos the additional infos
     * @return true, if successful

     * @throws CloudSDKException the CloudSDK exception
     */
    protected boolean handleSuccess(AccessToken atpLcm, String shortLivedToken,
            String expirationTime, String sncLocationUri, final Map<String, String> additionalInfos)
                    throws CloudSDKException {
        // Read before saving the new location, because maintainConfigAndCache compares the
        // previous location with the new one.
        final String currentSncLocationUri = mApiConfigManager.getSncLocationUri();

        // Only when neither the response nor storage has a location. The base default is null, so
        // without a subclass override this case ends in ERR_URL.
        if (TextUtils.isEmpty(currentSncLocationUri) && TextUtils.isEmpty(sncLocationUri)) {
            // replace the server with the default configured location
            sncLocationUri = getDefaultLocalSncConfigurationUrl();
        }

        // An empty location in the response keeps the stored one.
        if (!TextUtils.isEmpty(sncLocationUri)) {
            mApiConfigManager.saveSncLocationUri(sncLocationUri);
        }

        // Must run before setDvUserUid below: the user-change check reads the previous uid from
        // storage. Errors are rethrown with the same code, message and cause.
        try {
            maintainConfigAndCache(atpLcm.getLcid(), currentSncLocationUri, sncLocationUri);
        } catch (CloudSDKException e) {
            // rethrow the exception
            throw new CloudSDKException(e.getCode(), e.getMessage(), e.getException());
        }

        // Keep the token and LCID info in the authentication storage
        mAuthenticationStorage.setShortLivedToken(shortLivedToken);
        // Tokens, uid and extra info are saved before the final location check, so they stay
        // stored even if that check throws.
        mAuthenticationStorage.setExpirationTime(expirationTime);
        final String lcid = atpLcm.getLcid();
        mAuthenticationStorage.setDvUserUid(lcid);
        mAuthenticationStorage.setAdditionalInfos(additionalInfos);

        // An empty refresh token keeps the previously stored context token.
        final String refreshToken = atpLcm.getRefreshToken();
        if (!TextUtils.isEmpty(refreshToken)) {
            mAuthenticationStorage.setContextToken(refreshToken);
        }

        // Final guard: after all updates a location must be stored, otherwise ERR_URL.
        if (TextUtils.isEmpty(mApiConfigManager.getSncLocationUri())) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_URL,
                    "sncLocationUri is empty in AtpHelper.handleSuccess");
        }
        return true;
    }

    /**
     * Gets the default local snc configuration url. Will be used when there is no sncLocationUri
     * returned by ATP successfull login response and its existing local storage.
     *
     * @return the default local snc configuration url
     */
    protected String getDefaultLocalSncConfigurationUrl() {
        // default local snc config should be set in platform specific ATP Helper
        return null;
    }

    /**
     * This method is used to update/fetch the configuration and clear the cache if necessary,
     * based on the comparison between previous and current "sncLocationUri" values.
     *
     * @param newDvUserUid The currently authenticated lcid
     * @param prevSncLocationUri The previous "sncLocationUri" value, before the refresh flow
     * @param curSncLocationUri The current "sncLocationUri" value, returned by successfully calling
     *            the "refresh token" LoginOperation
     * @throws CloudSDKException the CloudSDK exception
     */
    protected void maintainConfigAndCache(String newDvUserUid, String prevSncLocationUri,
            String curSncLocationUri) throws CloudSDKException {
        // Runs first and may notify the lcid change listener before any config work.
        boolean isLcidChanged = maintainConfigAndCacheOnLcidChange(newDvUserUid);

        /*
         * If the "current" configuration service URL is not the same as the "previous" one...
         */
        if (!TextUtils.isEmpty(curSncLocationUri) &&
                !TextUtils.isEmpty(prevSncLocationUri)
                        && !curSncLocationUri.equals(prevSncLocationUri) && !isLcidChanged) {

            // Same user but a different location: caches are cleared and the case is handled like
            // a user change, so the global config is downloaded again.
            clearConfigSensitiveCache();
            // a changed location is handled like a changed user
            isLcidChanged = true;
        }

        // Nothing is done when a previous location exists, the user is unchanged and config is
        // initialized.
        if (TextUtils.isEmpty(prevSncLocationUri) || isLcidChanged
                || !mApiConfigManager.isConfigInitialized()) {
            // With no previous location a current one is required. For example, prev "" and cur ""
            // gives ERR_URL, while prev "" and cur "X" saves X only if the user changed, then
            // downloads.
            if (TextUtils.isEmpty(prevSncLocationUri)) {
                if (TextUtils.isEmpty(curSncLocationUri)) {
                    throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_URL,
                            "sncLocationUri is empty in AtpHelper.maintainConfigAndCache");
                } else {
                    if (isLcidChanged) {
                        // no previous SNC service defined, use then the current returned by previous
                        // ATP login call
                        mApiConfigManager.saveSncLocationUri(curSncLocationUri);
                    }
                    // download the global config only on change
                    downloadConfig(isLcidChanged);
                }
            } else {
                // Get the global config from server only on change.
                if (TextUtils.isEmpty(prevSncLocationUri)) {
                    throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_URL,
                            "prevSncLocationUri is empty in AtpHelper.maintainConfigAndCache");
                }
                // use the SNC location the sign-in returned
                if (isLcidChanged && !TextUtils.isEmpty(curSncLocationUri)) {
                    // On change, the location returned by the sign-in is kept as the stored one.
                    mApiConfigManager.saveSncLocationUri(curSncLocationUri);
                }
                // download the global config only on change
                downloadConfig(isLcidChanged);
            }
        }
    }

    /**
     * Download config. Loads the global configuration if requested and refreshes the
     * configuration.
     *
     * @param isLcidChanged If true, the global configuration is downloaded again. The
     *            configuration is refreshed always.
     * @throws CloudSDKException if the OpCo is missing or the global config could not be downloaded
     */
    private void downloadConfig(boolean isLcidChanged) throws CloudSDKException {
        // OpCo must be set and must not be "default" before any download. Otherwise ERR_ILLEGAL is
        // thrown.
        if (mApiConfigManager.getOpco() == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_ILLEGAL,
                    "OpCo is null in AtpHelper.downloadConfig");
        }
        if ("default".equals(mApiConfigManager.getOpco())) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_ILLEGAL,
                    "Default OpCo is set in AtpHelper.downloadConfig");
        }

        // The global config is fetched only on change, and a null result is treated as failure.
        // The refresh below always runs.
        if (isLcidChanged) {
            if (mApiConfigUpdater.downloadGlobalConfig() == null) {
                throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_ILLEGAL,
                        "Could not download global config in AtpHelper.downloadConfig");
            }
        }

        mApiConfigUpdater.refreshConfig(this.mApiConfigManager, true);
    }

    /**
     * Clear the config sensitive cache.
     */
    private void clearConfigSensitiveCache() {
        // A failure clearing the list cache is ignored so that the file cache is still cleared.
        // The file cache may be absent.
        try {
            mListCacheManager.clear();
        } catch (RuntimeException e) {
            // ignored
        }

        if (mFileCacheManager != null) {
            mFileCacheManager.clear();
        }
    }

    /**
     * This method checks if the current LCID differs from the previous one and the corresponding
     * behavior is to clear the caches.
     *
     * @param curLcid The currently authenticated lcid
     * @return true, if a clean is needed
     */
    private boolean maintainConfigAndCacheOnLcidChange(final String curLcid) {
        // authenticationStorage.getDvUserUid() still has prevLcid
        final String prevLcid = mAuthenticationStorage.getDvUserUid();
        // detects if the LCID has been changed on the authentication result
        final boolean isLcidChanged =
                (!TextUtils.isEmpty(prevLcid) && !TextUtils.isEmpty(curLcid) && (!curLcid
                        .equals(prevLcid)));
        // A change needs both lcids non-empty and different. Prev "a" and cur "b" gives true. A
        // first login with no stored uid gives false, so the listener does not fire.
        if (isLcidChanged) {
            // Lcid has changed, let's clean the listeners and local caches then
            mLcidChangeListener.lcidChanged();
        }
        return isLcidChanged;
    }

    /**
     * Run operation to authenticate against ATP.
     *
     * @param primaryDetail the primary detail
     * @param secondaryDetail the secondary detail
     * @param refreshToken the refresh token
     * @param assertion the assertion
     * @param grantType the grant type
     * @param scope the scope
     * @param opco the operator code associated with login credentials
     * @return the login result
     */
    protected AtpHelper$LoginResult runLoginOperation(final String primaryDetail,
            final String secondaryDetail, final String refreshToken, final String assertion,
            final String grantType, final String scope, final String opco) {

        // The result is read right after run() returns, so this relies on the operation calling
        // onSuccess or onFailure before run() returns.
        final AtpHelper$LoginResult result = new AtpHelper$LoginResult(this);
        AtpAdditionalHttpParams additionalParams = null;
        final String currentOpco = mApiConfigManager.getOpco();
        // An explicit OpCo wins over the configured one.
        String resultOpco = opco != null ? opco : currentOpco;

        // The ccoe grant forces plain HTTP and may add the debug MSISDN header.
        if ("http://purl.oclc.org/webdata/auth/ccoe".equals(grantType)) {
            additionalParams = new AtpAdditionalHttpParams();
            additionalParams.setForceHttp(true);
            addMockMISDNEnrichment(additionalParams);
        } else if (GRANT_TYPE_SSO_AUTH.equals(grantType)) {
            // For SSO the OpCo sent is taken from the carrier details of the configured OpCo, if
            // any exist; otherwise the OpCo chosen above is sent.
            final CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetailsFromOpco(currentOpco);
            if (carrierDetails != null) {
                resultOpco = carrierDetails.getOperatorToken();
            }
        }
        ATPOperationFactory atpOperationFactory = mGlobalATPOperationFactory;
        // Only refresh-token requests use the local factory. Every other grant type uses the
        // global one.
        if ("refresh_token".equals(grantType)) {
            atpOperationFactory = mLocalATPOperationFactory;
        }
        atpOperationFactory.newGetAccessTokenOperation(
                primaryDetail,
                secondaryDetail,
                grantType,
                null, // clientId
                null, // clientSecret
                refreshToken,
                scope,
                null, // operatorToken
                resultOpco,
                assertion,
                additionalParams,
                result)
                .run();
        return result;
    }


    /**
     * Run operation to provision device against ATP.
     *
     * @param primaryDetail the primary detail
     * @param secondaryDetail the secondary detail
     * @param grantType the grant type
     * @param opco the operator code associated with login credentials
     * @param additionalParams the values to add to the request
     * @return the login result
     */
    protected AtpHelper$LoginResult runProvisionOperation(String primaryDetail, String secondaryDetail,
            String grantType, final String opco, final Object additionalParams) {
        AtpHelper$LoginResult res;
        final AtpHelper$LoginResult result = new AtpHelper$LoginResult(this);

        final String currentOpco = mApiConfigManager.getOpco();
        final String resultOpco = (opco != null) ? opco : currentOpco;

        // The operator token comes from the carrier details of the configured OpCo. The passed
        // OpCo is sent only when no carrier details exist.
        String operatorToken = null;
        CarrierDetails carrierDetails =
                mApiConfigManager.getCarrierDetailsFromOpco(currentOpco);
        if (carrierDetails != null) {
            operatorToken = carrierDetails.getOperatorToken();
        }

        String operatorTokenForRequest = operatorToken;

        if (carrierDetails == null) {
            operatorTokenForRequest = resultOpco;
        }
        // All shown callers pass a null grant type, so provisioning goes through the global
        // factory.
        ATPOperationFactory atpOperationFactory = mGlobalATPOperationFactory;
        if ("refresh_token".equals(grantType)) {
            atpOperationFactory = mLocalATPOperationFactory;
        }
        atpOperationFactory.newPostProvisionOperation(
                PROVISION_TYPE_USER_DETAILS,
                PROVISION_VERIFICATION_FLOW_AUTO,
                grantType,
                null, // clientId
                primaryDetail,
                null, // confirmNewPassword
                null, // countryCode
                null, // phoneNumber
                secondaryDetail,
                operatorTokenForRequest,
                additionalParams,
                result)
                .run();
        res = result;

        return res;
    }

    /**
     * Run operation to logout ATP session.
     *
     * @param dcLcid the dc lcid
     * @param dcContextId the dc context id
     * @param refreshToken the refresh token
     * @return the logout result
     */
    protected AtpHelper$LogoutResult runLogoutOperation(String dcLcid, String dcContextId, String refreshToken) {
        // Logout always uses the global factory, and its result is read right after run().
        final AtpHelper$LogoutResult result = new AtpHelper$LogoutResult(this);
        mGlobalATPOperationFactory
        .newLogoutOperation(
                dcLcid, dcContextId, refreshToken, result).run();
        return result;
    }

    /**
     * Adds the mock mdin enrichment.
     *
     * @param additionalParams inserts MDIN into the AtpAdditionalHttpParams
     */
    protected void addMockMISDNEnrichment(AtpAdditionalHttpParams additionalParams) {
        // Debug-only MSISDN. With no value set, no enrichment header is added.
        String misdn = mDebugProperties
                .getValue("fake.msisdn");
        if (!TextUtils.isEmpty(misdn)) {
            additionalParams.addExtraHeader(ENRICHMENT_HEADER_NAME, misdn);
        }
    }


}
