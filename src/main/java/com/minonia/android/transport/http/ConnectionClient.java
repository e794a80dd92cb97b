/*
 * Concrete connection client that forwards its arguments to the parent constructor, which
 * registers https on the given port in the supplied scheme registry and installs the credentials
 * for every scope.
 */
package com.minonia.android.transport.http;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.auth.Credentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

/**
 * Connection client that registers https on the given port.
 */
public class ConnectionClient extends AbstractConnectionClient {

    /**
     * useTLS12 becomes useTls, which chooses between the default SSL factory and the one that
     * enables TLS 1.2.
     */
    public ConnectionClient(final Credentials credentials, ClientConnectionManager connectionManager,
                            NetworkStatusProvider networkStatusProvider, Log log, HttpParams params,
                            SchemeRegistry schemeRegistry, final int port,
                            HttpRequestHelper requestHelper, boolean skipHostVerification, boolean useTLS12)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        // Any key store or socket factory exception from the parent constructor reaches the caller
        // of this constructor unchanged.
        super(credentials, connectionManager, networkStatusProvider, log, params, schemeRegistry, port, requestHelper,
             useTLS12);
    }
}
