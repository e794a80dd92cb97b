package com.minonia.cloudsdk.impl.authentication.atp;

import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.INVALID_PARAMETER;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_FAILED;
import static com.minonia.cloudsdk.api.CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationChallengeType;
import com.minonia.cloudsdk.api.authentication.EAuthenticationCodeKey;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.EPermission;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.authentication.ProvisioningInfo;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.AuthenticationInfoImpl;
import com.minonia.cloudsdk.impl.authentication.BAuthenticationManagerImpl;
import com.minonia.cloudsdk.impl.authentication.atp.core.ATPOperationFactory;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.utils.FileContentMapper;
import com.minonia.cloudsdk.utils.RamDescriptionContainerHandler;
import com.minonia.cloudsdk.utils.cache.ListCacheManagerImpl;
import com.minonia.storage.factory.impl.FileFactoryImpl;

/**
 * The CloudSDK authentication manager: signs the user in to the carrier's token server (ATP),
 * provisions accounts, logs out, refreshes the access token and asks for forgotten or changed
 * passwords. Each request runs as an operation on a background thread and reports through its
 * callback; token refreshes asked for by the storage layer (IAuthenticationManagerEx) run on the
 * caller's thread. The session (user id, context token and one access info per repository, "1"
 * being the user's own) is held in an AuthenticationInfoImpl.
 *
 * Requests go to the global ATP address of the selected carrier (sign-in, provisioning, password
 * requests, logout) and to the local ATP address of the carrier's SNC configuration (token refresh).
 */
