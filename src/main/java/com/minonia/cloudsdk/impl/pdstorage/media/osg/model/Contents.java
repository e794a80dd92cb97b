package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * Holds a list of content entries in the osg namespace, unlike the challenge models, which use the
 * dv namespace.
 */
public class Contents extends OSGObject {

    /**
     * Field definitions
     */
    protected Vector contentList;

    /**
     * Sets this class's name and namespace
     */
    public Contents(){
        super();
        // Created once here, so getContentList never returns null.
        contentList = new Vector();
        _className = "Contents";
        _namespace = "http://osg.bridato.com/ns/1.0";
    }

    /**
     * Field getters
     */
    public Vector getContentList() { return contentList; }

    /**
     * These constants uniquely identify the fields when
     * they are mentioned in a string.
     */
    private final static String[] mPropertyNameList = {
            "content"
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
        if ("content".equals(propertyName)) {
            // The live Vector is returned, not a copy.
            return getContentList();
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
        if ("content".equals(propertyName)) {
            // Appends, so repeated sets accumulate entries, duplicates included.
            getContentList().addElement(value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.osg.model.Contents";
        info.namespace = "http://osg.bridato.com/ns/1.0";
        if ("content".equals(propertyName)) {
            info.name = "content";
            info.type = "java.util.Vector";
            // Each element is declared with the Content class named here.
            info.elementType = "com.bridato.lcc.osg.model.Content";
            info.flags = 8;
        }
        else super.getPropertyInfo(propertyName, info);
    }
}
