package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * A DV commands reply (full sync or changes of a repository): the storeFile, storeFolder and
 * delete commands, each kind in its own Vector.
 */
public class Commands extends DVObject {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "storeFile",
        "storeFolder",
        "delete"
    };

    protected Vector storeFiles;
    protected Vector storeFolders;
    protected Vector deletes;

    /**
     * Construct a new instance of this object.
     */
    public Commands() {
        _className = "Commands";
        _namespace = "http://dv.bridato.com/ns/1.0";
        storeFiles = new Vector();
        storeFolders = new Vector();
        deletes = new Vector();
    }

    /**
     * The live Vector of storeFile elements; its elements are StoreFile objects.
     */
    public final Vector getStoreFiles() {
        return storeFiles;
    }

    /**
     * The live Vector of storeFolder elements; its elements are StoreFolder objects.
     */
    public final Vector getStoreFolders() {
        return storeFolders;
    }

    /**
     * The live Vector of delete elements; its elements are Delete objects.
     */
    public final Vector getDeletes() {
        return deletes;
    }

    /**
     * Set a property. A repeated element adds one entry to its Vector.
     */
    public void setProperty(String property, Object value) {
        if ("storeFile".equals(property)) {
            storeFiles.addElement(value);
        } else if ("storeFolder".equals(property)) {
            storeFolders.addElement(value);
        } else if ("delete".equals(property)) {
            deletes.addElement(value);
        } else {
            super.setProperty(property, value);
        }
    }

    /**
     * Get a property.
     */
    public Object getProperty(String property) {
        if ("storeFile".equals(property)) {
            return storeFiles;
        } else if ("storeFolder".equals(property)) {
            return storeFolders;
        } else if ("delete".equals(property)) {
            return deletes;
        } else {
            return super.getProperty(property);
        }
    }

    /**
     * Get property metadata.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.dv.model.Commands";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("storeFile".equals(property)) {
            info.name = "storeFile";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.StoreFile";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("storeFolder".equals(property)) {
            info.name = "storeFolder";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.StoreFolder";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("delete".equals(property)) {
            info.name = "delete";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Delete";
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
