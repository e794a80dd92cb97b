/*
 * Adds a list of link strings to DVObject; File, Folder and Repository extend it, and their
 * property methods fall through to it for the name "link".
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * A DV object that carries links ("link" elements), one element of the Vector per link.
 */
public class Linkable extends DVObject {

    protected Vector links = new Vector();

    public final Vector getLinks() {
        return links;
    }

    public void setProperty(String property, Object value) {
        if ("link".equals(property)) {
            links.addElement(value);
        } else {
            super.setProperty(property, value);
        }
    }

    public Object getProperty(String property) {
        if ("link".equals(property)) {
            return links;
        }
        return super.getProperty(property);
    }

    /**
     * Leaves declaringClassName and namespace untouched, so a subclass that fills them before
     * calling super, as File does, has them reported for "link" too.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        if ("link".equals(property)) {
            info.name = "link";
            info.type = "java.util.Vector";
            info.elementType = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(property, info);
        }
    }
}
