/*
 * Collects the outcome of one ATP request as its callback: the operation calls onSuccess or
 * onFailure, and the caller reads the flags afterwards. Both paths pass the HTTP status to the
 * helper's maintenance mode. A failure with status 400 to 499 is marked unauthorized, and any
 * Errors object attached to the exception is kept.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCResponse;
import com.minonia.cloudsdk.impl.authentication.atp.core.Errors;

/**
 * The Class LoginResult.
 *
 */
public class AtpHelper$LoginResult implements LCCCallback {

    /**
     * Used only to reach the helper's maintenance mode, which both callbacks update.
     */
    final AtpHelper atpHelper;

    protected boolean mSuccess;
    protected LCCResponse mSuccessResult;
    protected boolean mUnauthorized;
    protected Throwable mFailureResult;
    protected Errors mErrors;

    /**
     * Starts as neither success nor unauthorized, so reading the flags before any callback reports
     * a plain failure.
     */
    protected AtpHelper$LoginResult(final AtpHelper atpHelper) {
        this.atpHelper = atpHelper;
        mSuccess = false;
        mSuccessResult = null;
        mUnauthorized = false;
        mFailureResult = null;
        mErrors = null;
    }

    @Override
    public void onFailure(final Throwable failureResult) {
        mFailureResult = failureResult;
        if (mFailureResult != null) {
            // Only an LCCException carries a status and error object; any other throwable is
            // stored but leaves mUnauthorized false.
            if (mFailureResult instanceof LCCException) {
                final LCCException e = (LCCException) mFailureResult;
                int statusCode = e.getStatusCode();

                atpHelper.mMaintenanceMode.setHttpCode(statusCode);

                final Object err = e.getObject();
                if (err instanceof Errors) {
                    mErrors = (Errors) err;
                }

                // For example, 401 or 404 marks the failure unauthorized; 500 does not.
                if (statusCode >= 400 && statusCode < 500) {
                    mUnauthorized = true;
                }
            }
        }
    }

    @Override
    public void onSuccess(final LCCResponse successResult) {
        mSuccessResult = successResult;
        if (mSuccessResult != null) {
            atpHelper.mMaintenanceMode.setHttpCode(mSuccessResult.getStatusCode());
        }
        // A null response counts as failure and leaves the maintenance status untouched.
        mSuccess = mSuccessResult != null;
    }

    @Override
    public void onProgress(long written, long total) {
        // nothing to do here
    }

    /**
     * Checks if is success.
     *
     * @return true, if is success
     */
    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Gets the success result.
     *
     * @return the success result
     */
    public LCCResponse getSuccessResult() {
        return mSuccessResult;
    }

    /**
     * Checks if is unauthorized failure.
     *
     * @return true, if is unauthorized failure
     */
    public boolean isUnauthorizedFailure() {
        return mUnauthorized;
    }

    /**
     * Gets the failure result.
     *
     * @return the failure result
     */
    public Throwable getFailureResult() {
        return mFailureResult;
    }

    /**
     * Gets the errors.
     *
     * @return the errors
     */
    public Errors getErrors() {
        return mErrors;
    }
}
