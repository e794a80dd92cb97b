/*
 * Sets up a DefaultHttpClient with a pooled, thread-safe connection manager, so that several
 * requests can be in flight at once. The constructor only stores the context, configuration and
 * platform. initialize must be called afterwards to apply the configured timeouts and user agent;
 * until then the library defaults apply. The superclass obtains its connection manager through the
 * overridden createClientConnectionManager, which reads and writes the same parameter object that
 * initialize changes.
 */
package com.bridato.lcc.platform.android;

import android.content.Context;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.Platform;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The Apache client every request of an AndroidHttpManager goes through, with its timeouts and
 * user agent taken from the configuration ("connectionTimeout", "socketTimeout", "userAgent").
 */
public class AndroidHttpClient extends DefaultHttpClient {

    /**
     * Caps both connections per route and connections in total, so a single host can use all 20
     * pooled connections and further concurrent requests wait for one to be released.
     */
    private static final int MAX_CONNECTIONS = 20;

    private final Context context;
    private final Configuration configuration;
    private final Platform platform;

    public AndroidHttpClient(Context context, Configuration configuration, Platform platform) {
        this.context = context;
        this.configuration = configuration;
        this.platform = platform;
    }

    /** Applies the configured timeouts and user agent to the client's parameters. */
    public void initialize() {
        HttpParams params = getParams();
        // Both timeouts are in milliseconds; a missing or empty key gives 60000, which is 60
        // seconds.
        HttpConnectionParams.setConnectionTimeout(params, intValue("connectionTimeout", 60000));
        HttpConnectionParams.setSoTimeout(params, intValue("socketTimeout", 60000));
        String userAgent = configuration.getValue("userAgent");
        // Without a configured agent the library's default User-Agent stays in place.
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        // The context is used only to name the package in this debug line.
        platform.getLog().debug("AndroidHttpClient", "initialized for " + context.getPackageName());
    }

    /** Connections for concurrent and nested requests (a request made while another's response is open). */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The limits are written into the parameters before ThreadSafeClientConnManager is built
        // from them, so its pool honours them.
        ConnManagerParams.setMaxConnectionsPerRoute(getParams(), new ConnPerRouteBean(MAX_CONNECTIONS));
        ConnManagerParams.setMaxTotalConnections(getParams(), MAX_CONNECTIONS);
        return new ThreadSafeClientConnManager(getParams(), registry);
    }

    /**
     * "15000" gives 15000, while null or "" gives defaultValue; text that is not a whole number
     * makes Integer.parseInt throw NumberFormatException out of initialize.
     */
    private int intValue(String key, int defaultValue) {
        String value = configuration.getValue(key);
        return value != null && value.length() > 0 ? Integer.parseInt(value) : defaultValue;
    }
}
