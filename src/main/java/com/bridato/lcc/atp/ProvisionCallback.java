/*
 * Handles a successful provisioning response by reading and parsing the body as JSON. If it
 * contains lcid, the whole object is wrapped in ProvisioningDetails and delivered with the
 * original status and headers. Otherwise reportFailure reports the body's errors, and any
 * Throwable while reading or parsing is mapped and sent to onFailure.
 */
package com.bridato.lcc.atp;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.atp.model.ProvisioningDetails;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTResponse;

import java.io.InputStream;

import org.json.JSONObject;

class ProvisionCallback extends ATPOperationFactory.ATPRESTCallback
{
  final ProvisionOperation outer;

  ProvisionCallback(ProvisionOperation o, LCCCallback cb) {
    super(o.factory, cb);
    outer = o;
  }

  @Override
  public void onSuccess(RESTResponse res)
  {
    ATPOperationFactory F = outer.factory;
    LCCCallback cb = outer.callback;
    try {
      InputStream is = res.getInputStream();
      JSONObject jo = new JSONObject(ATPOperationFactory.readStream(is));
      if (jo.has("lcid")) {
        RESTResponse realRes = new RESTResponse(res.getStatusCode(), res.getHeaders(), new ProvisioningDetails(jo));
        cb.onSuccess(new LCCResponse(realRes));
      } else {
        F.reportFailure(res, cb, jo);
      }
    }
    catch (Throwable t) {
      cb.onFailure(ThrowableMapper.map(t));
    }
  }
}
