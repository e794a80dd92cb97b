/*
 * Carries one share item's descriptive fields (uid, name, type, subtype, mime type, item id,
 * location, modification date, content token, size) plus a list of Link objects, read and written
 * by name through setProperty and getProperty. Every field except uid and lastModifiedDate also
 * has a typed setter, so those two can only be set through setProperty. Scalar names replace the
 * stored value, while "link" appends to the Vector. getPropertyInfo reports lastModifiedDate as
 * Date, size as Long, link as a Vector of Link and every other listed name as String. Unlisted
 * names go to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * One item of a share: a file (content token, mime type, size, location of the item), a folder,
 * playlist, contact, group or link. The type and subtype say which; resourceId is the item's own
 * id (a repository path, a contact uri, a repository id for "repo").
 */
public class Resource extends CSObject {

    /**
     * getPropertyInfo's fallback loop relies on this array: a name added here without its own
     * branch there is reported as a String.
     */
    private static final String[] propertyNames = {"uid", "name", "type", "subType", "mimeType", "resourceId", "location",
            "lastModifiedDate", "contentToken", "size", "link"};

    protected String uid;
    protected String name;
    protected String type;
    protected String subType;
    protected String mimeType;
    protected String resourceId;
    protected String location;
    protected Date lastModifiedDate;
    protected String contentToken;
    /**
     * Boxed, so it stays null until a size is stored, unlike a primitive that would read as 0.
     */
    protected Long size;
    protected Vector links = new Vector();

    public Resource() {
        _className = "Resource";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    public final String getUid() {
        return uid;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String _name) {
        this.name = _name;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String _type) {
        this.type = _type;
    }

    public final String getSubType() {
        return subType;
    }

    public final void setSubType(String _subType) {
        this.subType = _subType;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setMimeType(String _mimeType) {
        this.mimeType = _mimeType;
    }

    public final String getResourceId() {
        return resourceId;
    }

    public final void setResourceId(String _resourceId) {
        this.resourceId = _resourceId;
    }

    public final String getLocation() {
        return location;
    }

    public final void setLocation(String _location) {
        this.location = _location;
    }

    public final Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public final String getContentToken() {
        return contentToken;
    }

    public final void setContentToken(String _contentToken) {
        this.contentToken = _contentToken;
    }

    public final Long getSize() {
        return size;
    }

    public final void setSize(Long _size) {
        this.size = _size;
    }

    /**
     * The live list of {@link Link}; never null.
     */
    public final Vector getLinks() {
        return links;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("uid".equals(name)) {
            uid = (String) obj;
        } else if ("name".equals(name)) {
            // this.name is needed because the parameter called name shadows the field.
            this.name = (String) obj;
        } else if ("type".equals(name)) {
            type = (String) obj;
        } else if ("subType".equals(name)) {
            subType = (String) obj;
        } else if ("mimeType".equals(name)) {
            mimeType = (String) obj;
        } else if ("resourceId".equals(name)) {
            resourceId = (String) obj;
        } else if ("location".equals(name)) {
            location = (String) obj;
        } else if ("lastModifiedDate".equals(name)) {
            // The value must be a java.util.Date, matching the type getPropertyInfo reports; a
            // String value throws ClassCastException.
            lastModifiedDate = (Date) obj;
        } else if ("contentToken".equals(name)) {
            contentToken = (String) obj;
        } else if ("size".equals(name)) {
            // Likewise needs a Long object, not an Integer: an Integer fails this cast even for a
            // small value such as 42.
            size = (Long) obj;
        } else if ("link".equals(name)) {
            links.addElement(obj);
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("uid".equals(name)) {
            return uid;
        } else if ("name".equals(name)) {
            return this.name;
        } else if ("type".equals(name)) {
            return type;
        } else if ("subType".equals(name)) {
            return subType;
        } else if ("mimeType".equals(name)) {
            return mimeType;
        } else if ("resourceId".equals(name)) {
            return resourceId;
        } else if ("location".equals(name)) {
            return location;
        } else if ("lastModifiedDate".equals(name)) {
            return lastModifiedDate;
        } else if ("contentToken".equals(name)) {
            return contentToken;
        } else if ("size".equals(name)) {
            return size;
        } else if ("link".equals(name)) {
            return links;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.Resource";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        // The Date, Long and Vector names are checked before the loop below because they are also
        // in propertyNames, and the loop would otherwise describe them as String.
        if ("lastModifiedDate".equals(propertyName)) {
            info.name = propertyName;
            info.type = "java.util.Date";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("size".equals(propertyName)) {
            info.name = propertyName;
            info.type = "java.lang.Long";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("link".equals(propertyName)) {
            info.name = "link";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Link";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            // Only the eight String properties reach this loop. For "mimeType" the scan matches
            // index 4 and returns with type String. For an unknown name such as "owner" no entry
            // matches, and the superclass fills info.
            for (int i = 0; i < propertyNames.length; i++) {
                if (propertyNames[i].equals(propertyName)) {
                    info.name = propertyName;
                    info.type = "java.lang.String";
                    info.flags = PropertyInfo.FLAGS_ELEMENT;
                    return;
                }
            }
            super.getPropertyInfo(propertyName, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
