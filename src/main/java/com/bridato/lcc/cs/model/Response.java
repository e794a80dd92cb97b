/*
 * Holds a status and a message string and maps them to the property names "status" and "message"
 * for CSObject's serialization. With no setters, both can only be set through setProperty.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

/**
 * The outcome of one notification sent to a member: a status and its message.
 */
public class Response extends CSObject {

    private static final String[] propertyNames = {"status", "message"};

    protected String status;
    protected String message;

    public Response() {
        _className = "Response";
    }

    public final String getStatus() {
        return status;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("status".equals(name)) {
            // A null value is stored as is and leaves getStatus returning null.
            status = (String) obj;
        } else if ("message".equals(name)) {
            message = (String) obj;
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("status".equals(name)) {
            return status;
        } else if ("message".equals(name)) {
            return message;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.Response";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        // Both properties are String elements, so one branch serves them both, copying the name
        // from the argument; any other name goes to the superclass.
        if ("status".equals(propertyName) || "message".equals(propertyName)) {
            info.name = propertyName;
            info.type = "java.lang.String";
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
