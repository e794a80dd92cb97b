/*
 * Base for pausable OSG storage operations. It keeps the identifiers, state and transaction id
 * that survive a pause, and it runs one LCC request with token checks and retries. A subclass
 * builds an LCCOperation whose outcome lands in a MessageLCCCallback, then calls runLccOperation.
 * That method refreshes credentials before each attempt, returns the first response, refreshes the
 * token after HTTP 401 and backs off exponentially between failures. The operation object is
 * itself the paused data, so writeObject and readObject must stay in step, and resume() rebuilds
 * the transient collaborators before running execute() again.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import android.net.Uri;
import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTException;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.authentication.atp.AtpAdditionalHttpParams;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.IPausableOperation;
import com.minonia.cloudsdk.utils.perf.PerformanceMeter;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.UUID;

public abstract class OsgOperation implements BPDManager$BPDOperationThread$IPausedData, IPausableOperation {
    private static final long serialVersionUID = 0L;
    protected String _operationId;
    protected String _repositoryId;
    public transient IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem> _resumeCallback;
    protected transient PerformanceMeter _perfMeter;
    protected transient IAccessInfo _accessInfo;
    protected String _transactionId;
    /**
     * Serialized as a length followed by the raw bytes; both null and an empty array are written
     * as length 0, so an empty array does not come back as an empty array.
     */
    protected byte[] _pausedOperation;
    protected transient OsgPDStorageController$PauseListener _pauseListener = null;
    protected transient IPDOperation _pdPreviousOperation = null;
    private final String TAG = "OsgOperation";
    protected transient OsgPDStorageController$OperationManager _operationManager;
    /**
     * When set, the next failure that is not an LCCException is retried even if it is an
     * InterruptedException or the state is PAUSED; runLccOperation clears it after that one retry.
     */
    protected boolean _mustRetry;
    protected transient Log mLog;
    /**
     * Cleared before each attempt and set by onConnected during the run; runLccOperation uses it
     * to restart its attempt count and back-off.
     */
    protected boolean _connectionOccured;
    /**
     * Volatile so a state written by another thread is seen by runLccOperation, which checks it
     * for PAUSED.
     */
    protected volatile OsgPDStorageController$STATE _state;

    /**
     * The field order here is the stream format: state, operation id, paused-bytes length, the
     * bytes, then transaction id. readObject reads in exactly this order, so any change must be
     * made in both.
     */
    protected void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(_state);
        out.writeObject(_operationId);
        out.writeInt((_pausedOperation == null ? 0 : _pausedOperation.length));
        if (_pausedOperation != null) {
            out.write(_pausedOperation);
        }
        // writeUTF needs a non-null string; the constructor always sets a random UUID here.
        out.writeUTF(_transactionId);
    }

    protected void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        _state = (OsgPDStorageController$STATE) in.readObject();
        _operationId = (String) in.readObject();
        int len = in.readInt();
        // A length of 0 leaves _pausedOperation unset.
        if (len > 0) {
            _pausedOperation = new byte[len];
            in.readFully(_pausedOperation, 0, len);
        }

        _transactionId = in.readUTF();
    }

    public OsgPDStorageController$STATE getState() {
        return _state;
    }

    @Override
    public abstract void cancel(CloudSDKException.ErrorCode errorCode);

    @Override
    public abstract void pause(CloudSDKException.ErrorCode errorCode) throws IOException;

    /**
     * Starts in NOT_STARTED with a fresh random transaction id. The meter tag is the given tag
     * plus, when uriPath is set, a colon and the last path segment: tag "Upload" with
     * "/dir/photo.jpg" gives "Upload:photo.jpg". The repository id is kept only when accessInfo is
     * non-null, so that resume() can look the access info up again.
     */
    protected OsgOperation(Log log, OsgPDStorageController$OperationManager operationManager,
            String operationId, String uriPath, String tag, IAccessInfo accessInfo) {
        this.mLog = log;
        _operationId = operationId;
        _state = OsgPDStorageController$STATE.NOT_STARTED;
        _transactionId = UUID.randomUUID().toString();
        _operationManager = operationManager;
        _perfMeter = new PerformanceMeter(log,
                tag
                        + (uriPath == null ? "" : ":"
                                + Uri.parse(uriPath).getLastPathSegment()),
                _operationId);
        _accessInfo = accessInfo;
        if (_accessInfo != null) {
            _repositoryId = accessInfo.getId();
        }
    }

    public abstract LCCResponse execute() throws PDStorageManagerException;

    /**
     * The operation object itself is what gets stored on pause and later handed back to the
     * controller's resume.
     */
    public BPDManager$BPDOperationThread$IPausedData getPausedData() {
        return this;
    }

    /**
     * The meter and access info are transient and so are null after deserialization. This
     * recreates the meter under the "OSG-Resume" tag and reloads access info from the repository
     * id before execute(). _operationManager must already be set, as the controller's resume does
     * before calling here.
     */
    public void resume() throws PDStorageManagerException {
        if(_perfMeter == null) {
            _perfMeter = new PerformanceMeter(mLog,"OSG-Resume",_operationId);
        }

        if(_accessInfo == null && _repositoryId != null) {
            _accessInfo = ((IAuthenticationManagerEx) _operationManager.getAuthenticationManager()).getRepositoryAccessInfo(_repositoryId);
        }

        execute();
    }

    public abstract void resetCallback();

    /**
     * Returns null when there is no transaction id, so callers must accept a null params object;
     * otherwise the id is sent in the x-tx-id header.
     */
    protected AtpAdditionalHttpParams createAdditionalHttpParams(
            String transactionId) {
        AtpAdditionalHttpParams params = null;
        if (transactionId != null) {
            params = new AtpAdditionalHttpParams();
            params.addExtraHeader("x-tx-id",
                    transactionId);
        }
        return params;
    }

    /**
     * Called while lccOperation.run() is in progress; it makes the retry loop treat that attempt
     * as having reached the server.
     */
    protected void onConnected() {
        _connectionOccured = true;
    }

    /**
     * Runs the LCC operation until the callback holds a response, retrying up to the configured
     * maximum. The callback must be the one the operation reports to, because results are read
     * only from its fields. Several exits without a response end in IllegalStateException: a run
     * that reports neither a response nor an error, an interrupt or pause, an interrupted sleep,
     * or a maximum of zero attempts.
     */
    protected LCCResponse runLccOperation(
            OsgPDStorageController$MessageLCCCallback messageLCCCallback,
            LCCOperation lccOperation, OsgPDStorageController$PauseListener listener,
            String monitorKey, boolean mustRetry, boolean useSynchronizedAgent)
            throws PDStorageManagerException {
        int retryInterval = _operationManager.getApiConfigManager()
                .getHttpInitialRetryInterval();

        int maxAttempts = _operationManager.getApiConfigManager()
                .getHttpMaxAttempts();

        // Refreshes once up front when there is no authentication info or access token, so the
        // first attempt is not sent without credentials.
        if (isAuthInfoMissing()) {
            try {
                getAuthenticationTokenOrThrow();
            }catch (AuthenticationException e){
                throw new PDStorageManagerException(e);
            }
        }

        for (int i = 0; i < maxAttempts; ++i) {
            try {
                // Pushes the owner and the current token into the operation factory before each
                // attempt, so a token refreshed after a 401 is used on the next try.
                updateCredentials();
                _connectionOccured = false;
                String accessToken = ((IAuthenticationManagerEx) _operationManager
                        .getAuthenticationManager()).getAccessToken(_accessInfo
                        .getId());
                if (accessToken == null) {
                    throw new PDStorageManagerException(
                            "Request access token is null.");
                }
                // The outcome is read from messageLCCCallback after this call returns.
                lccOperation.run();
                // Example: with an initial interval of 1000 ms, an attempt that connected resets
                // the wait to 1000 ms and lets the full number of attempts run again.
                if (_connectionOccured) {
                    // A connection was made, so restart the retry sequence
                    retryInterval = _operationManager.getApiConfigManager()
                            .getHttpInitialRetryInterval();
                    // ++i follows, so the next attempt counts as the first one again.
                    i = -1;
                }

                if (messageLCCCallback.lccResponse != null) {
                    return messageLCCCallback.lccResponse;
                } else if (messageLCCCallback.throwable == null) {
                    break;
                }

                if (messageLCCCallback.throwable instanceof LCCException) {
                    LCCException lccException = (LCCException) messageLCCCallback.throwable;

                    // Passes the failure and the token that was used to the helper before the
                    // status code is checked.
                    if (_operationManager.getHttpRequestHelper() != null) {
                        _operationManager.getHttpRequestHelper()
                                .checkForAuthenticationError(lccException,
                                        accessToken, false);
                    }

                    // Only HTTP 401 is retried; any other LCC status is converted and thrown at
                    // once.
                    if (lccException.getStatusCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                        throw PDStorageManagerException
                                .createFrom(messageLCCCallback.throwable);
                    }

                    // After a 401 the token is refreshed for the next attempt; if no token can be
                    // obtained, the operation fails instead of retrying.
                    try {
                        getAuthenticationTokenOrThrow();
                    } catch (AuthenticationException e) {
                        throw new PDStorageManagerException(e);
                    }
                } else {
                    // An interrupt or a PAUSED state ends the loop without retrying, unless
                    // _mustRetry is set.
                    if (!_mustRetry
                            && ((messageLCCCallback.throwable instanceof InterruptedException) || (_state == OsgPDStorageController$STATE.PAUSED))) {
                        break;
                    }

                    _mustRetry = false;
                }

                // The last attempt throws with the failure's message instead of sleeping. Example:
                // with three attempts at 1000 ms, the waits are 1000 and 2000 ms, and the third
                // failure throws.
                if (i == maxAttempts - 1) {
                    throw new PDStorageManagerException(
                            messageLCCCallback.throwable.getMessage());
                }

                // The listener is told before each back-off wait.
                if (listener != null) {
                    listener.onPaused();
                }

                Thread.sleep(retryInterval);
                retryInterval *= 2;
            } catch (InterruptedException e) {
                break;
            }
        }
        // Reached only by a break or by a loop that never ran; every path that has a response
        // returns it above.
        throw new IllegalStateException();
    }

    /**
     * Attempts to get an authentication token (or throw an exception if it is impossible).
     */
    private void getAuthenticationTokenOrThrow() throws AuthenticationException
    {
        // A failed refresh is swallowed here; whether a token exists afterwards decides the
        // outcome.
        try {
            ((IAuthenticationManagerEx) _operationManager.getAuthenticationManager()).refreshAccessTokenEx(_accessInfo.getId(), true, null);
        } catch (AuthenticationException ae) {
            // continue to throw code below
        }

        if (isAuthInfoMissing()) {
            throw new AuthenticationException("Authentication is not ready. Possibly showing login UI.");
        }
    }


    /**
     * Missing means there is no authentication info at all, or the access token for this access
     * info is null or empty.
     */
    private boolean isAuthInfoMissing()
    {
        return _operationManager.getAuthenticationManager().getAuthenticationInfo() != null
                ? TextUtils.isEmpty(((IAuthenticationManagerEx) _operationManager.getAuthenticationManager()).getAccessToken(_accessInfo.getId()))
                : true;
    }

    private void updateCredentials() {
        _operationManager.getOsgOperationFactory().setUserUid(
                _accessInfo.getOwner());
        _operationManager
                .getOsgOperationFactory()
                .setToken(
                        ((IAuthenticationManagerEx) _operationManager
                                .getAuthenticationManager())
                                .getAccessToken(_accessInfo.getId()));
    }

    /**
     * Maps any throwable to a PDStorageManagerException. An existing one is returned as is. A
     * RESTException becomes OPERATION_FAILED with a message built from its status and X-Error-Code
     * header. Anything else becomes OTHER_EXCEPTION, and null gives OTHER_EXCEPTION with no
     * message.
     */
    protected PDStorageManagerException createStorageException(Throwable e) {
        PDStorageManagerException sme;
        if (e != null) {
            if (e instanceof PDStorageManagerException) {
                sme = (PDStorageManagerException) e;
            } else {
                if (e instanceof RESTException) {
                    RESTException ex = (RESTException) e;
                    CloudSDKException.ErrorCode code = CloudSDKException.ErrorCode.OPERATION_FAILED;
                    String message = "The client request received an unexpected server response";
                    String errorCode = null;
                    if ((ex.getStatusCode() >= 400) && (ex.getStatusCode() < 500)) {
                        // Client error
                        if (ex.getHeaders() != null) {
                            // Header names are compared without regard to case, and if the header
                            // appears more than once the last value wins.
                            for (KeyValuePair header : ex.getHeaders()) {
                                if ("X-Error-Code".equalsIgnoreCase(header.getKey())) {
                                    errorCode = header.getValue();
                                }
                            }
                        }

                        // Example: status 409 with error code 116 gives the parallel-upload
                        // message plus "(status code 409, error code 116)". A 404 without the
                        // header gives "The client request failed (status code 404)". Statuses
                        // below 400 keep the unexpected-response message.
                        if (errorCode != null && ex.getStatusCode() == HttpURLConnection.HTTP_CONFLICT &&
                            "116".equals(errorCode)) {
                            message = "The server considers this short-in-time resume as a parallel upload, and refuses it";
                        }
                        else {
                            message = "The client request failed";
                        }
                    } else if (ex.getStatusCode() >= 500) {
                        // Server error
                        message = "The server has failed to respond to the request";
                    }

                    if (errorCode != null) {
                        message += " (status code " + ex.getStatusCode() + ", error code " + errorCode + ")";
                    } else {
                        message += " (status code " + ex.getStatusCode() + ")";
                    }
                    sme = new PDStorageManagerException(code, message);
                } else {
                    sme = new PDStorageManagerException(
                            CloudSDKException.ErrorCode.OTHER_EXCEPTION,
                            "Unexpected exception " + e.toString());
                }
            }
        } else {
            sme = new PDStorageManagerException(
                    CloudSDKException.ErrorCode.OTHER_EXCEPTION);
        }
        return sme;
    }
}
