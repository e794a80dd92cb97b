/*
 * Holds one file's scalar fields and its two attribute lists, and exposes them to the
 * serialization layer by property name. A reader calls setProperty once per parsed element,
 * getNames gives the order in which a writer asks for them, getProperty returns each value and
 * getPropertyInfo describes its element name, Java type and, for lists, element type. Names not
 * matched here, "link" among them, are passed up to Linkable, which keeps the links Vector. Scalar
 * fields start null and both attribute Vectors start empty.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * A DV file: its name and parent path, size, checksum, content token, version date, attributes
 * and links.
 */
public class File extends Linkable {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "name",
        "parentPath",
        "size",
        "checksum",
        "contentToken",
        "versionCreated",
        "systemAttribute",
        "clientAttribute",
        "link"
    };

    /**
     * Scalar fields have no initializer and stay null until set, so null means no value was
     * stored.
     */
    protected String name;
    protected String parentPath;
    protected Long size;
    protected String checksum;
    protected String contentToken;
    protected Date versionCreated;
    protected Vector systemAttributes;
    protected Vector clientAttributes;

    /**
     * Construct a new instance of this object.
     */
    public File() {
        _className = "File";
        _namespace = "http://dv.bridato.com/ns/1.0";
        // Both attribute Vectors are created here so setProperty can append without a null check;
        // the links Vector comes from Linkable's field initializer, which runs before this
        // constructor body.
        systemAttributes = new Vector();
        clientAttributes = new Vector();
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getParentPath() {
        return parentPath;
    }

    public final void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public final Long getSize() {
        return size;
    }

    public final void setSize(Long size) {
        this.size = size;
    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final String getContentToken() {
        return contentToken;
    }

    public final void setContentToken(String contentToken) {
        this.contentToken = contentToken;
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
        // Matches the name against each known property in turn; a value of the wrong class makes
        // the cast throw ClassCastException, while null is stored as is. A scalar call replaces
        // the field, so setting "name" to "a" and then "b" leaves "b", whereas each attribute call
        // grows its Vector by one.
        if ("name".equals(property)) {
            this.name = (String)value;
        } else if ("parentPath".equals(property)) {
            this.parentPath = (String)value;
        } else if ("size".equals(property)) {
            // The value must already be a Long, and versionCreated below must already be a Date;
            // no conversion from text or other number types happens here.
            this.size = (Long)value;
        } else if ("checksum".equals(property)) {
            this.checksum = (String)value;
        } else if ("contentToken".equals(property)) {
            this.contentToken = (String)value;
        } else if ("versionCreated".equals(property)) {
            this.versionCreated = (Date)value;
        } else if ("systemAttribute".equals(property)) {
            systemAttributes.addElement(value);
        } else if ("clientAttribute".equals(property)) {
            clientAttributes.addElement(value);
        } else {
            // Covers "link" and any unknown name; Linkable appends links and hands the rest to
            // DVObject.
            super.setProperty(property, value);
        }
    }

    /**
     * Get a property.
     */
    public Object getProperty(String property) {
        if ("name".equals(property)) {
            return name;
        } else if ("parentPath".equals(property)) {
            return parentPath;
        } else if ("size".equals(property)) {
            return size;
        } else if ("checksum".equals(property)) {
            return checksum;
        } else if ("contentToken".equals(property)) {
            return contentToken;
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
        // These two fields are written before the name is matched, so they are filled even for
        // names handled further up, such as "link".
        info.declaringClassName = "com.bridato.lcc.dv.model.File";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("name".equals(property)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("parentPath".equals(property)) {
            info.name = "parentPath";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("size".equals(property)) {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("checksum".equals(property)) {
            info.name = "checksum";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("contentToken".equals(property)) {
            info.name = "contentToken";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("versionCreated".equals(property)) {
            info.name = "versionCreated";
            info.type = "java.util.Date";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("systemAttribute".equals(property)) {
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            // Both attribute lists share the Attribute element type; only the element name tells
            // them apart.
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
        // Returns the one static array shared by all instances, not a copy; it ends with "link",
        // which Linkable serves.
        return propertyNames;
    }
}
