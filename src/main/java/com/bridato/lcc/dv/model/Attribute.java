package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

/**
 * A named attribute of a DV file or folder (a systemAttribute or clientAttribute element): the
 * name is an XML attribute and the value is the element's text.
 */
public class Attribute extends DVObject {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "name",
        "value"
    };

    protected String name;
    protected String value;

    /**
     * Construct a new instance of this object.
     */
    public Attribute() {
        _className = "Attribute";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * Set a property. A repeated element adds one entry to its Vector.
     */
    public void setProperty(String property, Object value) {
        if ("name".equals(property)) {
            this.name = (String)value;
        } else if ("value".equals(property)) {
            this.value = (String)value;
        } else {
            super.setProperty(property, value);
        }
    }

    /**
     * Get a property.
     */
    public Object getProperty(String property) {
        if ("name".equals(property)) {
            return name;
        } else if ("value".equals(property)) {
            return value;
        } else {
            return super.getProperty(property);
        }
    }

    /**
     * Get property metadata.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.dv.model.Attribute";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("name".equals(property)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ATTRIBUTE;
        } else if ("value".equals(property)) {
            info.name = "value";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_TEXT;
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
