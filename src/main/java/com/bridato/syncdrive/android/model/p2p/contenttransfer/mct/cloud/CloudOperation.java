package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.util.Log;

/**
 * Common base class for all cloud operations
 * 
 * 
 * @param <Params> operation parameters
 * @param <OperationResult> result of run operation
 * @param <Result> result of processOperation
 */
public abstract class CloudOperation<Params, OperationResult, Result> {

    private final HttpRequest httpRequest;

    protected final RemoteDescriptionFactory remoteDescriptionFactory;

    protected final CloudAuthHelper authHelper;

    protected final Log log;

    private final ApiConfigManager apiConfigManager;

    protected final String basePath;

    private volatile boolean cancelled = false;

    public CloudOperation(final Log log, final CloudAuthHelper authHelper, final RemoteDescriptionFactory remoteDescriptionFactory,
            final ApiConfigManager apiConfigManager, final HttpRequest httpRequest) {
        this.log = log;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.authHelper = authHelper;
        this.apiConfigManager = apiConfigManager;
        this.httpRequest = httpRequest;
        // For example, a repository name "repo" gives the basePath "/repo".
        basePath = String.format("/%s", this.apiConfigManager.getRepositoryName());
    }

    /**
     * Runs the operation; if it fails because of authentication, waits for
     * re-authentication and runs it once more
     */
    public final Result execute(Params... params) throws RemoteStorageManagerException {

        OperationResult operationResult = null;

        // cancelled is rechecked before each step; once it is set, no further request starts.
        if (!cancelled) {
            authHelper.ensureRepoAndFolder();
        }

        if (!cancelled) {
            operationResult = runOperation(params);
        }

        if (!cancelled) {
            // A null result counts as failure. It is retried once, and only after the helper
            // recorded an authentication failure and re-authentication succeeded; any other null
            // throws at once.
            final boolean fail = operationResult == null;
            if (fail) {
                if (authHelper.isAuthFailed()) {
                    authHelper.ensureAuthenticated();
                    authHelper.clearAuthFailed();
                }
                else {
                    throw new RemoteStorageManagerException("Got null result and the reason is not auth failure");
                }
            }
            if (fail && !cancelled) {
                operationResult = runOperation(params);
            }
        }

        // A result that arrived before cancel() is discarded, so a cancelled run always ends in
        // the "Got null result" exception.
        if (cancelled) {
            operationResult = null;
        }

        if (operationResult != null) {
            Result result = processResult(operationResult, params);
            return result;
        } else {
            throw new RemoteStorageManagerException("Got null result");
        }

    }

    /**
     * Also disables the HttpRequest given to this operation. CloudRemoteStorageManager passes its
     * single injected instance to every operation it builds.
     */
    public final void cancel() {
        cancelled = true;
        httpRequest.setEnabled(false);
    }

    /**
     * Run operation
     * Subclasses put the CA logic here
     */
    protected abstract OperationResult runOperation(Params... params);

    /**
     * Process the result of operation into the final result
     * This method is called if run operation does not return null
     * Subclasses put here their transformation
     */
    protected abstract Result processResult(OperationResult operationResult, Params... params);
}
