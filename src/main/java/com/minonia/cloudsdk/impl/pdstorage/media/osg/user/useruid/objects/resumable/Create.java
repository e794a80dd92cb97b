/*
 * Requests a resumable upload token for a user. The constructor appends a URI template holding the
 * user value to the base URL. postAsLCCObject expands that template, signs a POST with the API key
 * and secret, and passes it to the dispatcher with the caller's response container and callback.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.resumable;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Create {

	/**
	 * Holds the URI from the latest postAsLCCObject call; getUrlTarget returns null before the
	 * first one.
	 */
	private String _urlTarget;
	private final RESTDispatcher _restDispatcher;
	private final HttpUtils _httpUtils;
	private final String _apiKey;
	private final String _secret;
	private final UriBuilder _uriBuilder;
	private final Hashtable _templateAndMatrixParameterValues;

	public Create(RESTDispatcher dispatcher,HttpUtils httpUtils,String url,String apiKey,String secret,String userUid) {
		_restDispatcher = dispatcher;
		_httpUtils = httpUtils;
		_apiKey = apiKey;
		_secret = secret;
		_uriBuilder = new UriBuilder(httpUtils);
		_uriBuilder.addPathSegment(url);
		_uriBuilder.addPathSegment("user/{userUid}/objects/resumable/create");
		_templateAndMatrixParameterValues = new Hashtable();
		_templateAndMatrixParameterValues.put("userUid",userUid);
	}

	public String getUrlTarget() {
		return _urlTarget;
	}

	//method: postAsLCCObject
	//description:  Create resumable upload token
	public RESTOperation postAsLCCObject(boolean secure,Object responseContainer,RESTCallback callback,String requestFormat,String native_){


		Vector parameters = new Vector();
		Vector headers = new Vector();
		// No parameters are added, so params is null in both the signature and the post.
		KeyValuePair[] params = null;
		if (parameters.size()>0) {
			params = new KeyValuePair[parameters.size()];
			for (int i=0;i<parameters.size();i++){
				params[i]=(KeyValuePair)parameters.elementAt(i);
			}
		}
		_urlTarget = _uriBuilder.buildUri(_templateAndMatrixParameterValues,null);
		// Signed after buildUri since the signature covers the method and the expanded URL; a null
		// result sends the request without an Authorization header, and hdrs then stays null.
		String AUAuthString = _httpUtils.createAuthHeader("POST",_urlTarget,params,_apiKey,_secret);
		if (AUAuthString != null)
			headers.addElement(new KeyValuePair("Authorization",AUAuthString));
		KeyValuePair[] hdrs = null;
		if (headers.size()>0){
			hdrs = new KeyValuePair[headers.size()];
			for (int i=0;i<headers.size();i++){
				hdrs[i] =(KeyValuePair)headers.elementAt(i);
			}
		}
		return _restDispatcher.post(secure,params,_urlTarget,hdrs,native_,requestFormat,responseContainer,callback);
	}
}
