/*
 * Fetches a stored object's content by content token. The constructor appends a URI template to
 * the base URL and fills in the user and token values. getAsLCCObject expands that template, signs
 * a GET with the API key and secret, and hands the request to the dispatcher, returning the
 * dispatcher's operation.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.ct.contenttoken;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Content {

	/**
	 * Set by each getAsLCCObject call to the expanded URI, so getUrlTarget returns null until the
	 * first call.
	 */
	private String _urlTarget;
	private final RESTDispatcher _restDispatcher;
	private final HttpUtils _httpUtils;
	private final String _apiKey;
	private final String _secret;
	private final UriBuilder _uriBuilder;
	private final Hashtable _templateAndMatrixParameterValues;

	public Content(RESTDispatcher dispatcher,HttpUtils httpUtils,String url,String apiKey,String secret,String contentToken,String userUid) {
		_restDispatcher = dispatcher;
		_httpUtils = httpUtils;
		_apiKey = apiKey;
		_secret = secret;
		_uriBuilder = new UriBuilder(httpUtils);
		_uriBuilder.addPathSegment(url);
		_uriBuilder.addPathSegment("user/{userUid}/objects/ct/{contentToken}/content");
		_templateAndMatrixParameterValues = new Hashtable();
		_templateAndMatrixParameterValues.put("userUid",userUid);
		_templateAndMatrixParameterValues.put("contentToken",contentToken);
	}

	public String getUrlTarget() {
		return _urlTarget;
	}

	//method: getAsLCCObject
	//description:  Get Object content
	public RESTOperation getAsLCCObject(boolean secure,Object responseContainer,RESTCallback callback,String requestFormat,String rangeHeader,String native_){


		Vector parameters = new Vector();
		Vector headers = new Vector();
		// Range is added before Authorization, so it comes first in hdrs when both are present.
		if (rangeHeader != null)
			headers.addElement(new KeyValuePair("Range",rangeHeader));
		// Nothing is added to parameters, so params stays null and null goes to both the signature
		// and the dispatch.
		KeyValuePair[] params = null;
		if (parameters.size()>0) {
			params = new KeyValuePair[parameters.size()];
			for (int i=0;i<parameters.size();i++){
				params[i]=(KeyValuePair)parameters.elementAt(i);
			}
		}
		// The URI is expanded before signing because the auth header is computed over the method
		// and this exact URL.
		_urlTarget = _uriBuilder.buildUri(_templateAndMatrixParameterValues,null);
		String AUAuthString = _httpUtils.createAuthHeader("GET",_urlTarget,params,_apiKey,_secret);
		if (AUAuthString != null)
			headers.addElement(new KeyValuePair("Authorization",AUAuthString));
		// hdrs stays null only when there is no Range value and no auth string.
		KeyValuePair[] hdrs = null;
		if (headers.size()>0){
			hdrs = new KeyValuePair[headers.size()];
			for (int i=0;i<headers.size();i++){
				hdrs[i] =(KeyValuePair)headers.elementAt(i);
			}
		}
		return _restDispatcher.get(secure,params,_urlTarget,hdrs,native_,requestFormat,responseContainer,callback);
	}
}
