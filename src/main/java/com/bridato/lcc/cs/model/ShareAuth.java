/*
 * Holds three String values, a share token, a share uid and permissions. They are filled through
 * setProperty and read back through getters, since there are no setters. getProperty and
 * setProperty dispatch on the same three names and pass any other name to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

/**
 * The reply of POST auth and auth/refresh: the share token that stands for the user's access to
 * one share, with the share uid and the permissions it grants.
 */
public class ShareAuth extends CSObject {

    private static final String[] propertyNames = {"shareToken", "shareUid", "permissions"};

    protected String shareToken;
    protected String shareUid;
    protected String permissions;

    public ShareAuth() {
        _className = "ShareAuth";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    public final String getShareToken() {
        return shareToken;
    }

    public final String getShareUid() {
        return shareUid;
    }

    public final String getPermissions() {
        return permissions;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("shareToken".equals(name)) {
            // A non-String value throws ClassCastException here; null is stored and later returned
            // by getShareToken.
            shareToken = (String) obj;
        } else if ("shareUid".equals(name)) {
            shareUid = (String) obj;
        } else if ("permissions".equals(name)) {
            permissions = (String) obj;
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("shareToken".equals(name)) {
            return shareToken;
        } else if ("shareUid".equals(name)) {
            return shareUid;
        } else if ("permissions".equals(name)) {
            return permissions;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.ShareAuth";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        // Every property here is a String element, so this loop replaces per-name branches.
        // "permissions" matches index 2 and returns at once, while an unlisted name such as
        // "expires" scans all three entries and falls through to the superclass.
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
