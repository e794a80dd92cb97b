/*
 * Holds two lists, Link objects and Resource objects, and exposes them by property name to the
 * serialization code. Each setProperty call for "link" or "resource" appends one object, so many
 * calls yield one Vector entry per call, in call order. getProperty returns the live Vector rather
 * than a single item. getPropertyInfo names the element class of each list, and other names go to
 * CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * A list of share resources: the body of POST shares/{uid}/resources and the reply of GET
 * shares/{uid}/resources, whose "next"/"previous" links carry the paging cursor.
 */
public class Resources extends CSObject {

    /**
     * Listed with link first; getNames returns this shared array itself.
     */
    private static final String[] propertyNames = {"link", "resource"};

    protected Vector links = new Vector();
    protected Vector resources = new Vector();

    public Resources() {
        _className = "Resources";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    public final Vector getLinks() {
        return links;
    }

    /**
     * The live list of {@link Resource}.
     */
    public final Vector getResources() {
        return resources;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("link".equals(name)) {
            links.addElement(obj);
        } else if ("resource".equals(name)) {
            // No cast is done, so the Vector holds whatever object is passed; the Resource element
            // type is stated only in getPropertyInfo.
            resources.addElement(obj);
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("link".equals(name)) {
            return links;
        } else if ("resource".equals(name)) {
            return resources;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.Resources";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("link".equals(propertyName)) {
            info.name = "link";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Link";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("resource".equals(propertyName)) {
            info.name = "resource";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Resource";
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
