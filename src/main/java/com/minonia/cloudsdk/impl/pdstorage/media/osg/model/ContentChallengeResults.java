package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * Holds a list of ContentChallengeResult. The list is created in the constructor and never
 * replaced.
 */
public class ContentChallengeResults extends OSGObject {

    /**
     * Field definitions
     */
    protected Vector contentChallengeResultList;

    /**
     * Sets this class's name and namespace
     */
    public ContentChallengeResults(){
        super();
        contentChallengeResultList = new Vector();
        _className = "ContentChallengeResults";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Field getters
     */
    public Vector getContentChallengeResultList() { return contentChallengeResultList; }

    /**
     * These constants uniquely identify the fields when
     * they are mentioned in a string.
     */
    private final static String[] mPropertyNameList = {
            "contentChallengeResult"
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
        // Returns the live list, so changes made through it affect this object.
        if ("contentChallengeResult".equals(propertyName)) {
            return getContentChallengeResultList();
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
        // Each call appends one element, and nothing is replaced or deduplicated.
        if ("contentChallengeResult".equals(propertyName)) {
            getContentChallengeResultList().addElement(value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.dv.model.ContentChallengeResults";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("contentChallengeResult".equals(propertyName)) {
            info.name = "contentChallengeResult";
            info.type = "java.util.Vector";
            // Elements are declared with the result class named here.
            info.elementType = "com.bridato.lcc.dv.model.ContentChallengeResult";
            info.flags = 8;
        }
        else super.getPropertyInfo(propertyName, info);
    }
}
