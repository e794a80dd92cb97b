/*
 * Models one error entry with an Integer code and a String message, each a child element. The
 * serializer sets and reads them by name through setProperty, getProperty and getPropertyInfo, and
 * any other name falls through to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

/**
 * One error of an error reply: {@code <error><code>12</code><message>...</message></error>}.
 */
public class Error extends CSObject {

    /**
     * getNames hands out this one shared array, which lists the two child elements in the order
     * code, message.
     */
    private static final String[] propertyNames = {"code", "message"};

    protected Integer code;
    protected String message;

    public Error() {
        _className = "Error";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    public final Integer getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("code".equals(name)) {
            // The cast holds only when the value arrives as the Integer that getPropertyInfo
            // declares; a String such as "12" would throw ClassCastException.
            code = (Integer) obj;
        } else if ("message".equals(name)) {
            message = (String) obj;
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("code".equals(name)) {
            return code;
        } else if ("message".equals(name)) {
            return message;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        // The declaring class and namespace are set before the name test, so they stay on info
        // even for names handed on to CSObject.
        info.declaringClassName = "com.bridato.lcc.cs.model.Error";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("code".equals(propertyName)) {
            info.name = "code";
            info.type = "java.lang.Integer";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("message".equals(propertyName)) {
            info.name = "message";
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
