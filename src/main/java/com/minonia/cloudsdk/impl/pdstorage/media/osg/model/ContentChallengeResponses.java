package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * Holds a list of ContentChallengeResponse. The list is created in the constructor and never
 * replaced, so it is never null.
 */
public class ContentChallengeResponses extends OSGObject {

    /**
     * Field definitions
     */
    protected Vector contentChallengeResponseList;

    /**
     * Sets this class's name and namespace
     */
    public ContentChallengeResponses(){
        super();
        contentChallengeResponseList = new Vector();
        _className = "ContentChallengeResponses";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Field getters
     */
    public Vector getContentChallengeResponseList() { return contentChallengeResponseList; }

    /**
     * These constants uniquely identify the fields when
     * they are mentioned in a string.
     */
    private final static String[] mPropertyNameList = {
            "contentChallengeResponse"
    };

    /**
     * Returns an array of the property names.
     * @return An array of the property names.
     */
    @Override
    public String [] getNames() {
        return mPropertyNameList;
    }

    /**
     * Returns the specified field's value.
     * @param propertyName The name of a field as a string
     * @return The value of a property
     */
    @Override
    public Object getProperty(String propertyName) {
        // Returns the live list, not a copy, so changes made through it change this object.
        if ("contentChallengeResponse".equals(propertyName)) {
            return getContentChallengeResponseList();
        }
        return super.getProperty(propertyName);
    }

    /**
     * Sets the value of the property specified by propertyName.
     * Some class definitions require a certain data type for the
     * value parameter. Be sure to check the class being used to
     * determine the required data type.
     * @param propertyName Name of the field as a string
     * @param value Object to set the field to.
     */
    @Override
    public void setProperty(String propertyName, Object value) {
        // Appends rather than replaces, so setting the property twice leaves two elements. The
        // value is added without a type check, but Response casts each element to
        // ContentChallengeResponse.
        if ("contentChallengeResponse".equals(propertyName)) {
            getContentChallengeResponseList().addElement(value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.dv.model.ContentChallengeResponses";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("contentChallengeResponse".equals(propertyName)) {
            info.name = "contentChallengeResponse";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.ContentChallengeResponse";
            // The list property uses a different flag value from the scalar fields.
            info.flags = 8;
        }
        else super.getPropertyInfo(propertyName, info);
    }
}
