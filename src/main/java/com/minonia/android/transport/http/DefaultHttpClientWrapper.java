/*
 * Wraps DefaultHttpClient request execution so that each call reports its outcome to a
 * NetworkStatusProvider and can hand the response to an HttpRequestHelper. A successful call marks
 * the network available, an IOException marks it unavailable and is rethrown, and an
 * OutOfMemoryError leads to a pause and another try, up to three attempts in all.
 */
package com.minonia.android.transport.http;

import android.os.SystemClock;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public abstract class DefaultHttpClientWrapper extends DefaultHttpClient implements HttpClient {

    private final NetworkStatusProvider networkStatusProvider;
    private final Log log;
    private final HttpRequestHelper requestHelper;

    public DefaultHttpClientWrapper(ClientConnectionManager connectionManager, HttpParams params,
                                    NetworkStatusProvider networkStatusProvider, Log log,
                                    HttpRequestHelper requestHelper) {
        super(connectionManager, params);
        this.networkStatusProvider = networkStatusProvider;
        this.log = log;
        this.requestHelper = requestHelper;
    }

    public final HttpResponse executeRequest(HttpHost target, org.apache.http.HttpRequest request)
            throws IOException {
        return executeWithRetry(target, request, true);
    }

    /**
     * When log is false the response is returned without passing through requestHelper;
     * executeRequest always passes true.
     */
    final HttpResponse executeWithRetry(HttpHost target, org.apache.http.HttpRequest request, boolean log)
            throws IOException {
        HttpResponse response;
        final int tries = 3;

        for (int i = 0; i < tries; i++) {
            try {
                response = super.execute(target, request);
                if (log) {
                    requestHelper.processResponse(request, response);
                }
                networkStatusProvider.setNetworkAvailable(true);
                return response;
            } catch (IOException e) {
                this.networkStatusProvider.setNetworkAvailable(false);
                // An IOException ends the loop at once; only an OutOfMemoryError goes on to the
                // next attempt.
                throw e;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                // After the error the method asks for garbage collection and blocks the calling
                // thread for nine seconds, so three failures cost about 27 seconds.
                SystemClock.sleep(9000);
            }
        }
        // Reached only when all three attempts hit OutOfMemoryError, so callers must handle a null
        // response.
        return null;
    }

    public final HttpResponse executePost(HttpHost target, HttpPost request) throws IOException {
        return executePostWithRetry(target, request, true);
    }

    private HttpResponse executePostWithRetry(HttpHost target, HttpPost request, boolean log)
            throws IOException {
        HttpResponse response;
        final int tries = 3;

        for (int i = 0; i < tries; i++) {
            try {

                // Same loop as executeWithRetry, but the response always goes to requestHelper.
                response = execute(target, request);
                requestHelper.processResponse(request, response);
                networkStatusProvider.setNetworkAvailable(true);
                return response;

            } catch (IOException e) {
                this.networkStatusProvider.setNetworkAvailable(false);
                throw e;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                SystemClock.sleep(9000);
            }
        }

        return null;
    }

}
