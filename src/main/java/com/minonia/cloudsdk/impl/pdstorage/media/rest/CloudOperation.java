/*
 * Runs one REST call with authentication checks and a single retry. execute first makes sure auth
 * info exists, then calls the subclass's executeOperation up to MAX_ATTEMPTS times. A 401 or 403
 * forces a token refresh, and any other HTTP status becomes a PDStorageManagerException. A
 * successful result goes to processOperationResult, whose value execute returns. cancel sets a
 * flag that execute checks before authentication, before each attempt and before the result is
 * processed.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.rest;

import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

import lombok.SneakyThrows;

import java.net.HttpURLConnection;

public abstract class CloudOperation<Params, OperationResult, Result, Api> {

    protected static final String TAG = "CloudOperation";

    /**
     * Milliseconds waited between the first and second attempt.
     */
    public static final int RETRY_SLEEP_TIME = 5000;

    public static final int MAX_ATTEMPTS = 2;

    protected final Api mRestApi;

    protected IAccessInfo mAccessInfo;

    protected final CloudAuthHelper mCloudAuthHelper;

    protected final Log mLog;

    /**
     * When set, a 401 or 403 ends the retry loop at once instead of refreshing the token.
     */
    protected boolean mDisableRefreshToken;

    private boolean mIsCancelled = false;

    public void disableRefreshToken() {
        mDisableRefreshToken = true;
    }

    public CloudOperation(Log log, CloudAuthHelper cloudAuthHelper, Api api, IAccessInfo accessInfo) {
        mLog = log;
        mCloudAuthHelper = cloudAuthHelper;
        mRestApi = api;
        mAccessInfo = accessInfo;
    }

    @SneakyThrows
    public Result execute(Params... params) {
        mLog.i(TAG, "execute %s +", this.getClass().getSimpleName());

        OperationResult operationResult = null;

        if (mIsCancelled == false) {
            // Throws OPERATION_FAILED before any attempt when no auth info can be obtained; a null
            // mAccessInfo passes a null id.
            mCloudAuthHelper.getAuthInfo(mAccessInfo == null ? null : mAccessInfo.getId(), false);
        }

        // Example: attempt 0 gets 401, the token is force-refreshed and the thread sleeps 5000 ms;
        // attempt 1 gets 401 again and refreshes once more without sleeping. The loop then ends
        // with operationResult null, and throwOnNull raises OPERATION_FAILED.
        for (int i = 0; i < MAX_ATTEMPTS && mIsCancelled == false; i++) {
            try {
                operationResult = executeOperation(params);
                mLog.d(TAG, "operation output is %s", operationResult);
                break; // Stop if all is OK
            } catch (RetrofitError e) {
                mLog.d(TAG, "execute :: %s", e);

                final Response response = e.getResponse();
                // A RetrofitError without a response, such as a connection failure, skips the
                // status handling and goes straight to the retry wait.
                if (response != null) {
                    int statusCode = response.getStatus();
                    mLog.d(TAG, "execute :: status = %d, reason = '%s'", statusCode, response.getReason());
                    if (statusCode == HttpURLConnection.HTTP_FORBIDDEN || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // We got a 401/403 ---> problem with auth token
                        if (mDisableRefreshToken) {
                            break;
                        } else {
                            // A forced refresh that leaves no auth info throws from getAuthInfo
                            // and ends execute here.
                            if (mIsCancelled == false) {
                                // Try to force another refresh of the access
                                // token.
                                mCloudAuthHelper.getAuthInfo(mAccessInfo == null ? null : mAccessInfo.getId(), true);
                            }
                        }
                    } else {
                        PDStorageManagerException exception = new PDStorageManagerException(e);
                        exception.setCode(ErrorCode.ERR_HTTP_CODE);
                        exception.setHttpCode(statusCode);
                        throw exception;
                    }

                }
                // Waits 5000 ms only after the first failed attempt; the last attempt ends without
                // waiting. An interrupt restores the thread's interrupt flag and ends the loop.
                if (i <= 0) {
                    // Wait after the first try before the next one
                    try {
                        Thread.sleep(RETRY_SLEEP_TIME);
                    } catch (InterruptedException err) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }

        // A cancelled run fails here even if an attempt succeeded.
        throwOnNull(mIsCancelled ? null : operationResult);

        Result result = processOperationResult(operationResult, params);

        mLog.i(TAG,
                "execute %s - (%s) -",
                this.getClass().getSimpleName(),
                result == null ? "(null)" : result.toString() /* May fail if overrides toString */);

        return result;
    }

    @SneakyThrows
    private void throwOnNull(OperationResult operationResult) {
        if (operationResult == null) {
            throw new PDStorageManagerException(ErrorCode.OPERATION_FAILED);
        }
    }

    private void cancelOperation() {
    };

    public void cancel() {
        mIsCancelled = true;
        cancelOperation();
    }

    protected abstract OperationResult executeOperation(Params... params);

    protected abstract Result processOperationResult(OperationResult operationResult, Params... params);
}
