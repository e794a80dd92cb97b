/*
 * Sends HTTP requests on Android through one shared client, set up once from Configuration keys.
 * The constructor builds the client, attaches a cookie store to a shared HttpContext unless
 * cookies are disabled, and applies proxy and redirect settings. The public handle*Request
 * overloads pass their arguments to the inherited handleRequest with a method name and a byte
 * array, a stream or no body. createOperation returns an HttpOperation whose run method builds the
 * request, sends it with the shared client and context, and reports the outcome to the callback.
 * Its abort method can cancel that request from another thread while it is in flight.
 */
package com.bridato.lcc.platform.android;

import android.content.Context;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.platform.common.HttpManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.RequestExpectContinue;

public class AndroidHttpManager extends HttpManagerImpl {

    /**
     * Shared by every operation from this manager: each one calls execute on it, and body-carrying
     * requests remove an interceptor from it, so that change also applies to every later request.
     */
    final AndroidHttpClient httpClient;

    /**
     * One context serves all requests, so the cookie store set on it in the constructor is read
     * and updated by every request.
     */
    final HttpContext httpContext = new BasicHttpContext();

    /**
     * This constructor is invoked by AndroidPlatform.
     *
     * @param context
     * an Android Context
     * @param configuration
     * {@link Configuration}
     * @param platform
     * {@link Platform}
     */
    public AndroidHttpManager(Context context, Configuration configuration, Platform platform) {
        super(platform, configuration);

        httpClient = new AndroidHttpClient(context, this.configuration, this.platform);
        httpClient.initialize();

        // Cookies are on by default: only the exact, case-sensitive string "true" turns them off,
        // while the other flags in this constructor ignore case.
        final String disableCookies = configuration.getValue("disableCookies");
        if (!"true".equals(disableCookies)) {
            // unless cookies are disabled, we must provide a cookie store
            CookieStore cookieStore;
            // A value of "true" in any case selects AndroidRemoteCookieStore; any other value,
            // including a missing one, selects AndroidLocalCookieStore, which writes cookies to
            // the app's private "cookie.store" file.
            if ("true".equalsIgnoreCase(configuration.getValue("useCookieContentProvider"))) {
                cookieStore = new AndroidRemoteCookieStore(context, this.platform);
            } else {
                cookieStore = new AndroidLocalCookieStore(context);
            }
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        }

        final String useProxy = configuration.getValue("useProxy");
        if ("true".equalsIgnoreCase(useProxy)) {
            final String proxyHost = configuration.getValue("proxyHost");
            final String proxyPortStr = configuration.getValue("proxyPort");
            // The port stays 80 when proxyPort is missing or empty; a non-numeric value makes
            // Integer.valueOf throw NumberFormatException out of the constructor. For example
            // "8080" gives a proxy on port 8080, while "" keeps 80.
            int proxyPort = 80;
            if (proxyPortStr != null && !"".equals(proxyPortStr)) {
                proxyPort = Integer.valueOf(proxyPortStr);
            }
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        // Redirects are turned off only when useAutoRedirect is "false" in any case; a missing key
        // keeps the client's default redirect behavior.
        if ("false".equalsIgnoreCase(configuration.getValue("useAutoRedirect"))) {
            HttpClientParams.setRedirecting(httpClient.getParams(), false);
        }
    }

    /**
     * Nothing is sent until run is called, and the anonymous class captures every argument for it.
     * Every exception inside run, including one for an unsupported method, goes to
     * callback.onError rather than being thrown.
     */
    @Override
    protected final HttpOperation createOperation(
            final String method,
            final String url,
            final KeyValuePair[] headers,
            final InputStream content,
            final byte[] contentAsArray,
            final HttpCallback callback) {
        return new HttpOperation() {
            // The request being built or executed, or null; it is read and written under this
            // operation's monitor, so abort sees either no request or a fully created one.
            HttpRequestBase request;

            @Override
            public void run() {
                org.apache.http.HttpResponse httpResponse = null;
                AndroidHttpResponse newResponse = null;
                try {
                    // Creating the request under the lock lets abort, which takes the same lock,
                    // cancel it as soon as it exists. DELETE uses a subclass that can carry a
                    // body; any other method name throws, and the catch below reports it through
                    // onError.
                    synchronized (this) {
                        if ("POST".equalsIgnoreCase(method)) {
                            request = new HttpPost(url);
                        } else if ("PUT".equalsIgnoreCase(method)) {
                            request = new HttpPut(url);
                        } else if ("GET".equalsIgnoreCase(method)) {
                            request = new HttpGet(url);
                        } else if ("HEAD".equalsIgnoreCase(method)) {
                            request = new HttpHead(url);
                        } else if ("DELETE".equalsIgnoreCase(method)) {
                            request = new HttpDeleteWithBody(url);
                        } else {
                            throw new IllegalArgumentException("Unsupported method: " + method);
                        }
                    }

                    // A Content-Length header is not added to the request; its value becomes the
                    // length of the stream entity instead. It stays -1, meaning unknown length,
                    // when no such header is given. For example "Content-Length: 512" makes the
                    // InputStreamEntity send 512 bytes.
                    int contentLength = -1;
                    for (int i = 0; i < headers.length; i++) {
                        if (HTTP.CONTENT_LEN.equalsIgnoreCase(headers[i].getKey())) {
                            contentLength = Integer.parseInt(headers[i].getValue());
                        } else {
                            request.addHeader(headers[i].getKey(), headers[i].getValue());
                        }
                    }
                    // When useGZIP is "true" in any case, the request asks for x-gzip encoded
                    // responses.
                    if ("true".equalsIgnoreCase(configuration.getValue("useGZIP"))) {
                        request.addHeader("Accept-Encoding", "x-gzip");
                    }
                    // Only POST, PUT and the DELETE subclass can take a body. A stream is used
                    // ahead of an array when both are given, and with neither the request has no
                    // entity. The Expect: 100-continue interceptor is then removed from the shared
                    // client.
                    if (request instanceof HttpEntityEnclosingRequestBase) {
                        HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) request;
                        if (content != null) {
                            entityRequest.setEntity(new InputStreamEntity(content, contentLength));
                        } else if (contentAsArray != null) {
                            entityRequest.setEntity(new ByteArrayEntity(contentAsArray));
                        }
                        com.bridato.lcc.platform.android.AndroidHttpManager.this.httpClient
                                .removeRequestInterceptorByClass(RequestExpectContinue.class);
                    }
                    request.setURI(URI.create(url));

                    int port = request.getURI().getPort();
                    HttpHost target = null;
                    if (-1 == port) {
                        if ("http".equalsIgnoreCase(request.getURI().getScheme())) {
                            target = new HttpHost(request.getURI().getHost());
                        } else if ("https".equalsIgnoreCase(request.getURI().getScheme())) {
                            target = new HttpHost(request.getURI().getHost(), 443, "https");
                        } else {
                            throw new Exception("Invalid scheme");
                        }
                    } else {
                        target = new HttpHost(
                                request.getURI().getHost(),
                                port,
                                request.getURI().getScheme());
                    }

                    // The shared context supplies the cookie store to this request.
                    httpResponse = com.bridato.lcc.platform.android.AndroidHttpManager.this.httpClient.execute(
                            target, request, com.bridato.lcc.platform.android.AndroidHttpManager.this.httpContext);
                    // Once execute returns, request is cleared under the lock, so a later abort
                    // has nothing to act on.
                    synchronized (this) {
                        request = null;
                    }
                    // The callback gets the wrapped response before cleanup; the finally block
                    // consumes the entity and releases the wrapper only after onResponse returns.
                    newResponse = new AndroidHttpResponse(httpResponse);
                    callback.onResponse(newResponse);
                } catch (Throwable th) {
                    // This catch also gets exceptions thrown by onResponse itself, so onError can
                    // follow onResponse for the same operation.
                    callback.onError(th);
                } finally {
                    // Cleanup runs on success and on failure. An IOException while consuming the
                    // entity is swallowed, so the callback never hears of it.
                    request = null;
                    // release the entity of the response and the wrapping response
                    if (httpResponse != null) {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity != null) {
                            try {
                                httpEntity.consumeContent();
                            } catch (IOException e) {
                            }
                        }
                    }
                    if (newResponse != null) {
                        newResponse.release();
                    }
                }
            }

            // Can be called before, during or after run: it acts only while a request exists, from
            // its creation until execute returns, and otherwise does nothing.
            @Override
            public final void abort() {
                synchronized (this) {
                    if (request != null) {
                        request.abort();
                    }
                }
            }
        };
    }

    /**
     * Lets DELETE carry a request body, because it extends the entity-enclosing base; getMethod
     * supplies the method name that this base leaves open.
     */
    class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

        @Override
        public String getMethod() {
            return "DELETE";
        }

        public HttpDeleteWithBody(String url) {
            super();
            setURI(URI.create(url));
        }
    }

    /**
     * The POST and PUT overloads differ only in the body: a stream with its length, a byte array
     * with length 0, or no body and no content type. Each one passes its method name to the
     * inherited handleRequest.
     */
    @Override
    public HttpOperation handlePostRequest(boolean useCaches, InputStream content, int len,
                                           String contentType, KeyValuePair[] params, String url,
                                           KeyValuePair[] extraHeaders, String accept, String token,
                                           Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(useCaches, "POST", null, content,
                len, contentType, params, url, extraHeaders, accept,
                token, httpOpaque, httpCallback);
    }

    @Override
    public HttpOperation handlePostRequest(boolean useCaches, byte[] content, String contentType,
                                           KeyValuePair[] params, String url, KeyValuePair[] extraHeaders,
                                           String accept, String token, Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(useCaches, "POST", content, null,
                0, contentType, params, url, extraHeaders, accept,
                token, httpOpaque, httpCallback);
    }

    @Override
    public HttpOperation handlePostRequest(boolean useCaches, KeyValuePair[] params, String url,
                                           KeyValuePair[] extraHeaders, String accept, String token,
                                           Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(
                useCaches, "POST", null, null, 0, null, params, url, extraHeaders, accept, token, httpOpaque, httpCallback);
    }

    @Override
    public HttpOperation handlePutRequest(boolean useCaches, InputStream content, int len,
                                          String contentType, KeyValuePair[] params, String url,
                                          KeyValuePair[] extraHeaders, String accept, String token,
                                          Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(
                useCaches, "PUT", null, content, len, contentType, params, url, extraHeaders, accept,
                token,
                httpOpaque, httpCallback);
    }

    @Override
    public HttpOperation handlePutRequest(boolean useCaches, byte[] content, String contentType,
                                          KeyValuePair[] params, String url, KeyValuePair[] extraHeaders,
                                          String accept, String token, Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(useCaches, "PUT", content, null,
                0, contentType, params, url, extraHeaders, accept,
                token, httpOpaque, httpCallback);
    }

    @Override
    public HttpOperation handlePutRequest(boolean useCaches, KeyValuePair[] params, String url,
                                          KeyValuePair[] extraHeaders, String accept, String token,
                                          Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(
                useCaches, "PUT", null, null, 0, null, params, url, extraHeaders, accept, token, httpOpaque,
                httpCallback);
    }

    /**
     * GET, HEAD and DELETE always pass no body, a length of 0 and no content type.
     */
    @Override
    public HttpOperation handleGetRequest(boolean useCaches, KeyValuePair[] params, String url,
                                          KeyValuePair[] extraHeaders, String accept, String token,
                                          Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(
                useCaches, "GET", null, null, 0, null, params, url, extraHeaders, accept, token, httpOpaque,
                httpCallback);
    }

    @Override
    public HttpOperation handleHeadRequest(boolean useCaches, KeyValuePair[] params, String url,
                                           KeyValuePair[] extraHeaders, String accept, String token,
                                           Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(
                useCaches, "HEAD", null, null, 0, null, params, url, extraHeaders, accept, token, httpOpaque,
                httpCallback);
    }

    @Override
    public HttpOperation handleDeleteRequest(boolean useCaches, KeyValuePair[] params, String url,
                                             KeyValuePair[] extraHeaders, String accept, String token,
                                             Object httpOpaque, HttpCallback httpCallback) {
        return handleRequest(
                useCaches, "DELETE", null, null, 0, null, params, url, extraHeaders, accept, token, httpOpaque,
                httpCallback);
    }

    /**
     * Returns the shared client, so changes made through it affect every operation of this
     * manager.
     */
    public final AndroidHttpClient getHttpClient() {
        return httpClient;
    }

}
