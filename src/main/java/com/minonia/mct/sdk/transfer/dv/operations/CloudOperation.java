package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class CloudOperation<Params, OperationResult, Result> {

    protected final Log log;
    protected final DvConfiguration configuration;
    protected final CloudAuthHelper authHelper;
    protected final DvApi api;

    private volatile boolean cancelled = false;

    public CloudOperation(Log logger, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        this.log = logger;
        this.configuration = configuration;
        this.authHelper = authHelper;
        this.api = api;
    }

    /**
     * Perform an http call with automatic token refresh and upto two attempts before failing and giving up.
     *
     * @param params parameter array that is given to the implemention
     * @return result of the http call.
     */
    public final Result execute(Params... params) throws RemoteStorageManager.RemoteStorageManagerException {
        // Stays null if both attempts fail or the operation is cancelled before a request
        // succeeds.
        OperationResult result = null;

        // A token is fetched once before the first attempt, so a null token from the callback
        // throws before any request is made.
        if (!cancelled) authHelper.fetchToken(false);

        if (!cancelled) {
            // Try up to two times
            // to perform the http call
            for (int i = 0; i < 2 && !cancelled; i++) {
                try {
                    result = performRequest(params);
                    break;
                } catch (RetrofitError e) {
                    Response response = e.getResponse();
                    if (response != null) {
                        int responseCode = response.getStatus();

                        // A 401 or 403 fetches a token again before the next try. Other statuses,
                        // and errors with no response, go straight to the pause. Only the first
                        // failure (i == 0) pauses for 5000 ms, so two failures cost one pause.
                        if ((responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) && !cancelled) {
                            // The problem was related to user being unauthorized,
                            // refresh the token
                            authHelper.fetchToken(true);
                        }
                    }
                    // wait and try again
                    try {
                        // pause if it was not our last try
                        if (i <= 0) Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        // don't care
                    }
                }
            }
        }
        
        // processResult is only reached with a non-null result from a run that was not cancelled;
        // anything else throws.
        if (cancelled || result == null) {
            throw new RemoteStorageManager.RemoteStorageManagerException("Got null result");
        }

        Result processedResult = processResult(result, params);

        return processedResult;
    }

    /**
     * Notify this operation it should stop.
     */
    public final void cancel() {
        // Only sets a flag that is checked between steps; a request already running is not stopped
        // by this.
        cancelled = true;
    }

    protected abstract OperationResult performRequest(Params... params);

    protected abstract Result processResult(OperationResult result, Params... params);
}
