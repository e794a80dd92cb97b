/*
 * Holds a security token's creation and expiry dates, an expired flag and element text, with
 * name-based accessors for the serialization layer. setProperty and getProperty map the four names
 * in NAMES to the typed getters and setters and hand any other name to ATPObject. getPropertyInfo
 * fills a PropertyInfo for the same names. A new property has to be added to NAMES and to all
 * three of these methods.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

/**
 * A class representing the information for a security token
 */
public class Token extends ATPObject {

    /**
     * getNames returns this array as is, in this order.
     */
    private static final String[] NAMES = {
        "created",
        "expires",
        "expired",
        "elementText"
    };

    protected Date	created;
    protected Date	expires;
    protected Boolean	expired;
    protected String	elementText;

    /**
     * Fixes the class name and namespace on the base fields after the base constructor runs.
     */
    public Token() {
        super();
        _className = "Token";
        _namespace = "http://sng.bridato.com/ns/2.0";
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    /**
     * Returns the Boolean object, so the result is null when the flag was never set, and unboxing
     * it into a boolean would then throw NullPointerException.
     */
    public Boolean isExpired() {
        return expired;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public String getElementText() {
        return elementText;
    }

    public void setElementText(String elementText) {
        this.elementText = elementText;
    }

    /**
     * Each value is cast to its property's type, so a value of the wrong type raises
     * ClassCastException. Names not listed here go to ATPObject.
     */
    @Override
    public void setProperty(String name, Object value) {
        if ("created".equals(name)) {
            setCreated((Date)value);
        } else if ("expires".equals(name)) {
            setExpires((Date)value);
        } else if ("expired".equals(name)) {
            setExpired((Boolean)value);
        } else if ("elementText".equals(name)) {
            setElementText((String)value);
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("created".equals(name)) {
            return getCreated();
        } else if ("expires".equals(name)) {
            return getExpires();
        } else if ("expired".equals(name)) {
            return isExpired();
        } else if ("elementText".equals(name)) {
            return getElementText();
        } else {
            return super.getProperty(name);
        }
    }

    @Override
    public void getPropertyInfo(String name, PropertyInfo propertyInfo) {
        // These two values are set before the branch, so they are in place for every name,
        // including names passed on to the superclass.
        propertyInfo.declaringClassName = "com.bridato.lcc.atp.model.Token";
        propertyInfo.namespace = "http://sng.bridato.com/ns/2.0";
        if ("created".equals(name)) {
            propertyInfo.name = "created";
            propertyInfo.type = "java.util.Date";
            propertyInfo.flags = 16;
        } else if ("expires".equals(name)) {
            propertyInfo.name = "expires";
            propertyInfo.type = "java.util.Date";
            propertyInfo.flags = 16;
        } else if ("expired".equals(name)) {
            propertyInfo.name = "expired";
            propertyInfo.type = "java.lang.Boolean";
            propertyInfo.flags = 16;
        } else if ("elementText".equals(name)) {
            propertyInfo.name = "elementText";
            propertyInfo.type = "java.lang.String";
            // elementText is the only property given flag value 32; the other three use 16.
            propertyInfo.flags = 32;
        } else {
            super.getPropertyInfo(name, propertyInfo);
        }

    }

    /**
     * Returns the same array on every call.
     */
    @Override
    public String[] getNames() {
        return NAMES;
    }
}
