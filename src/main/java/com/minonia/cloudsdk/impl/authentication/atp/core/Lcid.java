/*
 * Builds signed REST calls against one session path, the base URI followed by
 * oauth2/sessions/{lcid}, for GET, HEAD and DELETE. Each method checks its required arguments and
 * puts the token in the query string. It then asks HttpUtils for an Authorization value over the
 * verb, the URI and the query pairs, and hands everything to the RESTDispatcher, returning its
 * RESTOperation. The {lcid} value lives in a table shared by all three methods, and only
 * headAsLCCObject writes it. Get and delete therefore build their URI from whatever lcid an
 * earlier head call stored.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Lcid
{
  private RESTDispatcher _restDispatcher;
  private HttpUtils _httpUtils;
  private String _apiKey;
  private String _secret;
  private UriBuilder _uriBuilder;
  /**
   * Template values for the URI builder. The table persists between calls, so a value put by one
   * method stays for the next.
   */
  private Hashtable _templateAndMatrixParameterValues;
  
  public Lcid(RESTDispatcher restDispatcher, HttpUtils httpUtils, String baseURI, String apiKey, String secret)
  {
    _restDispatcher = restDispatcher;
    _httpUtils = httpUtils;
    _apiKey = apiKey;
    _secret = secret;
    _uriBuilder = new UriBuilder(httpUtils);
    _uriBuilder.addPathSegment(baseURI);
    _uriBuilder.addPathSegment("oauth2/sessions/{lcid}");
    _templateAndMatrixParameterValues = new Hashtable();
  }	
	
  /**
   * Range is the only optional header. For example, token t and range r yield one query pair,
   * token=t, and the headers Range then Authorization, in that order.
   */
  public RESTOperation getAsLCCObject(boolean isAsync, Object tag, RESTCallback listener, String mimeType, String token, String range, String accept)
  {
    if (token == null)
    {
      throw new IllegalArgumentException("Parameter String token is required and must not be null");
    } 
    Vector queryParams = new Vector();
    Vector headers = new Vector();
		
    // token is non-null past the check above, so the query always holds exactly this one pair.
    if (token != null)
    {
      queryParams.addElement(new KeyValuePair("token", token));
    }
    if (range != null)
    {
      headers.addElement(new KeyValuePair("Range", range));
    }
    
    // Stays null when there are no query pairs, and that same null is passed both to the signer
    // and to the dispatcher.
    KeyValuePair queryParamsArray[] = null;
    if (queryParams.size() > 0)
    {
      queryParamsArray = new KeyValuePair[queryParams.size()];
      for (int i = 0; i < queryParams.size(); i++)
      {
        queryParamsArray[i] = (KeyValuePair) queryParams.elementAt(i);
      }
    }
		
    // The URI is built before signing because createAuthHeader takes the finished URI string, and
    // that same string is then dispatched.
    String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);
    // The verb string passed here matches the dispatcher call below, since the header is computed
    // from it.
    String authString = _httpUtils.createAuthHeader("GET", uri, queryParamsArray, _apiKey, _secret);
    // A null result means no Authorization header is added; the request is still dispatched.
    if (authString != null)
    {
      headers.addElement(new KeyValuePair("Authorization", authString));
    }
    KeyValuePair headersArray[] = null;
    if (headers.size() > 0)
    {
      headersArray = new KeyValuePair[headers.size()];
      for (int i = 0; i < headers.size(); i++)
      {
        headersArray[i] = (KeyValuePair) headers.elementAt(i);
      }
    }
    return _restDispatcher.get(isAsync, queryParamsArray, uri, headersArray, accept, mimeType, tag, listener);
  }
	
  /**
   * lcid is required here, and it is written into the shared template table before the URI is
   * built, replacing any earlier value.
   */
  public RESTOperation headAsLCCObject(boolean isAsync, Object tag, RESTCallback listener, String mimeType, String lcid, String token, String accept)
  {
    if (lcid == null)
    {
      throw new IllegalArgumentException("Parameter String lcid is required and must not be null");
    }
    if (token == null)
    {
      throw new IllegalArgumentException("Parameter String token is required and must not be null");
    } 
    Vector queryParams = new Vector();
    Vector headers = new Vector();
		
    if (lcid != null)
    {
      _templateAndMatrixParameterValues.put("lcid", lcid);
    }
    if (token != null)
    {
      queryParams.addElement(new KeyValuePair("token", token));
    }
    
    KeyValuePair queryParamsArray[] = null;
    if (queryParams.size() > 0)
    {
      queryParamsArray = new KeyValuePair[queryParams.size()];
      for (int i = 0; i < queryParams.size(); i++)
      {
        queryParamsArray[i] = (KeyValuePair) queryParams.elementAt(i);
      }
    }
		
    String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);
    String authString = _httpUtils.createAuthHeader("HEAD", uri, queryParamsArray, _apiKey, _secret);
    if (authString != null)
    {
      headers.addElement(new KeyValuePair("Authorization", authString));
    }
    KeyValuePair headersArray[] = null;
    if (headers.size() > 0)
    {
      headersArray = new KeyValuePair[headers.size()];
      for (int i = 0; i < headers.size(); i++)
      {
        headersArray[i] = (KeyValuePair) headers.elementAt(i);
      }
    }
    return _restDispatcher.head(isAsync, queryParamsArray, uri, headersArray, accept, mimeType, tag, listener);
  }
	
  /**
   * Unlike head, this method takes no lcid, so the {lcid} segment is filled from the table as the
   * last head call left it.
   */
  public RESTOperation deleteAsLCCObject(boolean isAsync, Object tag, RESTCallback listener, String mimeType, String token, String accept)
  {
    if (token == null)
    {
      throw new IllegalArgumentException("Parameter String token is required and must not be null");
    } 
    Vector queryParams = new Vector();
    Vector headers = new Vector();
		
    if (token != null)
    {
      queryParams.addElement(new KeyValuePair("token", token));
    }
    
    KeyValuePair queryParamsArray[] = null;
    if (queryParams.size() > 0)
    {
      queryParamsArray = new KeyValuePair[queryParams.size()];
      for (int i = 0; i < queryParams.size(); i++)
      {
        queryParamsArray[i] = (KeyValuePair) queryParams.elementAt(i);
      }    
    }
		
    String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);
    String authString = _httpUtils.createAuthHeader("DELETE", uri, queryParamsArray, _apiKey, _secret);
    if (authString != null)
    {
      headers.addElement(new KeyValuePair("Authorization", authString));
    }
    KeyValuePair headersArray[] = null;
    if (headers.size() > 0)
    {
      headersArray = new KeyValuePair[headers.size()];
      for (int i = 0; i < headers.size(); i++)
      {
        headersArray[i] = (KeyValuePair) headers.elementAt(i);
      }
    }
    return _restDispatcher.delete(isAsync, queryParamsArray, uri, headersArray, accept, mimeType, tag, listener);
  }
}
