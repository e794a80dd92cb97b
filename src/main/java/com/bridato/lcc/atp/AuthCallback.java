/*
 * Turns a successful auth response into an Auth model for the LCC callback. The body is read and
 * parsed as JSON. When it has an auth entry, user id, msisdn and token are copied from nested
 * objects that keep text under $ and token attributes under @-prefixed keys, and a new
 * RESTResponse with the same status and headers carries the model. A body without auth goes to
 * reportFailure, and any Throwable on the way is mapped and sent to onFailure.
 */
package com.bridato.lcc.atp;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.atp.model.Auth;
import com.bridato.lcc.atp.model.Token;
import com.bridato.kobjects.isodate.IsoDate;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTResponse;

import java.io.InputStream;

import org.json.JSONObject;

class AuthCallback
  extends ATPOperationFactory.ATPRESTCallback
{
  final AuthOperation outer;
  
  AuthCallback(AuthOperation o, LCCCallback cb)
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
      if (jo.has("auth"))
      {
        int statusCode = res.getStatusCode();
        KeyValuePair[] extraHeaders = res.getHeaders();
        Auth authObj = null;
        JSONObject authJObj = jo.optJSONObject("auth");
        // If auth is present but not an object, the response still succeeds, carrying a null Auth.
        if (authJObj != null)
        {
          authObj = new Auth();
          JSONObject uidObj = authJObj.optJSONObject("userUid");
          authObj.setUserUid(uidObj != null ? uidObj
            .optString("$") : null);
          JSONObject msisdnObj = authJObj.optJSONObject("msisdn");
          authObj.setMsisdn(msisdnObj != null ? msisdnObj.optString("$") : null);
          JSONObject tokenJObj = authJObj.optJSONObject("token");
          if (tokenJObj != null)
          {
            Token token = new Token();
            authObj.setToken(token);
            // With a null default, optString gives null for a missing attribute, so the date stays
            // unset.
            String att = tokenJObj.optString("@created", null);
            token.setCreated(att != null ? IsoDate.a(att, 3) : null);
            
            att = tokenJObj.optString("@expires", null);
            token.setExpires(att != null ? IsoDate.a(att, 3) : null);
            
            // With no default, a missing @expired gives an empty string, so the flag becomes false
            // rather than null.
            att = tokenJObj.optString("@expired");
            token.setExpired(att != null ? new Boolean("true".equalsIgnoreCase(att)) : null);
            
            token.setValue(tokenJObj.optString("$"));
          }
        }
        RESTResponse realRes = new RESTResponse(statusCode, extraHeaders, authObj);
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
