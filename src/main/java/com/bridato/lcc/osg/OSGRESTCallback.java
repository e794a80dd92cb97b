/*
 * Turns a successful REST reply into an LCCResponse whose body is the Content parsed from the JSON
 * stream, and sends failures to OSGOperationFactory.handleFailure for error-body parsing.
 */
package com.bridato.lcc.osg;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class OSGRESTCallback implements RESTCallback {
    final OSGOperationFactory factory;
    protected LCCCallback callback;

    public OSGRESTCallback(OSGOperationFactory factory, LCCCallback callback) {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RESTResponse response) {
        InputStream is = null;
        LCCResponse lccResponse;
        // Errors from reading, JSON parsing or Content parsing are mapped and reported as
        // failures; the stream is closed in finally on both paths.
        try {
            is = response.d();
            String jsonStr = OSGJSONConvertor.readStream(is);
            JSONObject json = new JSONObject(jsonStr);
            RESTResponse restResponse = new RESTResponse(response.a(),response.b(),OSGJSONConvertor.parseContent(json));
            lccResponse = new LCCResponse(restResponse);
        } catch (Throwable e) {
            this.callback.onFailure(ThrowableMapper.a(e));
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Called outside the try, so an exception thrown by the caller's onSuccess propagates
        // instead of being turned into a failure report.
        this.callback.onSuccess(lccResponse);
    }

    @Override
    public void onFailure(Throwable e) {
        this.factory.handleFailure(e, this.callback);
    }
}
