/*
 * Carries the extra request headers, extra request parameters and force-HTTP flag that an ATP
 * operation can add to one request.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.platform.KeyValuePair;

import java.util.Vector;

public class AtpAdditionalHttpParams {
    private final Vector<KeyValuePair> _extraHeaders = new Vector<KeyValuePair>();
    private final Vector<KeyValuePair> _extraParams = new Vector<KeyValuePair>();
    private boolean _forceHttp = false;

    public void addExtraHeader(String name, String value) {
        KeyValuePair headerItem = new KeyValuePair(name, value);
        _extraHeaders.add(headerItem);
    }

    /**
     * Returns the field itself, so callers add parameters by adding to this vector; there is no
     * add method for parameters.
     */
    public Vector<KeyValuePair> getExtraParams() {
        return _extraParams;
    }

    public Vector<KeyValuePair> getExtraHeaders() {
        return _extraHeaders;
    }

    public boolean getForceHttp() {
        return _forceHttp;
    }

    public void setForceHttp(boolean forceHttp) {
        _forceHttp = forceHttp;
    }
}
