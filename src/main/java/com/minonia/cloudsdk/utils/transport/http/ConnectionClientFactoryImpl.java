package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.util.Log;

import org.apache.http.HttpVersion;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the SDK's {@link ConnectionClient}: a thread-safe connection pool with http on port 80
 * and https on 443, {@link ConnectionClient#CONNECTIONS_PER_ROUTE} connections per host, and
 * connect and read timeouts of 30 s.
 */
public class ConnectionClientFactoryImpl implements ConnectionClientFactory {

    static final int TIMEOUT_MILLIS = 30 * 1000;
    static final int MAX_TOTAL_CONNECTIONS = 40;
    static final int HTTP_PORT = 80;
    static final int HTTPS_PORT = 443;

    private final OfflineModeManager mOfflineModeManager;
    private final Log mLog;
    private final DebugProperties mDebugProperties;
    private final HttpRequestHelper mHttpRequestHelper;

    public ConnectionClientFactoryImpl(OfflineModeManager offlineModeManager, Log log,
            DebugProperties debugProperties, HttpRequestHelper httpRequestHelper) {
        mOfflineModeManager = offlineModeManager;
        mLog = log;
        mDebugProperties = debugProperties;
        mHttpRequestHelper = httpRequestHelper;
    }

    @Override
    public ConnectionClient newConnectionClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new ConnPerRouteBean(ConnectionClient.CONNECTIONS_PER_ROUTE));

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
        // ConnectionClient adds the https scheme to this registry before the first request.
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, registry);

        // The services authenticate with the Authorization header each request carries; these
        // empty credentials only answer a server's HTTP authentication challenge.
        return new ConnectionClient(new UsernamePasswordCredentials("", ""), connectionManager,
                mOfflineModeManager, mLog, mDebugProperties, params, registry, HTTPS_PORT, mHttpRequestHelper);
    }
}
