/*
 * Models an error reply as a growing list. Each "error" element the serializer reports is appended
 * to one Vector, and the info declares Error as its member type. getProperty returns that same
 * list object.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * The error reply of the cloud-share service; the dispatcher fails a call whose body parses into
 * it: {@code <errors><error>...</error></errors>}.
 */
public class Errors extends CSObject {

    private static final String[] propertyNames = {"error"};

    /**
     * The list starts empty with the object, so a reply with no error elements leaves an empty
     * list rather than null.
     */
    protected Vector errors = new Vector();

    public Errors() {
        _className = "Errors";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    /**
     * The live list of {@link Error}, one element per "error".
     */
    public final Vector getErrors() {
        return errors;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("error".equals(name)) {
            // Each call appends rather than replaces, so two <error> elements give two entries in
            // document order. Nothing is cast here, so any object passed in is stored.
            errors.addElement(obj);
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("error".equals(name)) {
            return errors;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.Errors";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("error".equals(propertyName)) {
            info.name = "error";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Error";
            // elementType names Error as the type of the list's members, while type names the
            // Vector that holds them.
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
