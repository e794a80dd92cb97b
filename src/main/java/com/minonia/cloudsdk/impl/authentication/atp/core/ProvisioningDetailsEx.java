/*
 * Reads a provisioning result from a JSON object into string fields, reading each one only when
 * its key is present, so a missing key leaves that getter returning null. Keys other than the nine
 * checked here are ignored. A JSONException from reading any present value is rethrown as
 * IOException with its message.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.lcc.LCCObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisioningDetailsEx extends LCCObject {
    private String _lcid;
    private String _authorizationCode;
    private String _phoneNumber;
    private String _accountType;
    private String _displayName;
    private String _tenantId;
    private String _type;
    private String _id;

    public ProvisioningDetailsEx(JSONObject pJSONObject) throws IOException {
        super();
        try {
            if(pJSONObject.has("lcid")) {
                _lcid = pJSONObject.getString("lcid");
            }

            if(pJSONObject.has("authorization_code")) {
                _authorizationCode = pJSONObject.getString("authorization_code");
            }

            if(pJSONObject.has("phoneNumber")) {
                _phoneNumber = pJSONObject.getString("phoneNumber");
            }

            // The namespace value goes into the inherited _namespace field, not a field of this
            // class, and none of the getters here return it.
            if(pJSONObject.has("namespace")) {
                _namespace = pJSONObject.getString("namespace");
            }

            if(pJSONObject.has("accountType")) {
                _accountType = pJSONObject.getString("accountType");
            }

            if(pJSONObject.has("displayName")) {
                _displayName = pJSONObject.getString("displayName");
            }

            if(pJSONObject.has("tenant_id")) {
                _tenantId = pJSONObject.getString("tenant_id");
            }

            // The JSON keys _type and _id keep their leading underscore, unlike the other keys
            // read here.
            if(pJSONObject.has("_type")) {
                _type = pJSONObject.getString("_type");
            }

            if(pJSONObject.has("_id")) {
                _id = pJSONObject.getString("_id");
            }


        }
        catch(JSONException e)
        {
            // Only the message is kept; the JSONException itself is not attached as the cause.
            throw new IOException(e.getMessage());
        }
    }

    public String getLcid() {
        return _lcid;
    }

    public String getAuthorizationCode() {
        return _authorizationCode;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public String getAccountType() { return _accountType; }

    public String getDisplayName() { return _displayName; }

    public String getTenantId() { return _tenantId; }

    public String getType() { return _type; }

    public String getId() { return _id; }
}
