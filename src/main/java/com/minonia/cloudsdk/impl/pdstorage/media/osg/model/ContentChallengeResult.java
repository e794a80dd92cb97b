package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

/**
 * Result of a challenge, holding a token and a key, both strings.
 */
public class ContentChallengeResult extends OSGObject {
    /**
     * Field definitions
     */
    protected String token;
    protected String key;

    /**
     * Sets this class's name and namespace
     */
    public ContentChallengeResult() {
        super();

        _className = "ContentChallengeResult";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Field getters
     */
    public String getToken() { return token; }
    public String getKey() { return key; }

    /**
     * Field setters
     */
    public void setToken(String value) { token = value; }
    public void setKey(String value) { key = value; }

    /**
     * These constants uniquely identify the fields when
     * they are mentioned in a string.
     */
    private final static String[] mPropertyNameList = {
            "token",
            "key"
    };

    /**
     * Returns an array of the property names.
     * Property names are strings defined in this class. They can be passed
     * to the getProperty() method and to the setProperty() method if they are
     * valid for the current property.
     * @return An array of strings that represent propery names
     */
    @Override
    public String [] getNames() {
        return mPropertyNameList;
    }

    @Override
    public Object getProperty(String pPropertyName) {
        // Unmatched names fall through to OSGObject.
        if ("token".equals(pPropertyName)) {
            return getToken();
        }
        if ("key".equals(pPropertyName)) {
            return getKey();
        }
        return super.getProperty(pPropertyName);
    }

    @Override
    public void setProperty(String propertyName, Object value) {
        // Values must be strings, or a ClassCastException is thrown.
        if ("token".equals(propertyName)) {
            setToken((String)value);
        } else if ("key".equals(propertyName)) {
            setKey((String)value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        // Written before the name is matched, so the superclass receives info with these values
        // already set.
        info.declaringClassName = "com.bridato.lcc.dv.model.ContentChallengeResult";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("token".equals(propertyName)) {
            info.name = "token";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("key".equals(propertyName)) {
            info.name = "key";
            info.type = "java.lang.String";
            info.flags = 16;
        } else super.getPropertyInfo(propertyName, info);
    }
}
