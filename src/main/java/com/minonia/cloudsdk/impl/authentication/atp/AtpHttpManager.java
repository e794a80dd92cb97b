/*
 * Wraps another HttpManager and rewrites each request before passing it on. Every request method
 * first runs modifyUrl, which can downgrade https to http. The three POST forms then run
 * modifyParams, which appends extra parameters. Last, modifyHeaders adds the client platform,
 * client identifier and User-Agent headers. The extra headers, the extra parameters and the
 * force-http flag come from an AtpAdditionalHttpParams passed as additionalParams; any other
 * non-null kind of additionalParams leaves the request untouched. The constructor may also raise
 * the socket timeout on the wrapped manager, which must then be an AndroidHttpManager.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.android.AndroidHttpManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class AtpHttpManager implements HttpManager {
	
	public static final String LOG_TAG = "atp.AtpHttpManager";
	private static final String TAG = "AtpHttpManager";
	
	public static final String LINK_ALTERNATE_UID = "alternateUid";

	public static final String HEADER_ACCEPT = "Accept-encoding";
    public static final String HEADER_ACCEPT_GZIP = "gzip, deflate";
    
    public static final String HEADER_CLIENT_PLATFORM = "X-Client-Platform";
    public static final String HEADER_CLIENT_IDENTIFIER = "X-Client-Identifier";

    /**
     * Delegate that receives every request after rewriting; it is handed the caller's own
     * additionalParams, never the object modifyHeaders may create.
     */
    protected final HttpManager mOriginalHttpManager;
	protected final ApiConfigManager mApiConfigManager;
	protected final Client mClient;
	protected final Log mLog;
	
    public AtpHttpManager(HttpManager originalHttpManager, ApiConfigManager apiConfigManager, Log log, Client client) {
		mOriginalHttpManager = originalHttpManager;
        mApiConfigManager = apiConfigManager;
        mLog = log;
        
        // Overriding default socket timeout
        int customTimeout = mApiConfigManager.getFileCreateSocketTimeoutSecs();
        // A configured value of zero or less keeps the wrapped client's default; a positive value
        // is in seconds and is converted to milliseconds, so 30 becomes 30000.
        if(customTimeout > 0){
        	// This path casts the wrapped manager, so an HttpManager that is not an
        	// AndroidHttpManager fails here with ClassCastException whenever a timeout is
        	// configured.
        	getContainedManager().getHttpClient().getParams().setIntParameter("http.socket.timeout", 1000*customTimeout);
        }
        
		mClient = client;
    }
    
	/**
	 * Unchecked cast of the wrapped manager; callers get a ClassCastException if it is not an
	 * AndroidHttpManager.
	 */
	public AndroidHttpManager getContainedManager(){
        return (AndroidHttpManager)mOriginalHttpManager;
    }    

	@Override
	public HttpOperation handlePostRequest(boolean useCaches,
			KeyValuePair[] postParams, String urlAddr, KeyValuePair[] headers,
			String accept, String token, Object additionalParams,
			HttpCallback callback) {
		
		// The URL is rewritten first so the following steps are handed the final address.
		urlAddr = modifyUrl(additionalParams, urlAddr);
		// POST bodies given as key-value pairs get the extra parameters appended after the
		// caller's own.
		postParams = modifyParams(additionalParams, postParams, urlAddr);
		headers = modifyHeaders(additionalParams, headers, urlAddr);

		return mOriginalHttpManager.handlePostRequest(useCaches, postParams, urlAddr, headers, accept, token, additionalParams, callback);
	}

	@Override
	public HttpOperation handlePostRequest(boolean useCaches, InputStream inputStream, int length, String contentType,
			KeyValuePair[] getParams, String urlAddr, KeyValuePair[] headers,
			String accept, String token, Object additionalParams,
			HttpCallback callback) {
		
		urlAddr = modifyUrl(additionalParams, urlAddr);
		// For stream and byte-array bodies the extra parameters are merged into getParams, since
		// the body itself is opaque here.
		getParams = modifyParams(additionalParams, getParams, urlAddr);
		headers = modifyHeaders(additionalParams, headers, urlAddr);
		
		return mOriginalHttpManager.handlePostRequest(useCaches, inputStream , length, contentType, getParams, urlAddr, headers, accept, token, additionalParams, callback);
	}

	@Override
	public HttpOperation handlePostRequest(boolean useCaches, byte[] byteArray, String contentType,
			KeyValuePair[] getParams, String urlAddr, KeyValuePair[] headers,
			String accept, String token, Object additionalParams,
			HttpCallback callback)  {
		
		urlAddr = modifyUrl(additionalParams, urlAddr);
		getParams = modifyParams(additionalParams, getParams, urlAddr);
		headers = modifyHeaders(additionalParams, headers, urlAddr);
		
		return mOriginalHttpManager.handlePostRequest(useCaches, byteArray, contentType, getParams, urlAddr, headers, accept, token, additionalParams, callback);
	}

	@Override
	public HttpOperation handlePutRequest(boolean useCaches,
			KeyValuePair[] putParams, String urlAddr, KeyValuePair[] headers,
			String accept, String token, Object additionalParams,
			HttpCallback callback) {
		
		urlAddr = modifyUrl(additionalParams, urlAddr);		
		// PUT, HEAD and DELETE never add extra parameters: their params array is passed on exactly
		// as given.
		headers = modifyHeaders(additionalParams, headers, null);
		
		return mOriginalHttpManager.handlePutRequest(useCaches, putParams, urlAddr, headers, accept, token, additionalParams, callback);
	}

	@Override
	public HttpOperation handlePutRequest(boolean useCaches, InputStream inputStream, int length, String contentType,
			KeyValuePair[] putParams, String urlAddr, KeyValuePair[] headers,
			String accept, String token, Object additionalParams,
			HttpCallback callback)  {
		
		urlAddr = modifyUrl(additionalParams, urlAddr);		
		headers = modifyHeaders(additionalParams, headers, null);
		
		return mOriginalHttpManager.handlePutRequest(useCaches, inputStream, length ,contentType, putParams, urlAddr, headers, accept, token, additionalParams, callback);
	}

	@Override
	public HttpOperation handlePutRequest(boolean useCaches, byte[] byteArray,
			String contentType, KeyValuePair[] putParams, String urlAddr,
			KeyValuePair[] headers, String accept, String token,
			Object additionalParams, HttpCallback callback) {
		
		urlAddr = modifyUrl(additionalParams, urlAddr);		
		headers = modifyHeaders(additionalParams, headers, null);
		
		return mOriginalHttpManager.handlePutRequest(useCaches, byteArray, contentType, putParams, urlAddr, headers, accept, token, additionalParams, callback);
	}

	@Override
	public HttpOperation handleGetRequest(boolean useCaches,
			KeyValuePair[] getParams, String urlAddr, KeyValuePair[] headers,
			String accept, String token, Object additionalParams,
			HttpCallback callback) {

		urlAddr = modifyUrl(additionalParams, urlAddr);
		headers = modifyHeaders(additionalParams, headers, urlAddr);
	
		return mOriginalHttpManager.handleGetRequest(useCaches, getParams, urlAddr, headers, accept, token, additionalParams, callback);
	}

	@Override
	public HttpOperation handleHeadRequest(boolean useCaches,
			KeyValuePair[] headParams, String urlAddr, KeyValuePair[] headers,
			String accept, String token, Object additionalParams,
			HttpCallback callback) {
		
		urlAddr = modifyUrl(additionalParams, urlAddr);
		headers = modifyHeaders(additionalParams, headers, null);
		
		return mOriginalHttpManager.handleHeadRequest(useCaches, headParams, urlAddr, headers, accept, token, additionalParams, callback);
	}

	@Override
	public HttpOperation handleDeleteRequest(boolean useCaches,
			KeyValuePair[] deleteParams, String urlAddr, KeyValuePair[] headers,
			String accept, String token, Object additionalParams,
			HttpCallback callback) {
		
		urlAddr = modifyUrl(additionalParams, urlAddr);
		headers = modifyHeaders(additionalParams, headers, null);		
		
		return mOriginalHttpManager.handleDeleteRequest(useCaches, deleteParams, urlAddr, headers, accept, token, additionalParams, callback);
	}
	
	
	//--------------------------------------------------------------------------
	// Auxiliary methods
	//--------------------------------------------------------------------------	
	
	protected KeyValuePair[] modifyHeaders(Object additionalParams,
			KeyValuePair[] headers, String url) {
		// client headers go into the given params, or into new ones when none were given
		Object clientHeaderParams;
		// With neither platform nor identifier set, or with caller-supplied params, the caller's
		// object is used as is, possibly null; otherwise a fresh AtpAdditionalHttpParams is
		// created only to carry the client headers into the array and is never forwarded.
		if ((mClient.getPlatform() == null && mClient.getIdentifier() == null) || additionalParams != null) {
			clientHeaderParams = additionalParams;
		} else {
			clientHeaderParams = new AtpAdditionalHttpParams();
		}
		// When the caller passed an AtpAdditionalHttpParams, addExtraHeader is called on that very
		// object on every request, so reusing one object across requests calls it again each time.
		if (mClient.getPlatform() != null && clientHeaderParams instanceof AtpAdditionalHttpParams) {
			((AtpAdditionalHttpParams) clientHeaderParams).addExtraHeader(HEADER_CLIENT_PLATFORM, mClient.getPlatform());
		}
		if (mClient.getIdentifier() != null && clientHeaderParams instanceof AtpAdditionalHttpParams) {
			((AtpAdditionalHttpParams) clientHeaderParams).addExtraHeader(HEADER_CLIENT_IDENTIFIER, mClient.getIdentifier());
		}
		
		additionalParams = clientHeaderParams;
		// Example: headers [Accept], platform set, identifier null, additionalParams null gives
		// [Accept, X-Client-Platform, User-Agent]; with no platform, no identifier and null params
		// the headers come back unchanged and no User-Agent is added.
		if (additionalParams != null && additionalParams instanceof AtpAdditionalHttpParams) {
			AtpAdditionalHttpParams atpAdditionalHttpParams = (AtpAdditionalHttpParams)additionalParams;
			Vector<KeyValuePair> newHeadersVector = new Vector<KeyValuePair>();			
			//add all the old headers
			if (headers != null)
				newHeadersVector.addAll(Arrays.asList(headers));
			if (atpAdditionalHttpParams.getExtraHeaders().size()>0) {
				//add all extra header
				for (KeyValuePair elem: atpAdditionalHttpParams.getExtraHeaders()) {
					newHeadersVector.add(elem);
				}
			}
			
			// User-Agent is appended from the client only when no header, caller's or extra, has
			// exactly that key; the match is case-sensitive, so "user-agent" does not count.
			boolean hasUserAgentHeader = false;
			for (KeyValuePair headerKeyValuePair : newHeadersVector) {
				if ("User-Agent".equals(headerKeyValuePair.getKey())) {
					hasUserAgentHeader = true;
					break;
				}
			}
			if (!hasUserAgentHeader) {
				newHeadersVector.add(new KeyValuePair("User-Agent", mClient.getUserAgent()));
			}

			if (newHeadersVector.size() > 0) {
				// A new array is returned; the caller's array is left as it was.
				headers = new KeyValuePair[newHeadersVector.size()];
				newHeadersVector.copyInto(headers);
			}
		}
		return headers;
	}
	
	/**
	 * Returns the caller's array itself when additionalParams is not an AtpAdditionalHttpParams or
	 * has no extra params. Otherwise it builds a new array with the caller's params first and the
	 * extra ones after, so a null getParams with two extra params yields a two-element array.
	 */
	KeyValuePair[] modifyParams(Object additionalParams,
			KeyValuePair[] getParams, String url) {
		if (additionalParams != null && additionalParams instanceof AtpAdditionalHttpParams) {
			AtpAdditionalHttpParams atpAdditionalHttpParams = (AtpAdditionalHttpParams)additionalParams;
			if (atpAdditionalHttpParams.getExtraParams().size()>0) {
				Vector<KeyValuePair> newParamsVector = new Vector<KeyValuePair>();
				//add all old params
				if (getParams != null)
				for (KeyValuePair elem: getParams) {
					newParamsVector.add(elem);
				}
				//add all extra params
				for (KeyValuePair elem: atpAdditionalHttpParams.getExtraParams()) {
					newParamsVector.add(elem);
				}
				
				if (newParamsVector.size() > 0) {
					getParams = new KeyValuePair[newParamsVector.size()];
					newParamsVector.copyInto(getParams);
				}
			}
		}
		return getParams;
	}
	
	String modifyUrl(Object additionalParams, String url){
		// Rewriting happens only when the params ask for it through getForceHttp; a null url is
		// returned as null.
		if (additionalParams != null && null != url && additionalParams instanceof AtpAdditionalHttpParams){
            AtpAdditionalHttpParams aparams = (AtpAdditionalHttpParams)additionalParams;
            if(aparams.getForceHttp()){
            	url = https2http(url);
            }
        }
		return url;
	
	}

	private String https2http(String value) {
		if (value != null) {
			return value.replace("https://", "http://");
		}
		return null;
	}




}
