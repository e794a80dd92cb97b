package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * A list of DV files, sent to create files and returned by a files request.
 */
public class Files extends DVObject {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "file"
    };

    protected Vector files;

    /**
     * Construct a new instance of this object.
     */
    public Files() {
        _className = "Files";
        _namespace = "http://dv.bridato.com/ns/1.0";
        files = new Vector();
    }

    /**
     * The live Vector of file elements; its elements are File objects.
     */
    public final Vector getFiles() {
        return files;
    }

    /**
     * Set a property. A repeated element adds one entry to its Vector.
     */
    public void setProperty(String property, Object value) {
        if ("file".equals(property)) {
            files.addElement(value);
        } else {
            super.setProperty(property, value);
        }
    }

    /**
     * Get a property.
     */
    public Object getProperty(String property) {
        if ("file".equals(property)) {
            return files;
        } else {
            return super.getProperty(property);
        }
    }

    /**
     * Get property metadata.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.dv.model.Files";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("file".equals(property)) {
            info.name = "file";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.File";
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
