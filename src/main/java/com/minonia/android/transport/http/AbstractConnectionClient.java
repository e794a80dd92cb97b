/*
 * Sets up an Apache HttpClient whose https scheme, on the given port, uses either the library's
 * default SSL socket factory or a factory built over a key store holding the system's trusted
 * authorities, and which offers the given credentials to every authentication scope. The
 * constructor writes the scheme into the caller's SchemeRegistry, so that registry is changed as a
 * side effect. The inner factory widens each new SSL socket's enabled protocols to include TLS 1.2
 * when the socket supports it.
 */
package com.minonia.android.transport.http;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpParams;

public abstract class AbstractConnectionClient extends DefaultHttpClientWrapper {

    static final String TAG = "AbstractConnectionClient";

    private final boolean useTls;

    private final Log log;

    /**
     * The parent constructor runs first; the https scheme and credentials provider are set up
     * afterwards, so they apply to this client's later requests. Key store or factory failures
     * other than the caught IO and certificate cases propagate as one of the declared exceptions.
     */
    public AbstractConnectionClient(final Credentials credentials, ClientConnectionManager connectionManager,
                                    NetworkStatusProvider networkStatusProvider, Log log, HttpParams params,
                                    SchemeRegistry schemeRegistry, final int port,
                                    HttpRequestHelper requestHelper, boolean useTls)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(connectionManager, params, networkStatusProvider, log, requestHelper);
        this.useTls = useTls;

        // When useTls is false, the library's default SSL socket factory is used; otherwise a
        // factory over the trust store built here, which enables TLS 1.2 on its sockets, is used.
        if (!this.useTls) {
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, port));
        } else {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                // Loading with a null stream creates an empty key store; a KeyStore that was never
                // loaded cannot be used. It is then filled with the system's trusted authorities.
                trustStore.load(null, null);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                // i is shared across all trust managers, giving aliases ca0, ca1, ca2 and so on;
                // reusing an alias would replace the earlier certificate.
                int i = 0;
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        for (X509Certificate ca : ((X509TrustManager) tm).getAcceptedIssuers()) {
                            trustStore.setCertificateEntry("ca" + (i++), ca);
                        }
                    }
                }
            } catch (IOException e) {
                // Load or certificate errors are only logged; construction goes on and the factory
                // is built over whatever the store holds by then.
                log.e(TAG, "IO Exception TLS 1.2 Protocol ", e);
            } catch (CertificateException e) {
                log.e(TAG, "Certificate Exception TLS 1.2 Protocol ", e);
            }
            TlsSniSocketFactory sf = new TlsSniSocketFactory(trustStore);
            schemeRegistry.register(new Scheme("https", sf, port));
        }
        this.log = log;
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // AuthScope.ANY offers these credentials to any host, port and realm that sends a
        // challenge.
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

        @Override
        public Socket createSocket() throws IOException {
            Socket socket = super.createSocket();
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                List<String> protocols = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
                // TLS 1.2 is added only if it is not enabled already and the socket supports it;
                // enabling an unsupported protocol would make setEnabledProtocols throw. For
                // example, enabled [TLSv1, TLSv1.1] with TLSv1.2 supported becomes [TLSv1,
                // TLSv1.1, TLSv1.2], with the other entries kept in order.
                if (!protocols.contains("TLSv1.2") && Arrays.asList(sslSocket.getSupportedProtocols()).contains("TLSv1.2")) {
                    protocols.add("TLSv1.2");
                    sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
                }
            }
            return socket;
        }
    }
}
