/*
 * Sends GET, DELETE and POST requests through a ConnectionClient and wraps each reply in an
 * HttpResponseData. Each verb method splits the URL into an HttpHost and a path-plus-query target.
 * It adds the default headers (authorization, client identity, gzip accept) and then the caller's
 * own headers. It then passes the request to executeWithRetries, which retries failed I/O with
 * growing delays and reports the final status to MaintenanceMode. A gzip-encoded reply body is
 * wrapped in a GZIPInputStream before it is handed back. When mIsMctStandalone is set, requests in
 * flight are listed in mRequests so that abortRequests, called from another thread, can abort
 * them.
 */
package com.minonia.cloudsdk.utils.transport.http;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.minonia.cloudsdk.impl.authentication.atp.AuthenticationStorage;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.cloudsdk.utils.WifiStatusProvider;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest {

	public static final String LOG_TAG = "transport.http.HttpRequest";
	
	/**
	 * Cache of the last short-lived token (mKey) and the Authorization value built from it
	 * (mValue); it is read and written only while synchronized on itself.
	 */
	private final KeyValuePair mAuthKeyValuePair;
	private final Log mLog;
	private final OfflineModeManager mOfflineModeManager;
	private final WifiStatusProvider mWifiStatusProvider;	
	private final Converter mConverter;
	private final DebugProperties mDebugProperties;
	private final ConnectionClient mConnectionClient;
	private final Client mClient;
	private final AuthenticationStorage mAuthenticationStorage;
	private boolean mRemoveHeader = false;
	private final MaintenanceMode mMaintenanceMode;
	/**
	 * Turns on tracking in mRequests; it is taken from the constructor's isMctSlave argument.
	 */
	private final boolean mIsMctStandalone;
	
	/**
	 * Requests in progress. They are tracked only when mIsMctStandalone is set,
	 * so that they can be aborted through abortRequests.
	 */
	private final ArrayList<HttpRequestBase> mRequests = new ArrayList<HttpRequestBase>();
	
	public HttpRequest(final OfflineModeManager offlineModeManager, final Log log, 
			final ConnectionClient connectionClient, final Converter converter, final DebugProperties debugProperties,
			final WifiStatusProvider wifiStatusProvider, final Client client, final AuthenticationStorage authenticationStorage,
			final MaintenanceMode maintenanceMode, final boolean isMctSlave) {
		
		mOfflineModeManager = offlineModeManager;		
		mLog = log;
		mConnectionClient = connectionClient;
		mMaintenanceMode = maintenanceMode;
		mConverter =  converter;
		mDebugProperties = debugProperties;
		mWifiStatusProvider = wifiStatusProvider;
		mClient = client;
		mAuthenticationStorage = authenticationStorage;
		mIsMctStandalone = isMctSlave;
		mAuthKeyValuePair = new KeyValuePair();
	}

	public void setRemoveHeader(final boolean removeHeader) {
		this.mRemoveHeader = removeHeader;
	}
	
	private String cutDoublePort(final String url) {
		
		String current = url;
		
		if (-1 != current.indexOf("%3A443")) {
			current = current.replaceFirst("%3A443", ":443");
		}
		
		final String withPort = current;
		
		if (-1 != current.indexOf(":443")) {
			// only the port 443 itself, not a port such as 44312 that starts with its digits
			current = current.replaceFirst(":443(?=[/?#]|$)", "");
		}
		
		if (current != withPort) {
			if (-1 == current.indexOf(":")) {
				current = withPort;
			}
		}
		
		return current;
	}
	
	/**
	 * Returns null when the URI has no host, or when it has no port and a scheme other than http
	 * or https; the verb methods then end in ERR_CONN. With no port, http keeps HttpHost's default
	 * port and https is set to 443. An explicit port is passed through together with the URI's
	 * scheme.
	 */
	private HttpHost getHost(final URI uri) {
		
		final int port = uri.getPort();
		HttpHost host = null;
		
		if (!TextUtils.isEmpty(uri.getHost())) {
			if (-1 == port) {
				if (uri.getScheme().equalsIgnoreCase("http")) {
					host = new HttpHost(uri.getHost());
				} else if (uri.getScheme().equalsIgnoreCase("https")) {
					host = new HttpHost(uri.getHost(), 443, "https");
				}
			} else {
				host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			}
		}

		return host;
	}

	/**
	 * Rejects a null or empty URL with ERR_FILENOTFOUND. Otherwise it appends '?' and the encoded
	 * vars, sorted by key, when there are any, then encodes spaces and normalises the port.
	 */
	public HttpResponseData get(final HttpRequestData request) throws CloudSDKException {		
		
		HttpResponse response = null;
		String urlString = "";
		if ((null == request.getUrl()) || (0 == request.getUrl().length())) {
			throw new CloudSDKException(ErrorCode.ERR_FILENOTFOUND);
		} else {
			urlString = request.getUrl();
			if ((null != request.varsToStringEncoded()) && (0 < request.varsToStringEncoded().length())) {
				urlString+="?"+request.varsToStringEncoded();
			}
			
			urlString = cutDoublePort(mConverter.encodeUrlSpaces(urlString));
		}
		
		try {
			
			final URI uri = new URI(urlString);
			
			// getPath returns the decoded path, so any %20 in it is a space again and
			// replaceSpaces re-encodes it; the raw query is kept as it is. Scheme, host and port
			// travel separately in the HttpHost.
			final HttpGet httpGet = new HttpGet(replaceSpaces(uri.getPath() + ((uri.getRawQuery() != null)?("?" + uri.getRawQuery()):"")));
			setRequestHeaders(httpGet, request);

			if (mRemoveHeader) {
				mRemoveHeader = false;
			}
			final HttpHost httpHost = getHost(uri);
			if (null != httpHost) {
				// Read timeout of 30000 ms (30 s), set as the HttpClient socket-timeout parameter
				// of this request.
				httpGet.getParams().setParameter("http.socket.timeout", 30000);
				response = executeWithRetries(mConnectionClient, httpHost, httpGet, request.isUsingShareAuth());
			}
			
			if (null != response) {
				final HttpResponseData responseData = new HttpResponseData(mConverter);
				responseData.setHttpRequest(httpGet);
				responseData.setResponseCode(response.getStatusLine().getStatusCode());
				responseData.setResponseReasonPhrase(response.getStatusLine().getReasonPhrase());
				getResponseHeaders(response, responseData);
				try {
					// Only a Content-Encoding of exactly gzip is unwrapped; a body in any other
					// encoding is handed back as the raw entity stream.
					if (UsingGzip(response) && (null != response.getEntity())) {
						responseData.setInputStream(new GZIPInputStream(response.getEntity().getContent()));
					} else if (null != response.getEntity()) {
						responseData.setInputStream(response.getEntity().getContent());
					}
				} catch (IOException e) {
					// In this case we do not set the InputStream in the responseData and leave it as null value
					closeInputStream(response);
				}
				return responseData;
			}
			
			// Reached when getHost returned null or executeWithRetries returned no response, as
			// after an abort or a final failure with no network available.
			throw new CloudSDKException(ErrorCode.ERR_CONN);
		} catch (URISyntaxException e) {
			// Malformed URL text is reported as ERR_URL, carrying the parser's message.
			throw new CloudSDKException(ErrorCode.ERR_URL, e.getMessage(), e);
		}
	}

	/**
	 * Unlike get, the URL is not checked for empty and its spaces are not encoded by Converter.
	 * The vars go through varsToString, not the encoded form, after a '?'.
	 */
	public HttpResponseData delete(final HttpRequestData request) throws CloudSDKException {		
		
		HttpResponse response = null;
		final String urlString = cutDoublePort(request.getUrl());
		
		try {
			
			final URI uri = new URI(urlString);
			
			// The query comes from the vars alone (sorted by key through varsToString). Any query
			// already in the URL is dropped, because only getPath is used.
			final HttpDelete httpDelete = new HttpDelete(replaceSpaces(uri.getPath() + (request.getVars().isEmpty() ? "" : "?" + request.varsToString())));
			setRequestHeaders(httpDelete, request);
			
			if (mRemoveHeader) {
				mRemoveHeader = false;
			}
			final HttpHost httpHost = getHost(uri);
			if (null != httpHost) {
				httpDelete.getParams().setParameter("http.socket.timeout", 30000);
				response = executeWithRetries(mConnectionClient, httpHost, httpDelete, request.isUsingShareAuth());
			}
			
			if (null != response) {
				final HttpResponseData responseData = new HttpResponseData(mConverter);
				responseData.setHttpRequest(httpDelete);
				responseData.setResponseCode(response.getStatusLine().getStatusCode());
				responseData.setResponseReasonPhrase(response.getStatusLine().getReasonPhrase());
				try {
					if (UsingGzip(response) && (null != response.getEntity())) {
						responseData.setInputStream(new GZIPInputStream(response.getEntity().getContent()));
					} else if (null != response.getEntity()) {
						responseData.setInputStream(response.getEntity().getContent());
					}
				} catch (IOException e) {
					// In this case we do not set the InputStream in the responseData and leave it as null value
					closeInputStream(response);
				}
				getResponseHeaders(response, responseData);
				return responseData;
			}
			
			throw new CloudSDKException(ErrorCode.ERR_CONN);
		} catch (URISyntaxException e) {
			throw new CloudSDKException(ErrorCode.ERR_URL, e.getMessage(), e);
		}
	}
	
	/**
	 * The body is either the entity set through setPostBody or, when none was set, the vars as a
	 * UTF-8 form. The URL's own raw query stays on the request line.
	 */
	public HttpResponseData post(final HttpRequestData request) throws CloudSDKException {		
		
		HttpResponse response = null;
		final String urlString = cutDoublePort(request.getUrl());
		
		try {
			
			final URI uri = new URI(urlString);
			
			final HttpPost httpPost = new HttpPost(replaceSpaces(uri.getPath()+((uri.getRawQuery() != null)?("?"+uri.getRawQuery()):"")));

			// Resolves to the HttpPost overload, which leaves out any
			// X-Vault-Response-Transformation header from the request data.
			setRequestHeaders(httpPost, request);

			if (mRemoveHeader) {
				mRemoveHeader = false;
			}
			
			final StringEntity requestEntity = request.getEntity();
			if (null == requestEntity) {
				setRequestBody(httpPost, request);
			} else {
				httpPost.setEntity(requestEntity);
			}

			final HttpHost httpHost = getHost(uri);
			if (null != httpHost) { 
				httpPost.getParams().setParameter("http.socket.timeout", 30000);
				response = executeWithRetries(mConnectionClient, httpHost, httpPost, request.isUsingShareAuth());
			}
			
			if (null != response) {
				final HttpResponseData responseData = new HttpResponseData(mConverter);
				responseData.setHttpRequest(httpPost);
				responseData.setResponseCode(response.getStatusLine().getStatusCode());
				responseData.setResponseReasonPhrase(response.getStatusLine().getReasonPhrase());
				try {
					if (UsingGzip(response) && (null != response.getEntity())) {
						responseData.setInputStream(new GZIPInputStream(response.getEntity().getContent()));
					} else if (null != response.getEntity()) {
						responseData.setInputStream(response.getEntity().getContent());
					}
				} catch (IOException e) {
					// In this case we do not set the InputStream in the responseData and leave it as null value
					closeInputStream(response);
				}
				getResponseHeaders(response, responseData);
				return responseData;
			}
			
			throw new CloudSDKException(ErrorCode.ERR_CONN);
		} catch (URISyntaxException e) {
			throw new CloudSDKException(ErrorCode.ERR_URL, e.getMessage(), e);
		}
	}
	
	/**
	 * Vars with a null key or value are skipped, so an empty list gives an empty form body. If
	 * UTF-8 is unsupported the exception is swallowed and no entity is set.
	 */
	private void setRequestBody(final HttpPost httpPost, final HttpRequestData request) {
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (HttpElement var : request.getVars()) {
        	if ((null != var) && (null != var.getKey()) && (null != var.getValue())) {
        		final String key = var.getKey();
        		final String value = var.getValue().toString();
        		nvps.add(new BasicNameValuePair(key, value));
        	}
        }        
        try {
        	final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
        	httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }
	}

	/**
	 * Defaults go in first, then the caller's headers. addHeader appends, so a caller header with
	 * the same name as a default, such as User-Agent, is sent as a second header rather than
	 * replacing it. Names in getHeadersToRemove are removed last and so can strip defaults too.
	 * Headers with a null value are skipped.
	 */
	private void setRequestHeaders(final HttpRequestBase httpRequest, final HttpRequestData requestData) {
		addDefaultRequestHeaders(httpRequest, requestData);

		for (HttpElement header : requestData.getHeaders()) {
			final String key = header.getKey();
			if (null != header.getValue()) {
				httpRequest.addHeader(key, header.getValue().toString());
			}
		}
		for (String headerName : requestData.getHeadersToRemove()) {
			httpRequest.removeHeaders(headerName);
		}
	}

	/**
	 * Chosen at compile time for HttpPost arguments. It matches the general version except that
	 * X-Vault-Response-Transformation headers are never copied onto a POST.
	 */
	private void setRequestHeaders(final HttpPost httpRequest, final HttpRequestData requestData) {
		addDefaultRequestHeaders(httpRequest, requestData);

		for (HttpElement header : requestData.getHeaders()) {
			final String key = header.getKey();
			if (key.equalsIgnoreCase("X-Vault-Response-Transformation")) {
				continue;
			}
			if (null != header.getValue()) {
				httpRequest.addHeader(key, header.getValue().toString());
			}
		}
		for (String headerName : requestData.getHeadersToRemove()) {
			httpRequest.removeHeaders(headerName);
		}
	}

	/**
	 * Rebuilds the cached value only when the stored short-lived token differs from the cached
	 * key, so repeated calls with the same token reuse one string. TextUtils.equals treats two
	 * nulls as equal, so while the token is null and nothing has been built yet, null is returned.
	 * The lock keeps key and value in step across threads.
	 */
	public String getAuthorizationHeaderValue() {
		synchronized (mAuthKeyValuePair) {
			if(!TextUtils.equals(mAuthKeyValuePair.mKey, mAuthenticationStorage.getShortLivedToken())){
				mAuthKeyValuePair.mKey = mAuthenticationStorage.getShortLivedToken();
				mAuthKeyValuePair.mValue = String.format("NWB token=\"%s\" authVersion=\"1.0\"", mAuthKeyValuePair.mKey);
			}
			return mAuthKeyValuePair.mValue;
		}
	}

	public void addAuthorizationHeader(final HttpRequestBase httpRequest) {
		httpRequest.addHeader("Authorization", getAuthorizationHeaderValue());
	}

	/**
	 * A share token, when present, takes the place of the stored-token Authorization header, so
	 * only one of the two is added. Gzip is requested unless the disable.gzip debug override or
	 * the request's own flag turns it off.
	 */
	private void addDefaultRequestHeaders(final HttpRequestBase httpRequest, final HttpRequestData requestData) {
		if (requestData.isUsingShareAuth()) {
			addShareAuthorizationHeader(httpRequest, requestData);
		} else {
			addAuthorizationHeader(httpRequest);
		}
		addClientHeaders(httpRequest);

		if (!mDebugProperties.getBooleanOverrideValue("disable.gzip", false) && !requestData.getDisableGzip()) {
			httpRequest.addHeader("Accept-encoding", "gzip, deflate");
		}
	}
     
    private String getShareAuthorizationHeaderValue(final HttpRequestData requestData) {
        //Format
        //Authorization: NWB token="<token>" authVersion="1.0"
        
        return String.format("NWB token=\"%s\" authVersion=\"1.0\"", requestData.getShareToken());
    }
    
    private void addShareAuthorizationHeader(final HttpRequestBase httpRequest, final HttpRequestData requestData) {
        final String authHeader = "Authorization";
        
        httpRequest.addHeader(authHeader, getShareAuthorizationHeaderValue(requestData));
    }

	/**
	 * Platform and identifier are added only when non-empty; User-Agent is added every time,
	 * whatever getUserAgent returns.
	 */
	public void addClientHeaders(final HttpRequestBase httpRequest) {
		String platfrom = mClient.getPlatform();
		if (!TextUtils.isEmpty(platfrom)) {
			httpRequest.addHeader("X-Client-Platform", platfrom);
		}

		final String identifier = mClient.getIdentifier();
		if (!TextUtils.isEmpty(identifier)) {
			httpRequest.addHeader("X-Client-Identifier", identifier);
		}

		httpRequest.addHeader("User-Agent", mClient.getUserAgent());
	}

	/**
	 * Copies every response header, duplicates included, in the order the response lists them, and
	 * returns the same responseData.
	 */
	private HttpResponseData getResponseHeaders(final HttpResponse response, final HttpResponseData responseData) {
		
		for (Header header : response.getAllHeaders()) {
			responseData.addHttpHeader(header.getName(), header.getValue());
		}
		return responseData;
	}

	/**
	 * Swaps every space for %20 (the pattern is a literal space); for example /my file becomes
	 * /my%20file.
	 */
	private String replaceSpaces(final String input) {
		String tmp = input;
		if (-1 != tmp.indexOf(" ")) {
			tmp = tmp.replaceAll(" ", "%20");
		} 
		return tmp;
	}

	/**
	 * Use this method only if the inputStream was not handled before (will do nothing otherwise)
	 * This method will close the inputStream to release it's resources.
	 * @param responseData
	 */
	public void closeInputStream(final HttpResponseData responseData){
		// IOUtils.closeQuietly accepts a null stream and ignores errors on close.
		if (null != responseData){
			IOUtils.closeQuietly(responseData.getInputStream());
		}
	}
	
	/**
	 * Use this method only if the entity's content was not handled before (will do nothing otherwise)
	 * This method will close the content to release it's resources.
	 * @param httpResponse The response to close it's entity content
	 */
	public void closeInputStream(final HttpResponse httpResponse) {
		if (null != httpResponse) {
			closeInputStream(httpResponse.getEntity());
		}
	}
	
	/**
	 * Drains and releases the entity only when it is streaming and getContent returns a stream; an
	 * IOException while doing so is ignored.
	 */
	public void closeInputStream(final HttpEntity entity){
		if (null != entity){
			try {
				if (entity.isStreaming() && (null != entity.getContent())){
					entity.consumeContent();
				}
			} catch (IOException e) {
			}
		}
	}

    /**
     * Checks every Content-Encoding header and matches only a value equal to gzip, ignoring case;
     * a combined value such as gzip, br does not match.
     */
    private boolean UsingGzip(final HttpResponse response) {
        boolean usingGzip = false;
        final Header[] headers = response.getHeaders("Content-Encoding");
        for (final Header encodingHeader : headers) {
            if ((null != encodingHeader) && (null != encodingHeader.getValue())) {
                if (encodingHeader.getValue().equalsIgnoreCase("gzip")) {
                    usingGzip = true;
                    break;
                }
            }
        }
        
        return usingGzip;
    }

	/**
	 * @return the connectionClient
	 */
	private ConnectionClient getConnectionClient() {
		return mConnectionClient;
	}

	/**
	 * Entry point for requests built outside the verb methods; it runs the non-shared path, so
	 * executeWrapper gets true as its last argument.
	 */
	public HttpResponse executeWithRetries(final ConnectionClient client, final HttpHost clientHost, final HttpRequestBase httpRequest) throws CloudSDKException {
		return executeWithRetries(client, clientHost, httpRequest, false);
	}

	/**
	 * Makes up to 7 attempts. The first failure is retried at once and later ones after 1, 2, 4, 8
	 * and 16 s (31 s of sleep in all). No sleep follows an InterruptedIOException such as a socket
	 * timeout. After the last failure, ERR_CONNECTION_ERR_HANDLING is thrown if any network is
	 * available. Otherwise the error goes to the OfflineModeManager and null is returned. Only
	 * IOException is caught; other exceptions propagate.
	 */
	private HttpResponse executeWithRetries(final ConnectionClient client, final HttpHost clientHost, final HttpRequestBase httpRequest, final boolean isShared) throws CloudSDKException {
		
		HttpResponse response = null;
		try {
			if (mIsMctStandalone) {
				addRequest(httpRequest);
			}

			int tries = 7;
			// The first retry is done immediately, without a delay
			boolean firstDelay = true;
			int delay = 1000;
			for (int i = 0; i < tries; i++) {
				try {
					if (!httpRequest.isAborted()) {
						// An aborted request is not sent; the break below then leaves response
						// null.
						response = client.executeWrapper(clientHost, httpRequest, !isShared);
					}

					break; // Successful - break loop
				} catch (IOException e) {
					if (!httpRequest.isAborted()) {
						// Stop if this was the last attempt
						if (i >= tries - 1) {
							if(mWifiStatusProvider.isAnyNetworkAvailable()) {
								throw new CloudSDKException(ErrorCode.ERR_CONNECTION_ERR_HANDLING, e.getMessage());
							} else {
								mOfflineModeManager.setNetworkError(e);
								break;
							}
						} else {
							if (firstDelay) {
								firstDelay = false;
							} else {
								try {
									// When the app is in offline mode and no network is available,
									// the wait is a fixed 2 s instead of the doubling delay.
									if (mOfflineModeManager.isAppInOfflineMode() && !mWifiStatusProvider.isAnyNetworkAvailable()) {
										// Use a fixed, longer delay while offline
										delay = 2000;
										
										if (!(e instanceof InterruptedIOException)) {
											Thread.sleep(delay);
										}
										
										// The new limit lets exactly one more pass run; for
										// example, a failure at i = 2 sets tries to 4, so attempt
										// 3 is the last.
										tries = i + 2; // make the next attempt the last one
									} else {
										if (!(e instanceof InterruptedIOException)) {
											Thread.sleep(delay);
										}
										
										delay <<= 1; //mutiply by 2
									}
								} catch (InterruptedException ie) {
									// Sleep interrupted: stop loop
									Thread.currentThread().interrupt();
									break;
								}
							}
						}
					} else {
						// Request was aborted: stop retrying
						break;
					}
				}
			}
		} finally {
			// Runs even when an exception leaves the loop, so the request is not left in mRequests
			// after this call.
			if (mIsMctStandalone) {
				removeRequest(httpRequest);
			}
		}
		
		// The status of the final response, whatever its code, is passed to MaintenanceMode; with
		// no response nothing is passed.
		if (null != mMaintenanceMode && null != response && null != response.getStatusLine()) {
			mMaintenanceMode.setHttpCode(response.getStatusLine().getStatusCode());
		}
		
		return response;
	}

	private void removeRequest(final HttpRequestBase httpRequest) {
		synchronized (mRequests) {
			mRequests.remove(httpRequest);
		}
	}
	
	/**
	 * Both add and remove lock mRequests, the monitor abortRequests holds while iterating, so the
	 * list is not changed under its iterator.
	 */
	private void addRequest(final HttpRequestBase httpRequest) {
		synchronized (mRequests) {
			mRequests.add(httpRequest);
		}
	}
	
	/**
	 * Mutable holder for the Authorization cache; its fields are touched only under its own lock
	 * in getAuthorizationHeaderValue.
	 */
	static class KeyValuePair {
		String mKey;
		String mValue;
	}
	/**
	 * 
	 * @param force - if true abort all requests if false abort just read-only (GET and HEAD) requests.
	 * @return number of aborted requests.
	 */
	public int abortRequests(final boolean force) {
		// Returns 0 when tracking is off, because the list then stays empty.
		int abortedRequests = 0;
		synchronized (mRequests) {
			for (final Iterator<HttpRequestBase> iterator = mRequests.iterator(); iterator.hasNext();){
				final HttpRequestBase httpRequest = iterator.next();
				try {
					if (force || isReadOnlyRequest(httpRequest)) {
						// A later IOException on an aborted request ends the retry loop without
						// another attempt. If abort throws, the request stays in the list and is
						// not counted.
						httpRequest.abort();
						iterator.remove();
						abortedRequests++;
					}
				} catch (final Exception e) {
				}
			}
		}
		return abortedRequests;
	}

	/**
	 * @return true if that is a GET or HEAD request
	 */
	private boolean isReadOnlyRequest(final HttpRequestBase httpRequest) {
		// None of the verb methods here builds a HEAD; it can arrive only through the public
		// executeWithRetries.
		return ((httpRequest instanceof HttpGet) || (httpRequest instanceof HttpHead));
	}
}
