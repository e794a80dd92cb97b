/*
 * Holds the inputs of a token request and, when run, has the oauth2 Token class build the REST
 * operation. Token gets the factory's dispatcher, HttpUtils, defaultServer, applicationIdentifier
 * and service settings, these fields and the content type, and TokenCallback handles the result.
 * factory and callback must be set before run.
 */
package com.bridato.lcc.atp;

import com.bridato.lcc.atp.oauth2.Token;
import com.bridato.rest.RESTOperation;

class TokenOperation
  extends ATPOperationFactory.ATPLCCOperation
{
  ATPOperationFactory factory;
  String userUid;
  String password;
  String scope;
  String clientId;
  String clientSecret;
  String grantType;
  String refreshToken;
  String authCode;
  String redirectUri;
  String deviceId;
  Object payload;
  
  TokenOperation() {}
  
  @Override
  public final RESTOperation createOperation()
  {
    // The argument after the service setting is always null for this operation.
    return new Token(factory.dispatcher, factory.httpUtils, factory.config
      .getValue("defaultServer"), null, null)
      .buildOperation(false, payload, new TokenCallback(this, callback), null, factory.config
      
      .getValue("applicationIdentifier"), factory.config
      .getValue("service"), null, userUid, password, clientId, clientSecret, grantType, scope, refreshToken, authCode, redirectUri, deviceId, factory.getContentType());
  }
}
