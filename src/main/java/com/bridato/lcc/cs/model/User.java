/*
 * Holds a user's uid, first and last name, email and phone number as Strings, set by name through
 * setProperty and read only through getters. getProperty mirrors setProperty over the same five
 * names. getPropertyInfo describes each name as a String element by scanning propertyNames, so the
 * array and the two dispatch chains must name the same properties. Unknown names are passed to
 * CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

/**
 * A cloud-share user: owner or sharer of a share.
 */
public class User extends CSObject {

    /**
     * These five names are the only ones getPropertyInfo reports as String. A property added to
     * setProperty but not here would be described by the superclass instead.
     */
    private static final String[] propertyNames = {"uid", "firstName", "lastName", "email", "phoneNumber"};

    /**
     * The user's uid in the cloud, the same as his vault user uid.
     */
    protected String uid;
    protected String firstName;
    protected String lastName;
    protected String email;
    protected String phoneNumber;

    public User() {
        _className = "User";
    }

    public final String getUid() {
        return uid;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final String getEmail() {
        return email;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("uid".equals(name)) {
            uid = (String) obj;
        } else if ("firstName".equals(name)) {
            firstName = (String) obj;
        } else if ("lastName".equals(name)) {
            lastName = (String) obj;
        } else if ("email".equals(name)) {
            email = (String) obj;
        } else if ("phoneNumber".equals(name)) {
            phoneNumber = (String) obj;
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("uid".equals(name)) {
            return uid;
        } else if ("firstName".equals(name)) {
            return firstName;
        } else if ("lastName".equals(name)) {
            return lastName;
        } else if ("email".equals(name)) {
            return email;
        } else if ("phoneNumber".equals(name)) {
            return phoneNumber;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.User";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        // For "email" the loop stops at index 3 and returns; for "address" it checks all five
        // entries and then calls the superclass.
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

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
