/*
 * Sends one signed POST to the base URI followed by provision, carrying the provisioning request
 * entirely in query parameters and two optional headers. Two arguments, provisionType and
 * provisionVerificationFlow, are required; every other argument is added only when non-null. The
 * query pairs go to HttpUtils to build an Authorization header, which is appended after the
 * optional headers. The RESTDispatcher performs the call and returns its RESTOperation.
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

public class Provision
{
  private RESTDispatcher _restDispatcher;
  private HttpUtils _httpUtils;
  private String _apiKey;
  private String _secret;
  private UriBuilder _uriBuilder;
  /**
   * Never filled in this class. The path has no template placeholders, so an empty table is passed
   * to the builder.
   */
  private Hashtable _templateAndMatrixParameterValues;
  
  public Provision(RESTDispatcher restDispatcher, HttpUtils httpUtils, String baseURI, String apiKey, String secret)
  {
    _restDispatcher = restDispatcher;
    _httpUtils = httpUtils;
    _apiKey = apiKey;
    _secret = secret;
    _uriBuilder = new UriBuilder(httpUtils);
    _uriBuilder.addPathSegment(baseURI);
    _uriBuilder.addPathSegment("provision");
    _templateAndMatrixParameterValues = new Hashtable();
  }	
	
  public RESTOperation postAsLCCObject(boolean isAsync, Object tag, RESTCallback listener, String mimeType, String xApplicationIdentifier, String xScopeService, String provisionType, String provisionVerificationFlow, String grantType, String phoneNumber, String email, String uniqueId, String accountType, String usernameReg, String password, String tenantId, String accept)
  {
    if (provisionType == null)
    {
      throw new IllegalArgumentException("Parameter String provisionType is required and must not be null");
    }
    if (provisionVerificationFlow == null)
    {
      throw new IllegalArgumentException("Parameter String provisionVerificationFlow is required and must not be null");
    } 
    // With only the two required arguments set, the query holds exactly two pairs: provision_type
    // and provision_verification_flow.
    Vector queryParams = new Vector();
    Vector headers = new Vector();
		
    if (provisionType != null)
    {
      queryParams.addElement(new KeyValuePair("provision_type", provisionType));
    }
    if (provisionVerificationFlow != null)
    {
      queryParams.addElement(new KeyValuePair("provision_verification_flow", provisionVerificationFlow));
    }
    // Several query names differ from the argument names: uniqueId is sent as unique_id,
    // usernameReg as username_reg, password as accountPassword and tenantId as tenant_id.
    // phoneNumber, email and accountType keep their own names.
    if (grantType != null)
    {
      queryParams.addElement(new KeyValuePair("grant_type", grantType));
    }
    if (phoneNumber != null)
    {
      queryParams.addElement(new KeyValuePair("phoneNumber", phoneNumber));
    }
    if (email != null)
    {
      queryParams.addElement(new KeyValuePair("email", email));
    }
    if (uniqueId != null)
    {
      queryParams.addElement(new KeyValuePair("unique_id", uniqueId));
    }
    if (accountType != null)
    {
      queryParams.addElement(new KeyValuePair("accountType", accountType));
    }
    if (usernameReg != null)
    {
      queryParams.addElement(new KeyValuePair("username_reg", usernameReg));
    }
    if (password != null)
    {
      queryParams.addElement(new KeyValuePair("accountPassword", password));
    }
    if (tenantId != null)
    {
      queryParams.addElement(new KeyValuePair("tenant_id", tenantId));
    }
    // The x- headers are added before signing, but createAuthHeader receives only the verb, URI
    // and query pairs, so these headers are not among its inputs.
    if (xApplicationIdentifier != null)
    {
      headers.addElement(new KeyValuePair("x-application-identifier", xApplicationIdentifier));
    }
    if (xScopeService != null)
    {
      headers.addElement(new KeyValuePair("x-scope-service", xScopeService));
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
    String authString = _httpUtils.createAuthHeader("POST", uri, queryParamsArray, _apiKey, _secret);
    if (authString != null)
    {
      headers.addElement(new KeyValuePair("Authorization", authString));
    }
    KeyValuePair headersArray[] = null;
    // If no x- header is given and createAuthHeader returns null, headersArray stays null and is
    // passed as null to post.
    if (headers.size() > 0)
    {
      headersArray = new KeyValuePair[headers.size()];
      for (int i = 0; i < headers.size(); i++)
      {
        headersArray[i] = (KeyValuePair) headers.elementAt(i);
      }
    }
    return _restDispatcher.post(isAsync, queryParamsArray, uri, headersArray, accept, mimeType, tag, listener);
  }
	
}
