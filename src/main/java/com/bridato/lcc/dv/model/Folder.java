/*
 * Holds one folder's scalar fields, its listed files and subfolders, and two attribute lists, and
 * serves them to the serialization layer by property name. Subfolders are Folder objects
 * themselves, so a reply can nest a whole tree, each level with its own files and folders Vectors.
 * setProperty fills the object as elements are read, getNames gives the write order, getProperty
 * and getPropertyInfo answer per name, and "link" together with unknown names goes up to Linkable.
 * Every Vector starts empty and every scalar starts null.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * A DV folder: its name and parent path, the repository it is in, its listed files and
 * subfolders with their total count, and its attributes.
 */
public class Folder extends Linkable {
    /**
     * Names reported by getNames, in the order they are written.
     */
    private static final String[] propertyNames = {
        "name",
        "parentPath",
        "repository",
        "totalCount",
        "file",
        "folder",
        "systemAttribute",
        "clientAttribute",
        "link"
    };

    protected String name;
    protected String parentPath;
    protected String repository;
    /**
     * Set only from the property value; it is never derived from the sizes of files and folders.
     */
    protected Long totalCount;
    protected Vector files;
    protected Vector folders;
    protected Vector systemAttributes;
    protected Vector clientAttributes;

    /**
     * Construct a new instance of this object.
     */
    public Folder() {
        _className = "Folder";
        _namespace = "http://dv.bridato.com/ns/1.0";
        // All four Vectors are created up front so setProperty can append; links comes from
        // Linkable's initializer, run before this body.
        files = new Vector();
        folders = new Vector();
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

    public final String getRepository() {
        return repository;
    }

    public final void setRepository(String repository) {
        this.repository = repository;
    }

    public final Long getTotalCount() {
        return totalCount;
    }

    public final void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The live Vector of file elements; its elements are File objects.
     */
    public final Vector getFiles() {
        return files;
    }

    /**
     * The live Vector of folder elements; its elements are Folder objects.
     */
    public final Vector getFolders() {
        return folders;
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
        // A scalar call replaces its field and a list call appends one element, so three "file"
        // calls with f1, f2, f3 leave files holding them in that order; the casts throw
        // ClassCastException on a value of the wrong class.
        if ("name".equals(property)) {
            this.name = (String)value;
        } else if ("parentPath".equals(property)) {
            this.parentPath = (String)value;
        } else if ("repository".equals(property)) {
            this.repository = (String)value;
        } else if ("totalCount".equals(property)) {
            this.totalCount = (Long)value;
        } else if ("file".equals(property)) {
            files.addElement(value);
        } else if ("folder".equals(property)) {
            // The subfolder is stored as given; its own nested lists hold whatever its own
            // setProperty calls put there.
            folders.addElement(value);
        } else if ("systemAttribute".equals(property)) {
            systemAttributes.addElement(value);
        } else if ("clientAttribute".equals(property)) {
            clientAttributes.addElement(value);
        } else {
            // Reached for "link", which Linkable appends, and for names this class does not know.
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
        } else if ("repository".equals(property)) {
            return repository;
        } else if ("totalCount".equals(property)) {
            return totalCount;
        } else if ("file".equals(property)) {
            return files;
        } else if ("folder".equals(property)) {
            return folders;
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
        // Filled before the name is matched, so the "link" metadata from Linkable also carries
        // Folder's class name and namespace.
        info.declaringClassName = "com.bridato.lcc.dv.model.Folder";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("name".equals(property)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("parentPath".equals(property)) {
            info.name = "parentPath";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("repository".equals(property)) {
            info.name = "repository";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("totalCount".equals(property)) {
            info.name = "totalCount";
            info.type = "java.lang.Long";
            // The only property in this class given FLAGS_ATTRIBUTE rather than FLAGS_ELEMENT.
            info.flags = PropertyInfo.FLAGS_ATTRIBUTE;
        } else if ("file".equals(property)) {
            info.name = "file";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.File";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("folder".equals(property)) {
            info.name = "folder";
            info.type = "java.util.Vector";
            // Naming Folder as its own element type is what lets subfolders nest to any depth.
            info.elementType = "com.bridato.lcc.dv.model.Folder";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("systemAttribute".equals(property)) {
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            // Both attribute lists share Attribute as element type; only the element name
            // separates them.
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
        // Returns the shared static array, whose order puts totalCount before the file and folder
        // lists and link last.
        return propertyNames;
    }
}
