/*
 * Parses a token response given as a JSON object into string fields, and can write it back to a
 * JSON string. The constructor visits every key once. It stores nine recognised keys in their own
 * fields and copies each other key into a string map, so toJSONString can emit the same key set
 * again: the named fields first, then the map entries. For example, {"access_token":"a","foo":"b"}
 * sets the access token to "a" and puts foo=b in the map, and it serialises back to an object with
 * both keys.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.lcc.LCCObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken extends LCCObject {
    private String _accessToken;
    private String _tokenType;
    private String _lcid;
    private String _expiresIn;
    private String _scope;
    private String _refreshToken;
    private String _tenantId;
    private String _locationUri;
    private String _accountType;
    /**
     * Holds every key the constructor did not recognise, mapped to its string value. It starts
     * empty, so a response with only known keys leaves it empty rather than null.
     */
    private Map<String, String> _additionalInfos = new HashMap<>();

    public AccessToken(JSONObject pJSONObject) throws IOException {
        super();
        try {
            // Each key comes from the object's own iterator, so it is always present when read
            // below. Any JSONException from getString therefore comes from the value, not from a
            // missing key.
            if(pJSONObject.keys() != null) {
                Iterator<String> keys = pJSONObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    if(key != null) {
                        // Key names are matched exactly and case-sensitively. Note that
                        // location.uri is a single key containing a dot, not a nested path.
                        if(key.equals("access_token")) {
                            _accessToken = pJSONObject.getString("access_token");
                        }
                        else if(key.equals("token_type")) {
                            _tokenType = pJSONObject.getString("token_type");
                        }
                        else if(key.equals("lcid")) {
                            _lcid = pJSONObject.getString("lcid");
                        }
                        else if(key.equals("expires_in")) {
                            _expiresIn = pJSONObject.getString("expires_in");
                        }
                        else if(key.equals("scope")) {
                            _scope = pJSONObject.getString("scope");
                        }
                        else if(key.equals("refresh_token")) {
                            _refreshToken = pJSONObject.getString("refresh_token");
                        }
                        else if(key.equals("tenant_id")) {
                            _tenantId = pJSONObject.getString("tenant_id");
                        }
                        else if(key.equals("location.uri")) {
                            _locationUri = pJSONObject.getString("location.uri");
                        }
                        else if(key.equals("accountType")) {
                            _accountType = pJSONObject.getString("accountType");
                        }
                        else {
                            // An unrecognised key is kept here instead of being dropped, which is
                            // what lets toJSONString reproduce it later.
                            _additionalInfos.put(key, pJSONObject.getString(key));
                        }
                    }

                }
            }
        }
        catch(JSONException e)
        {
            // Parse errors surface as IOException carrying only the message, so callers handle a
            // malformed response the same way as a failed read.
            throw new IOException(e.getMessage());
        }
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public String getTokenType() {
        return _tokenType;
    }

    public String getLcid() {
        return _lcid;
    }

    public String getExpiresIn() {
        return _expiresIn;
    }

    public String getScope() {
        return _scope;
    }

    public String getRefreshToken() {
        return _refreshToken;
    }

    public String getTenantId() {
        return _tenantId;
    }

    public String getLocationUri() {
        return _locationUri;
    }

    /**
     * Returns the internal map itself, so changes a caller makes show up in later toJSONString
     * output.
     */
    public Map<String, String> getAdditionalInfos() {
        return _additionalInfos;
    }

    public String getAccountType(){ return _accountType;}

    /**
     * Fields left null are omitted rather than written as JSON null, so a token built from a
     * partial response serialises to the same partial set of keys.
     */
    public String toJSONString() {
        try {
            JSONObject json = new JSONObject();
            if(_accessToken != null) {
                json.put("access_token", _accessToken);
            }
            if(_tokenType != null) {
                json.put("token_type", _tokenType);
            }
            if(_lcid != null) {
                json.put("lcid", _lcid);
            }
            if(_expiresIn != null) {
                json.put("expires_in", _expiresIn);
            }
            if(_scope != null) {
                json.put("scope", _scope);
            }
            if(_refreshToken != null) {
                json.put("refresh_token", _refreshToken);
            }
            if(_tenantId != null) {
                json.put("tenant_id", _tenantId);
            }
            if(_locationUri != null) {
                json.put("location.uri", _locationUri);
            }
            if(_accountType != null) {
                json.put("accountType", _accountType);
            }
            // Extra entries are put after the named fields. If a caller adds a known key such as
            // scope to the map, that map value replaces the field value in the output.
            if(_additionalInfos != null) {
                for(Iterator<Map.Entry<String, String>> iter = _additionalInfos.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<String, String> current = iter.next();
                    json.put(current.getKey(), current.getValue());
                }
            }
            return json.toString();
        }
        catch(JSONException e) {
            // The checked JSONException is rethrown unchecked, so this method declares no
            // exception.
            throw new RuntimeException(e.getMessage());
        }
    }
}
