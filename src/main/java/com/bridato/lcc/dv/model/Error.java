package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

/**
 * One error of a DV errors reply: its numeric code and message.
 */
public class Error extends DVObject {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "code",
        "message"
    };

    protected Integer code;
    protected String message;

    /**
     * Construct a new instance of this object.
     */
    public Error() {
        _className = "Error";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final Integer getCode() {
        return code;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set a property. A repeated element adds one entry to its Vector.
     */
    public void setProperty(String property, Object value) {
        if ("code".equals(property)) {
            this.code = (Integer)value;
        } else if ("message".equals(property)) {
            this.message = (String)value;
        } else {
            super.setProperty(property, value);
        }
    }

    /**
     * Get a property.
     */
    public Object getProperty(String property) {
        if ("code".equals(property)) {
            return code;
        } else if ("message".equals(property)) {
            return message;
        } else {
            return super.getProperty(property);
        }
    }

    /**
     * Get property metadata.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.dv.model.Error";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("code".equals(property)) {
            info.name = "code";
            info.type = "java.lang.Integer";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("message".equals(property)) {
            info.name = "message";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    /**
     * The names of the properties of this object.
     */
    public String[] getNames() {
        return propertyNames;
    }
}
