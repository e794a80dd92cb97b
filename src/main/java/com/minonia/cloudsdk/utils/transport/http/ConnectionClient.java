/*
 * Builds the HTTP client for cloud requests on top of DefaultHttpClientWrapper. The constructor
 * hands the connection manager, parameters and helpers to the superclass, registers an https
 * scheme on the given port in the given registry, and installs one set of credentials for every
 * authentication scope. Request execution, network-state reporting and memory retries come from
 * the inherited executeWrapper methods.
 */
package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.util.Log;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpParams;

public class ConnectionClient extends DefaultHttpClientWrapper {

    public static final int CONNECTIONS_PER_ROUTE = 10;
    private static final boolean ALLOW_KEEP_ALIVE = true;

    public ConnectionClient(Credentials credentials, ClientConnectionManager cm, OfflineModeManager offlineModeManager, Log log, DebugProperties debugProperties,
            HttpParams params, SchemeRegistry registry, int httpsPort, HttpRequestHelper httpRequestHelper) {
        super(cm, params, offlineModeManager, log, httpRequestHelper);
        // Uses the platform's default SSL socket factory on the supplied port; registering under
        // the name https replaces any earlier https entry in that registry.
        registerSSLScheme(registry, httpsPort);
        setCredentials(credentials);
    }

    // -------------------------------------------
    // Implementation
    // -------------------------------------------

    @Override
    protected ConnectionReuseStrategy createConnectionReuseStrategy() {
        // Delegates unchanged, so connection reuse follows DefaultHttpClient's standard keep-alive
        // handling.
        return super.createConnectionReuseStrategy();
    }

    private void registerSSLScheme(SchemeRegistry registry, int httpsPort) {
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("https", socketFactory, httpsPort));
    }

    private void setCredentials(Credentials credentials) {
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // AuthScope.ANY makes these credentials the answer to a challenge from any host, port or
        // realm.
        credentialsProvider.setCredentials(AuthScope.ANY, credentials);
        setCredentialsProvider(credentialsProvider);
    }

}
