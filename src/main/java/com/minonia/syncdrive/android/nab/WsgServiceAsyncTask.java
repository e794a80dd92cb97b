/*
 * Base background task for NAB service calls: it waits for NabManager authentication, obtains and
 * connects a proxy, and gives subclasses a runOperation hook that doInBackground calls. Subclasses
 * call ensureConnected at the start of runOperation, use the proxy only when it returns null, and
 * call releaseProxy when done. The waits use timed Object.wait calls: onAuthChanged wakes the
 * authentication wait, and the connection wait is on the connect observer's monitor.
 */
package com.minonia.syncdrive.android.nab;

import android.os.AsyncTask;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WsgServiceAsyncTask extends AsyncTask<String, Integer, OperationResult> implements NabManager$AuthListener, IOperationObserver {
    private static final String TAG = WsgServiceAsyncTask.class.getSimpleName();
    private final Log log;
    protected NabActions action;
    protected Map<String, Object> parameters;
    protected NabProxy proxy;

    protected NabResultHandler resultHandler;
    private NabManager manager;
    /**
     * Object used to wait nab manager authentication
     */
    private Object lock = new Object();

    public WsgServiceAsyncTask(Log log, NabActions action, Map<String, Object> parameters,
            NabResultHandler resultHandler, NabManager manager) {
        super();
        this.log = log;
        this.action = action;
        this.parameters = parameters;
        this.resultHandler = resultHandler;
        this.manager = manager;
        // An empty map replaces null so subclasses can read parameters without a null check.
        if (this.parameters == null) {
            this.parameters = new HashMap<String, Object>();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.minonia.syncdrive.android.nab.NabManager$AuthListener#onAuthChanged()
     */
    @Override
    public final void onAuthChanged() {
        // Wakes ensureConnected's wait as soon as the NabManager reports an authentication change.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Should be called in runOperation to ensure that the operation can be run
     * properly
     * 
     * @return null if everything is ok, an OperationResult with an error code otherwise
     */
    protected final OperationResult ensureConnected() {
        OperationResult result = null;
        // The wait ends on notification or after 5 seconds, and an interrupt restarts it with a
        // fresh 5-second timeout. Authentication is not checked again afterwards; the WSG
        // availability check below decides.
        if (!manager.isAuthenticationDone()) {
            // Authentication is still pending: we wait for the NabManager
            // to notify us
            manager.addAuthListener(this);
            synchronized (lock) {
                while (true) {
                    try {
                        lock.wait(5000);
                        break;
                    } catch (InterruptedException e) {
                        // we continue our waiting
                    }
                }
            }
        }
        // Every failure path returns a RESULT_FAILED result; null comes back only when the WSG is
        // available, the proxy connects and tryToConnect succeeds.
        if (!manager.isWsgAvailable()) {
            // The WSG is still not available
            result = new OperationResult();
            result.setResultCode(OperationResult.RESULT_FAILED);
        } else {
            // Stored on the task so subclasses can use it and releaseProxy can return it.
            this.proxy = manager.getProxy();
            if (!connectProxy()) {
                result = new OperationResult();
                result.setResultCode(OperationResult.RESULT_FAILED);
            } else {
                try {
                    if (!this.proxy.getService().tryToConnect()) {
                        result = new OperationResult();
                        result.setResultCode(OperationResult.RESULT_FAILED);
                    }
                } catch (NabException e) {
                    if (result == null) {
                        result = new OperationResult();
                    }
                    result.setResultCode(OperationResult.RESULT_FAILED);
                }
            }
        }
        return result;
    }

    /**
     * Connects the proxy, waiting up to 10 seconds when the connection is not
     * immediate.
     */
    private boolean connectProxy() {
        boolean isConnected = false;
        if (this.proxy != null) {
            final WsgServiceAsyncTask$ProxyConnectObserver observer = new WsgServiceAsyncTask$ProxyConnectObserver(this);
            // connect returns true when the connection is immediate; otherwise the task waits on
            // the observer's monitor for up to 10 seconds, restarting the wait on interrupt.
            isConnected = this.proxy.connect(observer);
            if (!isConnected) {
                synchronized (observer) {
                    while (true) {
                        try {
                            observer.wait(10000);
                            break;
                        } catch (InterruptedException e) {
                            // we continue our waiting
                        }
                    }
                }
            }
            // The outcome comes from the proxy itself, which tells a timeout apart from a
            // connection that completed during the wait.
            isConnected = this.proxy.isConnected();
        }
        return isConnected;
    }

    protected final void releaseProxy() {
        if (proxy != null) {
            proxy.release();
            // Nulled after release, so a second call does nothing.
            proxy = null;
        }
    }

    @Override
    public void onEnd(final OperationResult result) {

    }

    @Override
    protected OperationResult doInBackground(String... params) {
        return runOperation(params);
    }

    protected OperationResult runOperation(String... params) {
        // The default does nothing and returns null; subclasses override it with their action
        // handling.
        return null;
    }

}
