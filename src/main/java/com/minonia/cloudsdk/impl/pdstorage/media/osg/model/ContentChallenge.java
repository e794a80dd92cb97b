package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

/**
 * Model for a challenge with offset, length, key and encryptedToken. The names in
 * mPropertyNameList are the keys that getProperty, setProperty and getPropertyInfo map to these
 * fields.
 */
public class ContentChallenge extends OSGObject {
    /**
     * Field definitions
     */
    protected Long offset;
    protected Integer length;
    protected String key;
    protected String encryptedToken;

    /**
     * Sets this class's name and namespace
     */
    public ContentChallenge() {
        super();

        _className = "ContentChallenge";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Field getters
     */
    public Long getOffset() { return offset; }
    public Integer getLength() { return length; }
    public String getKey() { return key; }
    public String getEncryptedToken() { return encryptedToken; }

    /**
     * Field setters
     */
    public void setOffset(Long value) { offset = value; }
    public void setLength(Integer value) { length = value; }
    public void setKey(String value) { key = value; }
    public void setEncryptedToken(String value) { encryptedToken = value; }

    /**
     * These constants uniquely identify the fields when
     * they are mentioned in a string.
     */
    private final static String[] mPropertyNameList = {
            "offset",
            "length",
            "key",
            "encryptedToken"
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
        // Names not matched here fall through to OSGObject.
        if ("offset".equals(pPropertyName)) {
            return getOffset();
        }
        if ("length".equals(pPropertyName)) {
            return getLength();
        }
        if ("key".equals(pPropertyName)) {
            return getKey();
        }
        if ("encryptedToken".equals(pPropertyName)) {
            return getEncryptedToken();
        }
        return super.getProperty(pPropertyName);
    }

    @Override
    public void setProperty(String propertyName, Object value) {
        // The value must already be the field's boxed type: offset needs a Long and length an
        // Integer. Passing an Integer for offset throws ClassCastException.
        if ("offset".equals(propertyName)) {
            setOffset((Long)value);
        } else if ("length".equals(propertyName)) {
            setLength((Integer)value);
        } else if ("key".equals(propertyName)) {
            setKey((String)value);
        } else if ("encryptedToken".equals(propertyName)) {
            setEncryptedToken((String)value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        // The containing class and namespace are written for every name before the match, so they
        // are set even when the name is passed on to the superclass.
        info.declaringClassName = "com.bridato.lcc.dv.model.ContentChallenge";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("offset".equals(propertyName)) {
            info.name = "offset";
            info.type = "java.lang.Long";
            // Every scalar field in these models uses this same flag value.
            info.flags = 16;
        } else if ("length".equals(propertyName)) {
            info.name = "length";
            info.type = "java.lang.Integer";
            info.flags = 16;
        } else if ("key".equals(propertyName)) {
            info.name = "key";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("encryptedToken".equals(propertyName)) {
            info.name = "encryptedToken";
            info.type = "java.lang.String";
            info.flags = 16;
        } else super.getPropertyInfo(propertyName, info);
    }
}
