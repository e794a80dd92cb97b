/*
 * Holds the data of one stored file and exposes it to a generic serializer by property name.
 * setProperty and getProperty map a name string onto the typed fields, and repeated attribute
 * elements are collected into two Vectors. getPropertyInfo reports each name's type, element type
 * and namespace, and getNames lists the names in write order. Any name not matched here is passed
 * on to the Command superclass, which is what happens to "path" even though it is in the list of
 * names.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * A storeFile command of a DV commands reply: a file stored at path, with its size, content
 * token, checksum, version date and attributes.
 */
public class StoreFile extends Command {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "size",
        "contentToken",
        "checksum",
        "versionCreated",
        "systemAttribute",
        "clientAttribute",
        "path"
    };

    /**
     * Null until set. The scalar fields are reached both through the typed accessors and by name
     * through setProperty and getProperty.
     */
    protected Long size;
    protected String contentToken;
    protected String checksum;
    protected Date versionCreated;
    /**
     * Created empty in the constructor and only appended to by setProperty, so a reader that works
     * by name fills it one element per call.
     */
    protected Vector systemAttributes;
    protected Vector clientAttributes;

    /**
     * Construct a new instance of this object.
     */
    public StoreFile() {
        // _className and _namespace come from Command; the namespace here is the same one that
        // getPropertyInfo reports.
        _className = "StoreFile";
        _namespace = "http://dv.bridato.com/ns/1.0";
        // Both Vectors start empty rather than null, so setProperty can append at once and the
        // getters never return null for a new object.
        systemAttributes = new Vector();
        clientAttributes = new Vector();
    }

    public final Long getSize() {
        return size;
    }

    public final void setSize(Long size) {
        this.size = size;
    }

    public final String getContentToken() {
        return contentToken;
    }

    public final void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final Date getVersionCreated() {
        return versionCreated;
    }

    public final void setVersionCreated(Date versionCreated) {
        this.versionCreated = versionCreated;
    }

    /**
     * The live Vector of systemAttribute elements; its elements are Attribute objects.
     */
    public final Vector getSystemAttributes() {
        return systemAttributes;
    }

    /**
     * The live Vector of clientAttribute elements; its elements are Attribute objects.
     */
    public final Vector getClientAttributes() {
        return clientAttributes;
    }

    /**
     * Set a property. A repeated element adds one entry to its Vector.
     */
    public void setProperty(String property, Object value) {
        // Scalar names overwrite their field, so a repeated scalar keeps only its last value,
        // while the two attribute names append: two systemAttribute calls leave two entries. A
        // value of the wrong type fails the cast with ClassCastException, and a null value is
        // stored or appended as it is.
        if ("size".equals(property)) {
            this.size = (Long)value;
        } else if ("contentToken".equals(property)) {
            this.contentToken = (String)value;
        } else if ("checksum".equals(property)) {
            this.checksum = (String)value;
        } else if ("versionCreated".equals(property)) {
            this.versionCreated = (Date)value;
        } else if ("systemAttribute".equals(property)) {
            systemAttributes.addElement(value);
        } else if ("clientAttribute".equals(property)) {
            clientAttributes.addElement(value);
        } else {
            // Unknown names, including "path", go to Command, and nothing is stored in this class
            // for them.
            super.setProperty(property, value);
        }
    }

    /**
     * Get a property.
     */
    public Object getProperty(String property) {
        // For the attribute names the live Vector itself is returned, not one element, so the
        // caller sees later appends and can change the list.
        if ("size".equals(property)) {
            return size;
        } else if ("contentToken".equals(property)) {
            return contentToken;
        } else if ("checksum".equals(property)) {
            return checksum;
        } else if ("versionCreated".equals(property)) {
            return versionCreated;
        } else if ("systemAttribute".equals(property)) {
            return systemAttributes;
        } else if ("clientAttribute".equals(property)) {
            return clientAttributes;
        } else {
            return super.getProperty(property);
        }
    }

    /**
     * Get property metadata.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        // These two fields are written for every name before the dispatch, including names passed
        // on to the superclass.
        info.declaringClassName = "com.bridato.lcc.dv.model.StoreFile";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        // Each scalar branch sets name, type and flags but leaves elementType untouched. An info
        // object reused across calls therefore keeps the elementType of an earlier Vector
        // property.
        if ("size".equals(property)) {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("contentToken".equals(property)) {
            info.name = "contentToken";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("checksum".equals(property)) {
            info.name = "checksum";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("versionCreated".equals(property)) {
            info.name = "versionCreated";
            info.type = "java.util.Date";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("systemAttribute".equals(property)) {
            // The Vector properties also set elementType, which tells what type each entry in the
            // Vector has.
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("clientAttribute".equals(property)) {
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(property, info);
        }
    }

    /**
     * The names of the properties of this object.
     */
    public String[] getNames() {
        // The same static array is returned on every call and to every instance, in the order
        // declared above.
        return propertyNames;
    }
}
