package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * The error body of a DV reply: its error elements.
 */
public class Errors extends DVObject {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "error"
    };

    protected Vector errors;

    /**
     * Construct a new instance of this object.
     */
    public Errors() {
        _className = "Errors";
        _namespace = "http://dv.bridato.com/ns/1.0";
        errors = new Vector();
    }

    /**
     * The live Vector of error elements; its elements are Error objects.
     */
    public final Vector getErrors() {
        return errors;
    }

    /**
     * Set a property. A repeated element adds one entry to its Vector.
     */
    public void setProperty(String property, Object value) {
        if ("error".equals(property)) {
            errors.addElement(value);
        } else {
            super.setProperty(property, value);
        }
    }

    /**
     * Get a property.
     */
    public Object getProperty(String property) {
        if ("error".equals(property)) {
            return errors;
        } else {
            return super.getProperty(property);
        }
    }

    /**
     * Get property metadata.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.dv.model.Errors";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("error".equals(property)) {
            info.name = "error";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Error";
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
