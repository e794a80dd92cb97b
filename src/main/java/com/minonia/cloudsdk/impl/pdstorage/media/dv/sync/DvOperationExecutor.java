/*
 * Runs an LCC operation with retries and exponential backoff, reading each run's outcome from a
 * VaultLCCCallback. Each attempt takes a fresh access token from the CloudSDK authentication
 * manager. When a DVOperationFactory is given, the token and the vault content directory are set
 * on it before the run. A response ends the loop and is returned. A 401 or 403 triggers a token
 * refresh, server errors and a few client errors are retried, and other failures are thrown. Every
 * HTTP status seen is passed to MaintenanceMode.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.DVOperationFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.util.Log;

import java.net.HttpURLConnection;

//This class provides implementations of DV work
public class DvOperationExecutor {

    private static final String TAG = "DvOperationExecutor";

    private final ApiConfigManager mApiConfigManager;
    private final Log mLog;
    private final HttpRequestHelper mHttpRequestHelper;
    private final MaintenanceMode mMaintenanceMode;

    public DvOperationExecutor(ApiConfigManager apiConfigManager, Log log, HttpRequestHelper httpRequestHelper,
    		MaintenanceMode maintenanceMode) {
        mApiConfigManager = apiConfigManager;
        mLog = log;
        mHttpRequestHelper = httpRequestHelper;
        mMaintenanceMode = maintenanceMode;
    }

    public LCCResponse runLccOperation(DVOperationFactory dvOperationFactory, DvOperationExecutor$VaultLCCCallback lccCallback,
                                          LCCOperation operation, IAccessInfo accessInfo, String vaultDir, String vaultContentDir) throws LCCException {

        // Backoff base in milliseconds, as passed to Thread.sleep; it doubles after each wait.
        int preAuthNextRetryInterval = mApiConfigManager.getHttpInitialRetryInterval();

        int maxAttempts = mApiConfigManager.getHttpMaxAttempts();

        String accountId = accessInfo.getId();

        String currentAccessToken;

        // With maxAttempts of 0 or less the loop never runs, and the method ends in the bare
        // IllegalStateException at the end.
        for(int currentAttempt = 0; currentAttempt < maxAttempts; currentAttempt++) {

            // Fetched on every attempt so that a token refreshed after a 401 or 403 is used by the
            // next run.
            currentAccessToken = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessToken(accountId);
            if (dvOperationFactory != null) {
                dvOperationFactory.setUserUid(vaultContentDir);
                dvOperationFactory.setToken(currentAccessToken);
            }

            // The callback fields are read straight after this call, so the operation must report
            // to lccCallback before run returns.
            operation.run();

            // A response of any status code is returned as is, once its code has been recorded.
            if (lccCallback.lccResponse != null) {
                mMaintenanceMode.setHttpCode(lccCallback.lccResponse.getStatusCode());
                return lccCallback.lccResponse;
            } else if (lccCallback.throwable != null) {

                // Seconds taken from Retry-After; zero means the backoff interval is used instead.
                int attemptLength = 0;
                if (lccCallback.throwable instanceof LCCException) {

                    LCCException lccException = (LCCException) lccCallback.throwable;

                    mMaintenanceMode.setHttpCode(lccException.getStatusCode());

                    if (mHttpRequestHelper != null) {
                        mHttpRequestHelper.checkForAuthenticationError(lccException, currentAccessToken, true);
                    }

                    // A 401 or 403 leads to a token refresh. A 5xx, a 408, or a 400 whose first
                    // Errors entry is an Error with code 2950 is retried. Any other LCCException
                    // is thrown at once.
                    if (lccException.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED || lccException.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {

                        boolean retryAfterReauthenticate;
                        try {
                            retryAfterReauthenticate = ((IAuthenticationManagerEx)CloudSDK.getInstance()
                                    .getAuthenticationManager()).refreshAccessTokenEx(accountId, true, null);
                        } catch (AuthenticationException e) {
                            // A refresh that cannot be done counts as a failed refresh.
                            retryAfterReauthenticate = false;
                        }
                        // After a successful refresh, the next attempt waits the normal backoff
                        // interval rather than a Retry-After value.
                        attemptLength = 0;
                        if (!retryAfterReauthenticate) {
                            //Stop retry attempts
                            break;
                        }
                    } else if (lccException.getStatusCode() / 100 == 5 || lccException.getStatusCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || (
                            lccException.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST &&
                                    lccException.getObject() != null &&
                                    lccException.getObject() instanceof Errors &&
                                    ((Errors)lccException.getObject()).getErrors() != null &&
                                    ((Errors)lccException.getObject()).getErrors().size() > 0 &&
                                    ((Errors)lccException.getObject()).getErrors().get(0) instanceof com.bridato.lcc.dv.model.Error &&
                                    ((com.bridato.lcc.dv.model.Error)((Errors)lccException.getObject()).getErrors().get(0)).getCode() != null &&
                                    ((com.bridato.lcc.dv.model.Error)((Errors)lccException.getObject()).getErrors().get(0)).getCode() == 2950)) {
                        //Retryable error: wait for the Retry-After header value if present

                        KeyValuePair[] headers = lccException.getHeaders();
                        // The last parsable Retry-After header wins; a non-numeric value is
                        // skipped and leaves the backoff in use.
                        for (KeyValuePair header : headers) {
                            if ("Retry-After".equalsIgnoreCase(header.getKey())) {
                                try {
                                    //Get HTTP Header Retry-After seconds value
                                    attemptLength = Integer.parseInt(header.getValue());
                                } catch (NumberFormatException e) {
                                }
                            }
                        }
                    } else {
                        throw (LCCException) lccCallback.throwable;
                    }
                } else if (lccCallback.throwable instanceof InterruptedException) {
                    // An interrupted operation stops retrying and ends in the
                    // IllegalStateException at the end.
                    break;
                }

                // Failures that are neither LCCException nor InterruptedException also reach here
                // and are retried. A wait happens only if another attempt remains; the last failed
                // attempt rethrows instead.
                if (currentAttempt != maxAttempts - 1) {
                    // Wait between retry attempts.
                    try {
                        if (attemptLength != 0) {
                            // Example: Retry-After 5 sleeps 5000 ms, and the backoff base still
                            // doubles afterwards.
                            Thread.sleep(attemptLength * 1000);
                        } else {
                            // Example with a 1000 ms base and three attempts: the first two
                            // failures sleep 1000 ms and then 2000 ms, and the third failure is
                            // thrown.
                            Thread.sleep(preAuthNextRetryInterval);
                        }
                    } catch (InterruptedException ex) {
                        // An interruption during the wait ends the retries, the same way as an
                        // interrupted operation.
                        break;
                    }
                    //Increase sleep interval
                    preAuthNextRetryInterval *= 2;
                } else {
                    //Re-throw exception
                    if (lccCallback.throwable instanceof LCCException) {
                        throw (LCCException) lccCallback.throwable;
                    }
                    // Non-LCC failures are wrapped, with the original kept as the cause.
                    throw new IllegalStateException(lccCallback.throwable);
                }
            } else {
                // With neither field set, the operation reported nothing, and that also stops the
                // loop.
                break;
            }
        }
        // Reached only when the loop is left by break or never runs: a failed refresh, an
        // interruption, an empty callback, or no attempts allowed.
        throw new IllegalStateException();
    }
}
