/*
 * Holds one repository's name, type, size figures, last change date and client attributes, and
 * serves them to the serialization layer by property name. setProperty stores each parsed element,
 * getNames gives the write order, getProperty and getPropertyInfo answer per name, and "link" with
 * any unknown name goes up to Linkable. Unlike File and Folder it has no systemAttribute list.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * A DV repository: its name, type, quota and usage, last change and client attributes.
 */
public class Repository extends Linkable {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "name",
        "type",
        "maxSize",
        "totalUsage",
        "lastModified",
        "clientAttribute",
        "link"
    };

    protected String name;
    protected String type;
    /**
     * Both sizes are boxed Longs that stay null until set; nothing here compares totalUsage with
     * maxSize.
     */
    protected Long maxSize;
    protected Long totalUsage;
    protected Date lastModified;
    protected Vector clientAttributes;

    /**
     * Construct a new instance of this object.
     */
    public Repository() {
        _className = "Repository";
        _namespace = "http://dv.bridato.com/ns/1.0";
        // Created here so clientAttribute calls can append; links is set up by Linkable before
        // this body runs.
        clientAttributes = new Vector();
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final Long getMaxSize() {
        return maxSize;
    }

    public final void setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
    }

    public final Long getTotalUsage() {
        return totalUsage;
    }

    public final void setTotalUsage(Long totalUsage) {
        this.totalUsage = totalUsage;
    }

    public final Date getLastModified() {
        return lastModified;
    }

    public final void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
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
        // A scalar call replaces its field and each clientAttribute call adds one entry; a value
        // of the wrong class makes the cast throw ClassCastException, and lastModified must arrive
        // as a Date since no conversion happens here.
        if ("name".equals(property)) {
            this.name = (String)value;
        } else if ("type".equals(property)) {
            this.type = (String)value;
        } else if ("maxSize".equals(property)) {
            this.maxSize = (Long)value;
        } else if ("totalUsage".equals(property)) {
            this.totalUsage = (Long)value;
        } else if ("lastModified".equals(property)) {
            this.lastModified = (Date)value;
        } else if ("clientAttribute".equals(property)) {
            clientAttributes.addElement(value);
        } else {
            // Handles "link" through Linkable; any other name goes on to DVObject.
            super.setProperty(property, value);
        }
    }

    /**
     * Get a property.
     */
    public Object getProperty(String property) {
        if ("name".equals(property)) {
            return name;
        } else if ("type".equals(property)) {
            return type;
        } else if ("maxSize".equals(property)) {
            return maxSize;
        } else if ("totalUsage".equals(property)) {
            return totalUsage;
        } else if ("lastModified".equals(property)) {
            return lastModified;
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
        // Set before matching, so the metadata Linkable fills for "link" also carries Repository's
        // class name and namespace.
        info.declaringClassName = "com.bridato.lcc.dv.model.Repository";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("name".equals(property)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("type".equals(property)) {
            info.name = "type";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("maxSize".equals(property)) {
            info.name = "maxSize";
            info.type = "java.lang.Long";
            // maxSize and totalUsage are both flagged as elements, unlike Folder's totalCount,
            // which is flagged as an attribute.
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("totalUsage".equals(property)) {
            info.name = "totalUsage";
            info.type = "java.lang.Long";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("lastModified".equals(property)) {
            info.name = "lastModified";
            info.type = "java.util.Date";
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
        // Returns the shared static array itself, with "link" last; its order is the order in
        // which properties are listed for writing.
        return propertyNames;
    }
}
