/*
 * Holds what HttpRequest needs to build one call: the URL, the vars that become a query string or
 * form body, an optional raw POST body, a share token, and flags for gzip and client creation. A
 * new instance starts with response code 200 and reason OK through the inherited setters. getVars
 * returns the live list, which is sorted by key in place whenever either string form is built.
 */
package com.minonia.cloudsdk.utils.transport.http;

import android.text.TextUtils;

import com.minonia.cloudsdk.utils.Converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public class HttpRequestData extends HttpData {

	private String mUrl = null;
	private final List<HttpElement> mVars = new ArrayList<HttpElement>();
	/**
	 * Package-visible; when non-null, HttpRequest.post sends it instead of the form-encoded vars.
	 */
	StringEntity mEntity = null;
	private boolean mDisableGzip = false;
	private String mShareToken = null;
	private boolean mCreateNewClient = false;
	
	public HttpRequestData(final Converter converter, final String url){
		super(converter);
		mUrl = url;
		setResponseCode(HttpStatus.SC_OK);
		setResponseReasonPhrase("OK");
	}
	
	public String getUrl(){
		return mUrl;
	}
	
	public List<HttpElement> getVars(){
		return mVars;
	}
	
	public void addVar(final String key, final String value){
		mVars.add(new HttpElement(key, value));
	}
	
    /**
     * Collections.sort is stable, so vars with the same key keep their insertion order; for
     * example b=2, a=1, b=3 sort to a=1, b=2, b=3.
     */
    public String varsToString() {
        Collections.sort(mVars, new Comparator<HttpElement>() {
 
			@Override
			public int compare(final HttpElement lhs, final HttpElement rhs) {
				
				return lhs.getKey().compareTo(rhs.getKey());
			}
		});
        
        return listToString(mVars);
    }
    
    public String varsToStringEncoded() {
        Collections.sort(mVars, new Comparator<HttpElement>() {
 
			@Override
			public int compare(final HttpElement lhs, final HttpElement rhs) {
				
				return lhs.getKey().compareTo(rhs.getKey());
			}
		});

        return listToStringEncoded(mVars);
    }
	
	public void addVar(final String key, final Integer value){
		addVar(key, value.toString());
	}
	
    public void addVar(final String key, final boolean value){
		addVar(key, String.valueOf(value));
	}
    
    /**
     * On an unsupported charset the previous entity is kept.
     */
    public void setPostBody(final String body) {
    	try {
			mEntity = new StringEntity(body, "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
		}
    }
    
    public StringEntity getEntity() {
    	return mEntity;
    }

    public void setCreateNewClient(final boolean createNewClient) {
                this.mCreateNewClient = createNewClient;
    }

    public boolean getCreateNewClient() {
                return mCreateNewClient;
    }    
    
    public void setShareToken(final String shareToken) {
        this.mShareToken = shareToken;
}

    public String getShareToken() {
        return mShareToken;
    }  

	/**
	 * A non-empty token makes HttpRequest send the share Authorization header in place of the
	 * stored token's.
	 */
	public boolean isUsingShareAuth(){
        return !TextUtils.isEmpty(mShareToken);        
	}

   
    
    
    public void setDisableGzip(final boolean disableGzip) {
                this.mDisableGzip = disableGzip;;
    }

    public boolean getDisableGzip() {
                return mDisableGzip;
    }
    
}
