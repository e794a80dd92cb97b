/*
 * Rewrites each request and then hands it, with additionalParams unchanged, to the delegate
 * HttpManager. Every method first applies the http override to the URL, then adds client headers
 * from the configuration provider and from an AtpAdditionalHttpParams passed as additionalParams.
 * The three POST methods also append that object's extra parameters to the request parameters;
 * DELETE, GET, HEAD and PUT do not. Any other additionalParams type is passed through without
 * affecting the URL or parameters.
 */
package com.minonia.auth.atp;

import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.auth.AuthenticationConfigurationProvider;
import com.minonia.util.Log;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class AtpHttpManager
  implements HttpManager
{
  /**
   * Supplies the client platform, client identifier, device-id header name and device id, read
   * again on each request.
   */
  private final AuthenticationConfigurationProvider configProvider;
  private final Log log;
  private final HttpManager delegate;
  
  public AtpHttpManager(Log log, HttpManager delegate, AuthenticationConfigurationProvider atpConfigProvider)
  {
    this.log = log;
    this.delegate = delegate;
    this.configProvider = atpConfigProvider;
  }

  /**
   * Merges only when customHttpHeader is an AtpAdditionalHttpParams with a non-empty parameter
   * list, putting the caller's pairs first. Example: params [a=1] with extra [b=2] give a new
   * array [a=1, b=2]; otherwise the original array, possibly null, is returned.
   */
  private static KeyValuePair[] appendAdditionalParams(Object customHttpHeader, KeyValuePair[] headers) {
    KeyValuePair[] resultHeaders = headers;
    if (customHttpHeader != null && customHttpHeader instanceof AtpAdditionalHttpParams) {
      AtpAdditionalHttpParams params = (AtpAdditionalHttpParams)customHttpHeader;
      if (params.getParams().size() > 0)
      {
        Vector<KeyValuePair> temp = new Vector<>();
        if (headers != null) {
          for (KeyValuePair h : headers) {
            temp.add(h);
          }
        }
        temp.addAll(params.getParams());
        if (temp.size() > 0)
        {
          resultHeaders = new KeyValuePair[temp.size()];
          temp.copyInto(resultHeaders);
        }
      }
    }
    return resultHeaders;
  }
  
  /**
   * Returns a new array with the caller's headers first, then the container's headers, then the
   * device-id header when no header already has that exact, case-sensitive name. When neither
   * client value is configured and customHttpHeader is not an AtpAdditionalHttpParams, the headers
   * come back unchanged and no device-id header is added.
   */
  private KeyValuePair[] addClientHeaders(Object customHttpHeader, KeyValuePair[] headers)
  {
    KeyValuePair[] resultHeaders;
    Object headersContainer = null;
    // A fresh container is made only when a client value is configured and the caller gave no
    // AtpAdditionalHttpParams; a caller's AtpAdditionalHttpParams is used itself, so the client
    // headers are added to the caller's object.
    if (((configProvider.getClientPlatform() != null) || (this.configProvider.getClientIdentifier() != null)) && 
      !(customHttpHeader instanceof AtpAdditionalHttpParams)) {
      headersContainer = new AtpAdditionalHttpParams();
    } else {
      headersContainer = customHttpHeader;
    }
    // A non-null client value guarantees, by the branch above, that the container is an
    // AtpAdditionalHttpParams, so this cast cannot fail.
    if (this.configProvider.getClientPlatform() != null) {
      ((AtpAdditionalHttpParams)headersContainer).addHeader("X-Client-Platform", this.configProvider.getClientPlatform());
    }
    if (this.configProvider.getClientIdentifier() != null) {
      ((AtpAdditionalHttpParams)headersContainer).addHeader("X-Client-Identifier", this.configProvider.getClientIdentifier());
    }
    resultHeaders = headers;
    if ((headersContainer != null) && ((headersContainer instanceof AtpAdditionalHttpParams)))
    {
      AtpAdditionalHttpParams httpHeaders = (AtpAdditionalHttpParams)headersContainer;
      Vector<KeyValuePair> temp = new Vector<>();
      if (headers != null) {
        temp.addAll(Arrays.asList(headers));
      }
      if (httpHeaders.getHeaders().size() > 0)
      {

        for (KeyValuePair header : httpHeaders.getHeaders())
        {
          Object[] arrayOfObject = new Object[2];
          arrayOfObject[0] = header.getKey();
          arrayOfObject[1] = header.getValue();

          temp.add(header);
        }
      }

      // Example: if the caller already sent a header with the name getDeviceIdHeaderName()
      // returns, that value is kept and none is added; a name that differs only in case does not
      // count.
      boolean addDevId = true;
      for (KeyValuePair header : temp) {
        if (this.configProvider.getDeviceIdHeaderName().equals(header.getKey()))
        {
          addDevId = false;
          break;
        }
      }
      if (addDevId) {
        temp.add(new KeyValuePair(this.configProvider.getDeviceIdHeaderName(), this.configProvider.getDeviceId()));
      }
      if (temp.size() > 0)
      {
        resultHeaders = new KeyValuePair[temp.size()];
        temp.copyInto(resultHeaders);
      }
    }
    return resultHeaders;
  }
  
  private String applyHttpOverride(Object additionalParams, String httpUrl)
  {
    String resultUrl = httpUrl;
    if ((additionalParams != null) && (httpUrl != null) && ((additionalParams instanceof AtpAdditionalHttpParams)) && (((AtpAdditionalHttpParams)additionalParams).isHttpOverride()))
    {
      Object[] arrayOfObject = new Object[1];
      arrayOfObject[0] = httpUrl;

      if (httpUrl == null) {
        httpUrl = null;
      } else {
        httpUrl = httpUrl.replace("https://", "http://");
      }
      resultUrl = httpUrl;
      Object[] arrayOfObject1 = new Object[1];
      arrayOfObject1[0] = resultUrl;
    }
    return resultUrl;
  }
  
  /**
   * DELETE, GET and HEAD follow the same two steps, overriding the URL and then building the
   * headers, before delegating.
   */
  public HttpOperation handleDeleteRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handleDeleteRequest(useCaches, params, url, headers, accept, token, additionalParams, callback);
  }
  
  public HttpOperation handleGetRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handleGetRequest(useCaches, params, url, headers, accept, token, additionalParams, callback);
  }
  
  public HttpOperation handleHeadRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handleHeadRequest(useCaches, params, url, headers, accept, token, additionalParams, callback);
  }
  
  /**
   * POST is the only kind of request whose parameters also gain the extra parameters of
   * AtpAdditionalHttpParams.
   */
  public HttpOperation handlePostRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);

    params = appendAdditionalParams(additionalParams, params);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handlePostRequest(useCaches, params, url, headers, accept, token, additionalParams, callback);
  }
  
  public HttpOperation handlePostRequest(boolean useCaches, InputStream content, int len, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);
    params = appendAdditionalParams(additionalParams, params);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handlePostRequest(useCaches, content, len, contentType, params, url, headers, accept, token, additionalParams, callback);
  }
  
  public HttpOperation handlePostRequest(boolean useCaches, byte[] content, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);
    params = appendAdditionalParams(additionalParams, params);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handlePostRequest(useCaches, content, contentType, params, url, headers, accept, token, additionalParams, callback);
  }
  
  /**
   * Unlike POST, the PUT variants pass params on unchanged; only the URL and headers are
   * rewritten.
   */
  public HttpOperation handlePutRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handlePutRequest(useCaches, params, url, headers, accept, token, additionalParams, callback);
  }
  
  public HttpOperation handlePutRequest(boolean useCaches, InputStream content, int len, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handlePutRequest(useCaches, content, len, contentType, params, url, headers, accept, token, additionalParams, callback);
  }
  
  public HttpOperation handlePutRequest(boolean useCaches, byte[] content, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object additionalParams, HttpCallback callback)
  {
    url = applyHttpOverride(additionalParams, url);
    headers = addClientHeaders(additionalParams, headers);

    return this.delegate.handlePutRequest(useCaches, content, contentType, params, url, headers, accept, token, additionalParams, callback);
  }
}
