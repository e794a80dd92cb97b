package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

/**
 * User information.
 */
public class UserDetails extends Linkable {
    /**
     * "link" has no branch in this class; it reaches Linkable through the super calls.
     */
    private static final String[] propertyNames = {
        "phone",
        "email",
        "firstName",
        "lastName",
        "link"
    };
    
    protected String phone;
    protected String email;
    protected String firstName;
    protected String lastName;

    /**
     * Construct a new instance of this object.
     */
    public UserDetails() {
        _className = "UserDetails";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Set a property.
     * @param property The name of the property.
     * @param value The property's value.
     */
    public void setProperty(String property, Object value) {
        // Each branch casts to String, so a value of another type throws ClassCastException, and
        // null clears the field. Unknown names go to Linkable.
        if ("phone".equals(property)) {
            phone = (String)value;
        } else
        if ("email".equals(property)) {
            email = (String)value;
        } else
        if ("firstName".equals(property)) {
            firstName = (String)value;
        } else
        if ("lastName".equals(property)) {
            lastName = (String)value;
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
        if ("phone".equals(property)) {
            return phone;
        } else
        if ("email".equals(property)) {
            return email;
        } else
        if ("firstName".equals(property)) {
            return firstName;
        } else
        if ("lastName".equals(property)) {
            return lastName;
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
        // Set before the name check, so they stay in info for names delegated to Linkable unless
        // Linkable overwrites them.
        info.declaringClassName = "com.bridato.lcc.dv.model.UserDetails";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        
        if ("phone".equals(property)) {
            info.name = "phone";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else
        if ("email".equals(property)) {
            info.name = "email";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else
        if ("firstName".equals(property)) {
            info.name = "firstName";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else
        if ("lastName".equals(property)) {
            info.name = "lastName";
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
        // Returns the shared static array itself, so a caller that modifies it changes the names
        // for every instance.
        return propertyNames;
    }
}
