/*
 * Data holder for a user id, an MSISDN string and a Token, exposed to a name-driven serializer
 * through getNames, getProperty, setProperty and getPropertyInfo. A caller can walk the names in
 * NAMES, read or write each value by name, and ask for its type metadata. Names not handled here
 * fall through to ATPObject.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

public class Auth extends ATPObject {

    protected String userUid;
    protected String msisdn;
    protected Token token;
    private static final String[] NAMES = {"userUid", "msisdn", "token"};

    public Auth() {
        _className = "Auth";
        _namespace = "http://sng.bridato.com/ns/2.0";
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String value) {
        this.userUid = value;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String value) {
        this.msisdn = value;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token value) {
        this.token = value;
    }

    /**
     * The value is cast to the setter's type, so a wrong type for a known name throws
     * ClassCastException. Unknown names go to the superclass unchanged.
     */
    public void setProperty(final String name, Object value) {
        if ("userUid".equals(name)) {
            setUserUid((String) value);
        } else if ("msisdn".equals(name)) {
            setMsisdn((String) value);
        } else if ("token".equals(name)) {
            setToken((Token) value);
        } else {
            super.setProperty(name, value);
        }
    }

    public Object getProperty(final String name) {
        return "userUid".equals(name) ? (Object) getUserUid()
                : "msisdn".equals(name) ? (Object) getMsisdn()
                : "token".equals(name) ? (Object) getToken() : super
                        .getProperty(name);
    }

    /**
     * Declaring class and namespace are filled in before the name check. Names passed on to the
     * superclass therefore arrive with them already set, unless the superclass overwrites them.
     */
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        propertyInfo.declaringClassName = "com.bridato.lcc.atp.model.Auth";
        propertyInfo.namespace = "http://sng.bridato.com/ns/2.0";

        if ("userUid".equals(name)) {
            propertyInfo.name = "userUid";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("msisdn".equals(name)) {
            propertyInfo.name = "msisdn";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("token".equals(name)) {
            propertyInfo.name = "token";
            propertyInfo.type = "com.bridato.lcc.atp.model.Token";
            propertyInfo.flags = 8;
        } else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    /**
     * Returns the shared static array itself, so its order (userUid, msisdn, then token) is the
     * order in which callers see the properties.
     */
    public String[] getNames() {
        return NAMES;
    }
}
