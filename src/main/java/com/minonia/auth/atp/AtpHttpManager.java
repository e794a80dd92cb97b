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
  private final AuthenticationConfigurationProvider configProvider;
  private final Log log;
  private final HttpManager delegate;
  
  public AtpHttpManager(Log log, HttpManager delegate, AuthenticationConfigurationProvider atpConfigProvider)
  {
    this.log = log;
    this.delegate = delegate;
    this.configProvider = atpConfigProvider;
  }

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
  
  private KeyValuePair[] addClientHeaders(Object customHttpHeader, KeyValuePair[] headers)
  {
    KeyValuePair[] resultHeaders;
    Object headersContainer = null;
    if (((configProvider.getClientPlatform() != null) || (this.configProvider.getClientIdentifier() != null)) && 
      !(customHttpHeader instanceof AtpAdditionalHttpParams)) {
      headersContainer = new AtpAdditionalHttpParams();
    } else {
      headersContainer = customHttpHeader;
    }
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
  
  private String applyHttpOverride(Object paramObject, String httpUrl)
  {
    String resultUrl = httpUrl;
    if ((paramObject != null) && (httpUrl != null) && ((paramObject instanceof AtpAdditionalHttpParams)) && (((AtpAdditionalHttpParams)paramObject).isHttpOverride()))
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
  
  public HttpOperation handleDeleteRequest(boolean paramBoolean, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString2, String paramString3, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString1 = applyHttpOverride(paramObject, paramString1);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handleDeleteRequest(paramBoolean, paramArrayOfKeyValuePair1, paramString1, paramArrayOfKeyValuePair2, paramString2, paramString3, paramObject, paramHttpCallback);
  }
  
  public HttpOperation handleGetRequest(boolean paramBoolean, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString2, String paramString3, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString1 = applyHttpOverride(paramObject, paramString1);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handleGetRequest(paramBoolean, paramArrayOfKeyValuePair1, paramString1, paramArrayOfKeyValuePair2, paramString2, paramString3, paramObject, paramHttpCallback);
  }
  
  public HttpOperation handleHeadRequest(boolean paramBoolean, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString2, String paramString3, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString1 = applyHttpOverride(paramObject, paramString1);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handleHeadRequest(paramBoolean, paramArrayOfKeyValuePair1, paramString1, paramArrayOfKeyValuePair2, paramString2, paramString3, paramObject, paramHttpCallback);
  }
  
  public HttpOperation handlePostRequest(boolean paramBoolean, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString2, String paramString3, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString1 = applyHttpOverride(paramObject, paramString1);

    paramArrayOfKeyValuePair1 = appendAdditionalParams(paramObject, paramArrayOfKeyValuePair1);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handlePostRequest(paramBoolean, paramArrayOfKeyValuePair1, paramString1, paramArrayOfKeyValuePair2, paramString2, paramString3, paramObject, paramHttpCallback);
  }
  
  public HttpOperation handlePostRequest(boolean paramBoolean, InputStream paramInputStream, int paramInt, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString2, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString3, String paramString4, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString2 = applyHttpOverride(paramObject, paramString2);
    paramArrayOfKeyValuePair1 = appendAdditionalParams(paramObject, paramArrayOfKeyValuePair1);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handlePostRequest(paramBoolean, paramInputStream, paramInt, paramString1, paramArrayOfKeyValuePair1, paramString2, paramArrayOfKeyValuePair2, paramString3, paramString4, paramObject, paramHttpCallback);
  }
  
  public HttpOperation handlePostRequest(boolean paramBoolean, byte[] paramArrayOfByte, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString2, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString3, String paramString4, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString2 = applyHttpOverride(paramObject, paramString2);
    paramArrayOfKeyValuePair1 = appendAdditionalParams(paramObject, paramArrayOfKeyValuePair1);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handlePostRequest(paramBoolean, paramArrayOfByte, paramString1, paramArrayOfKeyValuePair1, paramString2, paramArrayOfKeyValuePair2, paramString3, paramString4, paramObject, paramHttpCallback);
  }
  
  public HttpOperation handlePutRequest(boolean paramBoolean, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString2, String paramString3, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString1 = applyHttpOverride(paramObject, paramString1);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handlePutRequest(paramBoolean, paramArrayOfKeyValuePair1, paramString1, paramArrayOfKeyValuePair2, paramString2, paramString3, paramObject, paramHttpCallback);
  }
  
  public HttpOperation handlePutRequest(boolean paramBoolean, InputStream paramInputStream, int paramInt, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString2, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString3, String paramString4, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString2 = applyHttpOverride(paramObject, paramString2);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handlePutRequest(paramBoolean, paramInputStream, paramInt, paramString1, paramArrayOfKeyValuePair1, paramString2, paramArrayOfKeyValuePair2, paramString3, paramString4, paramObject, paramHttpCallback);
  }
  
  public HttpOperation handlePutRequest(boolean paramBoolean, byte[] paramArrayOfByte, String paramString1, KeyValuePair[] paramArrayOfKeyValuePair1, String paramString2, KeyValuePair[] paramArrayOfKeyValuePair2, String paramString3, String paramString4, Object paramObject, HttpCallback paramHttpCallback)
  {
    paramString2 = applyHttpOverride(paramObject, paramString2);
    paramArrayOfKeyValuePair2 = addClientHeaders(paramObject, paramArrayOfKeyValuePair2);

    return this.delegate.handlePutRequest(paramBoolean, paramArrayOfByte, paramString1, paramArrayOfKeyValuePair1, paramString2, paramArrayOfKeyValuePair2, paramString3, paramString4, paramObject, paramHttpCallback);
  }
}
