/*
 * Holds a list of Member objects, an optional notification message and a list of Link objects, and
 * exposes them by property name to the serialization layer. Each setProperty call with "member" or
 * "link" appends one object to its Vector, while "notificationMessage" replaces the previous text.
 * For the two list names, getProperty hands back the whole Vector. getPropertyInfo gives each
 * property its Java type, and for lists the element class. getNames gives the order in which the
 * properties are listed, and any name not handled here falls through to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * A list of share members: the body of POST shares/{uid}/members (with the message sent to the new
 * members) and the reply of GET shares/{uid}/members (with "next"/"previous" links).
 */
public class Members extends CSObject {

    /**
     * The order here is the order getNames reports. getNames returns this same array, not a copy,
     * so every instance shares it.
     */
    private static final String[] propertyNames = {"member", "notificationMessage", "link"};

    protected Vector members = new Vector();
    protected String notificationMessage;
    protected Vector links = new Vector();

    public Members() {
        _className = "Members";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    /**
     * The live list of {@link Member}.
     */
    public final Vector getMembers() {
        return members;
    }

    public final String getNotificationMessage() {
        return notificationMessage;
    }

    public final void setNotificationMessage(String _notificationMessage) {
        this.notificationMessage = _notificationMessage;
    }

    public final Vector getLinks() {
        return links;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("member".equals(name)) {
            // Appends instead of replacing: three member values give a Vector of size 3, and
            // passing the same object twice stores it twice.
            members.addElement(obj);
        } else if ("notificationMessage".equals(name)) {
            notificationMessage = (String) obj;
        } else if ("link".equals(name)) {
            links.addElement(obj);
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("member".equals(name)) {
            return members;
        } else if ("notificationMessage".equals(name)) {
            return notificationMessage;
        } else if ("link".equals(name)) {
            return links;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        // The declaring class and namespace are written before the name is matched, so they are
        // set even for names passed on to the superclass.
        info.declaringClassName = "com.bridato.lcc.cs.model.Members";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("member".equals(propertyName)) {
            info.name = "member";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Member";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("notificationMessage".equals(propertyName)) {
            info.name = "notificationMessage";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("link".equals(propertyName)) {
            info.name = "link";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Link";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
