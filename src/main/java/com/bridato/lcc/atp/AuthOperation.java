/*
 * Holds the inputs of an auth request and, when run, builds its REST operation through Wrap. Wrap
 * gets the factory's dispatcher, HttpUtils, defaultServer and service settings and content type,
 * and AuthCallback parses the result. factory and callback must be set before run.
 */
package com.bridato.lcc.atp;

import com.bridato.lcc.atp.sng.test.auth.Wrap;
import com.bridato.rest.RESTOperation;

class AuthOperation
  extends ATPOperationFactory.ATPLCCOperation
{
  ATPOperationFactory factory;
  String userUid;
  String msisdn;
  Object payload;
  
  AuthOperation() {}
  
  @Override
  public final RESTOperation createOperation()
  {
    return new Wrap(factory.dispatcher, factory.httpUtils, factory.config
      .getValue("defaultServer"), null, null)
      .buildOperation(false, payload, new AuthCallback(this, callback), null, factory.config
      
      .getValue("service"), userUid, msisdn, factory.getContentType());
  }
}
