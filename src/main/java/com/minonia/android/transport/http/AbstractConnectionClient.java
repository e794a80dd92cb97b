package com.minonia.android.transport.http;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpParams;

/**
 * HTTP client that registers an https scheme on the given port and sets the credentials for every
 * auth scope.
 */
public abstract class AbstractConnectionClient extends DefaultHttpClientWrapper {

    private final boolean useTls;

    private final Log log;

    public AbstractConnectionClient(final Credentials credentials, ClientConnectionManager connectionManager,
                                    NetworkStatusProvider networkStatusProvider, Log log, HttpParams params,
                                    SchemeRegistry schemeRegistry, final int port,
                                    HttpRequestHelper requestHelper, boolean useTls)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(connectionManager, params, networkStatusProvider, log, requestHelper);
        this.useTls = useTls;

        // When useTls is false, the library's default SSL socket factory is used; otherwise a
        // factory over the trust store built here is used.
        if (!this.useTls) {
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, port));
        } else {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                // Loading with a null stream creates an empty key store; a KeyStore that was never
                // loaded cannot be used.
                trustStore.load(null, null);
            } catch (IOException e) {
                new StringBuilder("IO Exception TLS 1.2 Protocol ").append(e);
            } catch (CertificateException e) {
                new StringBuilder("Certificate Exception TLS 1.2 Protocol ").append(e);
            }
            TlsSniSocketFactory sf = new TlsSniSocketFactory(trustStore);
            // Registering "https" replaces any earlier https scheme in the given registry.
            schemeRegistry.register(new Scheme("https", sf, port));
        }
        this.log = log;
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // With AuthScope.ANY, these credentials answer a challenge from any host, port or realm.
        credentialsProvider.setCredentials(AuthScope.ANY, credentials);
        setCredentialsProvider(credentialsProvider);
    }

    @Override
    protected ConnectionReuseStrategy createConnectionReuseStrategy() {
        return super.createConnectionReuseStrategy();
    }

    private class TlsSniSocketFactory extends SSLSocketFactory {

        public TlsSniSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);
        }
    }
}
