package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * A StoreFolder.
 */
public class StoreFolder extends Command {
    /**
     * Names reported by getNames. Any name not matched in the methods below, "path" included, is
     * passed on to Command by setProperty, getProperty and getPropertyInfo.
     */
    private static final String[] propertyNames = {
        "versionCreated",
        "systemAttribute",
        "clientAttribute",
        "author",
        "uri",
        "path"
    };
    
    // initialised by the constructor:
    protected Vector systemAttributes;
    /**
     * Both Vectors are created in the constructor and never replaced, so they are never null. The
     * getters return the live Vectors, so changes made through them change this object.
     */
    protected Vector clientAttributes;
    
    protected Date versionCreated;
    protected UserDetails author;
    protected String uri;

    /**
     * Construct a new instance of this object.
     */
    public StoreFolder() {
        _className = "StoreFolder";
        _namespace = "http://dv.bridato.com/ns/1.0";
        
        systemAttributes = new Vector();
        clientAttributes = new Vector();
    }
    
    
    /**
     * Get the versionCreated.
     * @return Returns the versionCreated.
     */
    public final Date getVersionCreated() {
        return versionCreated;
    }
    

    /**
     * Get the systemAttributes.  The elements of this Vector are Attribute objects.
     * @return Returns the systemAttributes.
     */
    public final Vector getSystemAttributes() {
        return systemAttributes;
    }
    

    /**
     * Get the clientAttributes.  The elements of this Vector are Attribute objects.
     * @return Returns the clientAttributes.
     */
    public final Vector getClientAttributes() {
        return clientAttributes;
    }
    
    
    /**
     * Set a property.
     * @param property The name of the property.
     * @param value The property's value.
     */
    public void setProperty(String property, Object value) {
        if ("versionCreated".equals(property)) {
            // The cast throws ClassCastException for a value of another type. A null value clears
            // the field.
            versionCreated = (Date)value;
        } else
        if ("systemAttribute".equals(property)) {
            // Each call appends one element rather than replacing the list, so repeated or
            // duplicate values are all kept, and null is appended too.
            systemAttributes.addElement(value);
        } else
        if ("clientAttribute".equals(property)) {
            clientAttributes.addElement(value);
        } else
        if ("author".equals(property)) {
            author = (UserDetails)value;
        } else
        if ("uri".equals(property)) {
            uri = (String)value;
        } else {
            super.setProperty(property, value);
        }
    }
    

    /**
     * Get a property.
     * @param property The name of the property.
     * @return The value of the property.
     */
    public Object getProperty(String property) {
        if ("versionCreated".equals(property)) {
            return versionCreated;
        } else
        if ("systemAttribute".equals(property)) {
            // Returns the whole Vector, not one element, although the property name is singular.
            return systemAttributes;
        } else
        if ("clientAttribute".equals(property)) {
            return clientAttributes;
        } else
        if ("author".equals(property)) {
            return author;
        } else
        if ("uri".equals(property)) {
            return uri;
        } else {
            return super.getProperty(property);
        }
    }
    
    
    /**
     * Get property metadata.
     * @param property The name of the property.
     * @param info Where to store the property metadata.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        // These are written before the name check, so they stay in info for names handled by
        // Command unless Command overwrites them.
        info.declaringClassName = "com.bridato.lcc.dv.model.StoreFolder";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        
        if ("versionCreated".equals(property)) {
            info.name = "versionCreated";
            info.type = "java.util.Date";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else
        if ("systemAttribute".equals(property)) {
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            // Names the class of each entry in the Vector.
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else
        if ("clientAttribute".equals(property)) {
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else
        if ("author".equals(property)) {
            info.name = "author";
            info.type = "com.bridato.lcc.dv.model.UserDetails";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else
        if ("uri".equals(property)) {
            info.name = "uri";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(property, info);
        }
    }
    
    
    /**
     * The names of the properties of this object.
     * @return The names of the properties of this object.
     */
    public String[] getNames() {
        return propertyNames;
    }
}
