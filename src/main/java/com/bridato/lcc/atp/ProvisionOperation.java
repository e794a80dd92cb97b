/*
 * Collects the credentials and grant parameters of a provisioning request and, when run, passes
 * them to Provision to build the REST operation. Provision also gets the applicationIdentifier and
 * service settings and the content type, and ProvisionCallback handles the result. factory and
 * callback must be assigned before run.
 */
package com.bridato.lcc.atp;

import com.bridato.rest.RESTOperation;

class ProvisionOperation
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
  
  ProvisionOperation() {}
  
  @Override
  public final RESTOperation createOperation()
  {
    return new Provision(factory.dispatcher, factory.httpUtils, factory.config
      .getValue("defaultServer"), null, null)
      .buildOperation(false, payload, new ProvisionCallback(this, callback), null, factory.config
      
      .getValue("applicationIdentifier"), factory.config
      .getValue("service"), userUid, password, clientId, clientSecret, grantType, scope, refreshToken, authCode, redirectUri, deviceId, factory
      
      .getContentType());
  }
}
