/*
 * Runs HTTP requests through DefaultHttpClient while reporting network reachability to
 * OfflineModeManager and retrying when memory runs out. Each executeWrapper overload can pass the
 * response to HttpRequestHelper's authentication check. On success it marks the network online; on
 * an IOException it marks the network offline and rethrows. An OutOfMemoryError instead triggers a
 * pause and a fresh attempt, up to three attempts, after which null is returned, so callers must
 * handle a null response. The public overloads always enable the authentication check, while the
 * package-private ones let same-package code turn it off.
 */
package com.minonia.cloudsdk.utils.transport.http;

import android.os.SystemClock;

import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.util.Log;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Default implementation of wrapper class for {@link DefaultHttpClient}
 * 
 */
public abstract class DefaultHttpClientWrapper extends DefaultHttpClient implements HttpClient {

    private static final String TAG = "transport.http.DefaultHttpClientWrapper";
    /**
     * Three attempts, each followed by this pause, add up to about 27 seconds of sleeping before
     * null is returned.
     */
    private static final long WAIT_PERIOD_MILLIS = 9 * 1000; // Wait 9 seconds for memory availability before retrying
    private static final int NO_OF_RETRIES = 3; // Number of retries to connect to the server in an out of memory condition.

    private final OfflineModeManager mOfflineModeManager;
    private final Log mLog;
    private final HttpRequestHelper mHttpRequestHelper;

    /**
     * 
     * @param conman the connection manager
     * @param params the parameters for this client
     */
    public DefaultHttpClientWrapper(ClientConnectionManager conman, HttpParams params, OfflineModeManager offlineModeManager, Log log, HttpRequestHelper httpRequestHelper) {
        super(conman, params);
        mOfflineModeManager = offlineModeManager;
        mLog = log;
        mHttpRequestHelper = httpRequestHelper;
    }

    public HttpResponse executeWrapper(HttpHost target, HttpRequest request) throws IOException {
        return this.executeWrapper(target, request, true);
    }

    HttpResponse executeWrapper(HttpHost target, HttpRequest request, boolean checkAuthenticationError) throws IOException {

        HttpResponse response = null;
        boolean retry = false;
        int noOfRetries = 0;

        do {
            try {
                response = super.execute(target, request);
                if (checkAuthenticationError) {
                    mHttpRequestHelper.checkForAuthenticationError(request, response);
                }

                // if no IO-Exception then the connection is assumed to be available
                mOfflineModeManager.updateNetworkState(true);
                return response;
            } catch (IOException e) {
            	// Any IOException thrown in the try block lands here, whether from execute or from
            	// the authentication check, so the network is reported offline before the
            	// exception propagates.
            	mOfflineModeManager.updateNetworkState(false);
                throw e;
            } catch (OutOfMemoryError ome) {
            	SystemClock.sleep(WAIT_PERIOD_MILLIS); // Wait for memory availability.
                retry = true;
                noOfRetries = noOfRetries + 1;
            }
        } while (noOfRetries < NO_OF_RETRIES && retry);
        return null;
    }

    public HttpResponse executeWrapper(HttpHost target, HttpPost request) throws IOException {
        return this.executeWrapper(target, request, true);
    }

    /**
     * Same flow as the HttpRequest version. A call whose request has the static type HttpPost
     * resolves to this overload.
     */
    HttpResponse executeWrapper(HttpHost target, HttpPost request, final boolean checkAuthenticationError) throws IOException {

        HttpResponse response = null;
        boolean retry = false;
        int noOfRetries = 0;

        do {
            try {
                // Unlike the HttpRequest overload, which calls super.execute, this call is
                // dispatched virtually, so a subclass override of execute would be used here.
                response = execute(target, request);
                if (checkAuthenticationError) {
                    mHttpRequestHelper.checkForAuthenticationError(request, response);
                }

                // if no IO-Exception then the connection is assumed to be available
                mOfflineModeManager.updateNetworkState(true);
                return response;

            } catch (IOException e) {
            	mOfflineModeManager.updateNetworkState(false);
                throw e;
            } catch (OutOfMemoryError ome) {
            	SystemClock.sleep(WAIT_PERIOD_MILLIS); // Wait for memory availability.
                retry = true;
                noOfRetries = noOfRetries + 1;
            }
        } while (noOfRetries < NO_OF_RETRIES && retry);

        return null;
    }
}
