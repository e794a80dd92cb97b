/*
 * Handles a successful token response by reading and parsing the body as JSON. Only when it has an
 * access_token entry is the whole object wrapped in AccessToken and delivered with the original
 * status and headers. A body lacking it goes to reportFailure, and any Throwable while reading or
 * parsing is mapped and sent to onFailure.
 */
package com.bridato.lcc.atp;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.atp.model.AccessToken;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTResponse;

import java.io.InputStream;

import org.json.JSONObject;

class TokenCallback
  extends ATPOperationFactory.ATPRESTCallback
{
  final TokenOperation outer;
  
  TokenCallback(TokenOperation o, LCCCallback cb)
  {
    super(o.factory, cb);
    outer = o;
  }
  
  @Override
  public void onSuccess(RESTResponse res)
  {
    ATPOperationFactory F = outer.factory;
    LCCCallback cb = outer.callback;
    try
    {
      InputStream is = res.getInputStream();
      JSONObject jo = new JSONObject(ATPOperationFactory.readStream(is));
      if (jo.has("access_token"))
      {
        RESTResponse realRes = new RESTResponse(res
          .getStatusCode(), res.getHeaders(), new AccessToken(jo));
        cb.onSuccess(new LCCResponse(realRes));
      }
      else
      {
        F.reportFailure(res, cb, jo);
      }
    }
    catch (Throwable t)
    {
      cb.onFailure(ThrowableMapper.map(t));
    }
  }
}