public class ATPAuthenticationManager extends BAuthenticationManagerImpl
        implements IAuthenticationManager, IAuthenticationManagerEx {

    /** Id of the access info of the user's own repository. */
    public static final String DEFAULT_REPOSITORY_ID = "1";

    AtpHelper mAtpHelper;
    AuthenticationStorage mAuthenticationStorage;
    volatile AuthenticationInfoImpl mAuthenticationInfo;
    volatile String mLogin;
    volatile ProvisioningInfo mProvisioningInfo;

    private final Object mRefreshLock = new Object();

    public ATPAuthenticationManager(Context context) {
        init(context);
        mCloudSDKConfigurationManager = (CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager();
        mAuthenticationStorage = miCloudSDKShareObject.getAuthenticationStorage();

        ApiConfigManager apiConfigManager = mCloudSDKConfigurationManager.getApiConfigManager();
        Client client = miCloudSDKShareObject.getClient();
        GlobalAtpConfiguration globalConfiguration = new GlobalAtpConfiguration(apiConfigManager, mLog, client);
        LocalAtpConfiguration localConfiguration = new LocalAtpConfiguration(apiConfigManager, mLog, client);
        // One HTTP stack for both servers; only the address differs between the two factories.
        Platform platform = new AtpPlatform(AndroidPlatformFactory.createPlatform(context, globalConfiguration),
                apiConfigManager, mLog, client);
        ATPOperationFactory globalFactory = new ATPOperationFactory(platform, globalConfiguration);
        ATPOperationFactory localFactory = new ATPOperationFactory(platform, localConfiguration);

        // The list cache is cleared when a sign-in moves the user to another configuration server.
        ListCacheManagerImpl listCacheManager = new ListCacheManagerImpl(miCloudSDKShareObject.getDeviceProperties(),
                mLog, null, null, miCloudSDKShareObject.getDataStorage(),
                new RamDescriptionContainerHandler(mLog, miCloudSDKShareObject.getDeviceProperties()),
                new FileContentMapper(), new FileFactoryImpl());

        mAtpHelper = new DefaultAtpHelper(apiConfigManager, mCloudSDKConfigurationManager.getApiConfigUpdater(), mLog,
                listCacheManager, null, localFactory, globalFactory, new LcidChangeHandler(this),
                miCloudSDKShareObject.getDebugProperties(), mAuthenticationStorage,
                miCloudSDKShareObject.getMaintenanceMode());

        restoreSession();
    }

    /**
     * A session kept from an earlier run (user id and context token in the storage) is taken up
     * again, so that its token can be refreshed without a new sign-in.
     */
    private void restoreSession() {
        if (!TextUtils.isEmpty(mAuthenticationStorage.getDvUserUid())
                && !TextUtils.isEmpty(mAuthenticationStorage.getContextToken())) {
            mAuthenticationInfo = new AuthenticationInfoImpl(mAuthenticationStorage.getDvUserUid(),
                    mAuthenticationStorage.getContextToken(), mAuthenticationStorage.getEmail());
            addRepositories();
        }
    }

    public void close() {
        if (mIAuthenticationManagerListeners != null) {
            mIAuthenticationManagerListeners.clear();
        }
    }

    private void execute(ATPAuthenticationManagerOperation operation) {
        // The pool, not the serial queue: a callback that waits for a token refresh must not sit
        // in front of that refresh.
        operation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---- IAuthenticationManager ----------------------------------------------------------------

    @Override
    public void authenticate(EAuthenticationKey key, String loginName, String clearPassword,
            IAuthenticationManager.IAuthenticationCallback callback) {
        execute(new AuthenticateOperation(this, key, clearPassword, loginName, callback));
    }

    @Override
    public void logout(IAuthenticationManager.IAuthenticationCallback callback) {
        execute(new LogoutOperation(this, callback));
    }

    @Override
    public void provision(ProvisioningInfo provisioningInfo, IAuthenticationManager.IAuthenticationCallback callback) {
        execute(new ProvisionAndLoginOperation(this, provisioningInfo, callback));
    }

    @Override
    public void refreshAccessToken(IAuthenticationManager.IRefreshTokenCallback callback) {
        execute(new RefreshTokenOperation(this, callback));
    }

    @Override
    public void forgotPassword(EAuthenticationKey key, String loginName,
            IAuthenticationManager.IForgotPasswordCallback callback) {
        execute(new ForgotPasswordOperation(this, loginName, callback));
    }

    @Override
    public void resetPassword(EAuthenticationChallengeType challengeType, String responseCode,
            IAuthenticationManager.IAuthenticationCallback callback) {
        execute(new ResponseCheckOperation(this, responseCode, callback));
    }

    /**
     * The old password, or the code the user received, confirms the change: which of the two is
     * sent is chosen by oldPasswordKey.
     */
    @Override
    public void updatePassword(EAuthenticationCodeKey oldPasswordKey, String login, String oldPassword, String code,
            String newPassword, IAuthenticationManager.IAuthenticationCallback callback) {
        String keyValue = oldPasswordKey == EAuthenticationCodeKey.PASSWORD ? oldPassword : code;
        execute(new ChangePasswordOperation(this, keyValue, callback, newPassword, login));
    }

    @Override
    public IAuthenticationInfo getAuthenticationInfo() {
        return mAuthenticationInfo;
    }

    // ---- helpers of the operations -------------------------------------------------------------

    /**
     * Checks a login name and the environment. A failure goes to the callback, or is thrown when
     * there is none.
     */
    boolean checkParameters(String keyValue, IAuthenticationManager.IAuthenticationCallback callback)
            throws AuthenticationException {
        if (TextUtils.isEmpty(keyValue)) {
            return reportInvalid(new AuthenticationException(INVALID_PARAMETER), callback);
        }
        return checkEnvironment(callback);
    }

    /**
     * Checks the account to provision (user name and password) and the environment. A failure goes
     * to the callback, or is thrown when there is none.
     */
    boolean checkParameters(ProvisioningInfo provisioningInfo, IAuthenticationManager.IAuthenticationCallback callback)
            throws AuthenticationException {
        if (provisioningInfo == null || TextUtils.isEmpty(provisioningInfo.getUsername())
                || TextUtils.isEmpty(provisioningInfo.getAccountPassword())) {
            return reportInvalid(new AuthenticationException(INVALID_PARAMETER), callback);
        }
        return checkEnvironment(callback);
    }

    private boolean checkEnvironment(IAuthenticationManager.IAuthenticationCallback callback)
            throws AuthenticationException {
        if (miCloudSDKShareObject != null) {
            CloudSDKException environmentError = miCloudSDKShareObject.checkEnvironment();
            if (environmentError != null) {
                return reportInvalid(new AuthenticationException(environmentError), callback);
            }
        }
        return true;
    }

    private boolean reportInvalid(AuthenticationException error, IAuthenticationManager.IAuthenticationCallback callback)
            throws AuthenticationException {
        if (callback == null) {
            throw error;
        }
        callback.onError(error);
        return false;
    }

    /**
     * Registers the user's own repository ("1") in the session, with the access token, its expiry
     * and the additional values of the last sign-in or refresh.
     */
    void addRepositories() {
        AuthenticationInfoImpl authenticationInfo = mAuthenticationInfo;
        if (authenticationInfo == null) {
            return;
        }
        AccessInfoImpl accessInfo = new AccessInfoImpl(
                mCloudSDKConfigurationManager.getApiConfigManager().getDefaultRepoName(),
                DEFAULT_REPOSITORY_ID,
                mAuthenticationStorage.getShortLivedToken(),
                mAuthenticationStorage.getExpirationDate(),
                mAuthenticationStorage.getAdditionalInfos(),
                authenticationInfo.getUserid());
        accessInfo.setPermissions(EPermission.READWRITE);
        accessInfo.setMine(true);
        authenticationInfo.addRepository(accessInfo);
    }

    /**
     * Gets a new access token for a repository (null for the user's own) and reports it to the
     * callback. The user's own token is refreshed at the local ATP with the context token; a
     * shared repository's token comes from the group space service. Without a callback a failure
     * is thrown.
     */
    void myRefreshAccessToken(String repoId, IAuthenticationManager.IRefreshTokenCallback callback)
            throws AuthenticationException {
        String repository = TextUtils.isEmpty(repoId) ? DEFAULT_REPOSITORY_ID : repoId;
        if (!DEFAULT_REPOSITORY_ID.equals(repository)) {
            IAccessInfo accessInfo = getRepositoryAccessInfo(repository);
            if (accessInfo == null) {
                reportRefreshError(new AuthenticationException(INVALID_PARAMETER), callback);
                return;
            }
            if (accessInfo instanceof AccessInfoImpl && ((AccessInfoImpl) accessInfo).getShared()) {
                accessInfo.refreshAccessToken(callback);
                return;
            }
        }

        String token;
        synchronized (mRefreshLock) {
            AuthenticationInfoImpl authenticationInfo = mAuthenticationInfo;
            String userId = authenticationInfo != null ? authenticationInfo.getUserid()
                    : mAuthenticationStorage.getDvUserUid();
            String refreshToken = authenticationInfo != null ? authenticationInfo.getRefreshToken()
                    : mAuthenticationStorage.getContextToken();
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(refreshToken)) {
                mLog.w(AuthenticationConstants.TAG_CLOUD_SDK, "no session to refresh");
                reportRefreshError(new AuthenticationException(OPERATION_UNAUTHORIZED), callback);
                return;
            }
            try {
                mAtpHelper.doAuth(userId, refreshToken);
            } catch (AtpExceptions$AtpLoginUnauthorizedException e) {
                mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
                reportRefreshError(new AuthenticationException(OPERATION_UNAUTHORIZED), callback);
                return;
            } catch (AtpExceptions$AtpLoginFailedException e) {
                mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
                reportRefreshError(new AuthenticationException(OPERATION_FAILED), callback);
                return;
            } catch (AuthenticationException e) {
                mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
                reportRefreshError(e, callback);
                return;
            } catch (CloudSDKException e) {
                mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, e);
                reportRefreshError(new AuthenticationException(OPERATION_FAILED), callback);
                return;
            }

            token = mAuthenticationStorage.getShortLivedToken();
            // A new context token, if the server sent one, replaces the old one in the session.
            String contextToken = mAuthenticationStorage.getContextToken();
            if (authenticationInfo == null) {
                mAuthenticationInfo = new AuthenticationInfoImpl(mAuthenticationStorage.getDvUserUid(),
                        contextToken, mAuthenticationStorage.getEmail());
            } else {
                authenticationInfo.setInfo(authenticationInfo.getUserid(), contextToken, authenticationInfo.getEmail());
            }
            addRepositories();
        }
        mLog.d(AuthenticationConstants.TAG_CLOUD_SDK, "access token refreshed");
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    private void reportRefreshError(AuthenticationException error, IAuthenticationManager.IRefreshTokenCallback callback)
            throws AuthenticationException {
        if (callback == null) {
            throw error;
        }
        callback.onError(error);
    }

    /**
     * Handles a failed token refresh. When the server refused the session on the last attempt,
     * the access token is dropped and, if asked, the listeners are told that authentication
     * failed; an interrupted attempt changes nothing.
     */
    public void onAuthError(AuthenticationException error, boolean isLastAttempt, boolean notifyListeners,
            boolean isInterrupt) {
        mLog.e(AuthenticationConstants.TAG_CLOUD_SDK, "token refresh failed: ", error.getCode(),
                " last attempt: ", isLastAttempt, " interrupted: ", isInterrupt);
        if (isInterrupt || !isLastAttempt || error.getCode() != OPERATION_UNAUTHORIZED) {
            return;
        }
        mAuthenticationStorage.addExpiredAccessToken(mAuthenticationStorage.getShortLivedToken());
        AuthenticationInfoImpl authenticationInfo = mAuthenticationInfo;
        if (authenticationInfo != null) {
            IAccessInfo accessInfo = authenticationInfo.getAccessInfo(DEFAULT_REPOSITORY_ID);
            if (accessInfo instanceof AccessInfoImpl) {
                ((AccessInfoImpl) accessInfo).setAccessToken(null);
            }
        }
        if (notifyListeners) {
            onAuthenticationError();
        }
    }

    // ---- IAuthenticationManagerEx --------------------------------------------------------------

    /**
     * Refreshes the user's access token when there is none or it is no longer good, and throws
     * when there is still none afterwards.
     */
    @Override
    public void getAuthTokenIfNeeded() throws AuthenticationException {
        if (!isUsable(getAccessToken(DEFAULT_REPOSITORY_ID))) {
            myRefreshAccessToken(DEFAULT_REPOSITORY_ID, new RefreshTokenCallbackAdapter(this, true, false));
        }
        if (TextUtils.isEmpty(getAccessToken(DEFAULT_REPOSITORY_ID))) {
            throw new AuthenticationException(OPERATION_UNAUTHORIZED);
        }
    }

    private boolean isUsable(String accessToken) {
        return !TextUtils.isEmpty(accessToken) && !mAuthenticationStorage.isExpiredAccessToken(accessToken)
                && !(accessToken.equals(mAuthenticationStorage.getShortLivedToken())
                        && mAuthenticationStorage.isAccessTokenExpired());
    }

    /**
     * Refreshes a repository's access token (null for the user's own) on the caller's thread. Unless
     * forced, a token that is still good is kept. Returns whether a token was had; the outcome also
     * goes to the callback, and without one a refused session is handled by onAuthError.
     */
    @Override
    public boolean refreshAccessTokenEx(String repoId, boolean force,
            final IAuthenticationManager.IRefreshTokenCallback callback) throws AuthenticationException {
        final String repository = TextUtils.isEmpty(repoId) ? DEFAULT_REPOSITORY_ID : repoId;
        if (!force) {
            String token = getAccessToken(repository);
            if (isUsable(token)) {
                if (callback != null) {
                    callback.onSuccess(token);
                }
                return true;
            }
        }
        if (!DEFAULT_REPOSITORY_ID.equals(repository) && getRepositoryAccessInfo(repository) == null) {
            throw new AuthenticationException(INVALID_PARAMETER);
        }
        final boolean[] refreshed = {false};
        myRefreshAccessToken(repository, new IAuthenticationManager.IRefreshTokenCallback() {
            @Override
            public void onSuccess(String token) {
                refreshed[0] = !TextUtils.isEmpty(token);
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }

            @Override
            public void onError(AuthenticationException error) {
                if (callback != null) {
                    callback.onError(error);
                } else {
                    onAuthError(error, true, true, false);
                }
            }
        });
        return refreshed[0];
    }

    @Override
    public void addRepository(IAccessInfo repositoryAccessInfo) {
        AuthenticationInfoImpl authenticationInfo = mAuthenticationInfo;
        if (authenticationInfo != null) {
            authenticationInfo.addRepository(repositoryAccessInfo);
        }
    }

    @Override
    public IAccessInfo getRepositoryAccessInfo(String repoId) {
        AuthenticationInfoImpl authenticationInfo = mAuthenticationInfo;
        if (authenticationInfo == null) {
            return null;
        }
        return authenticationInfo.getAccessInfo(TextUtils.isEmpty(repoId) ? DEFAULT_REPOSITORY_ID : repoId);
    }

    @Override
    public String getAccessToken(String repoId) {
        IAccessInfo accessInfo = getRepositoryAccessInfo(repoId);
        return accessInfo != null ? accessInfo.getAccessToken() : null;
    }

    /**
     * The id of the user who owns a repository: the signed-in user for his own repositories, the
     * owner for one shared with him. Null when the repository is not known.
     */
    @Override
    public String getUserId(String repoId) {
        IAccessInfo accessInfo = getRepositoryAccessInfo(repoId);
        if (accessInfo == null) {
            return null;
        }
        if (accessInfo instanceof AccessInfoImpl && !((AccessInfoImpl) accessInfo).isMine()
                && !TextUtils.isEmpty(((AccessInfoImpl) accessInfo).getOwner())) {
            return ((AccessInfoImpl) accessInfo).getOwner();
        }
        AuthenticationInfoImpl authenticationInfo = mAuthenticationInfo;
        return authenticationInfo != null ? authenticationInfo.getUserid() : null;
    }
}
