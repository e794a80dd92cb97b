/*
 * Gives every command one "path" property, reachable through typed accessors and through the
 * name-keyed property calls, which pass every other name on to DVObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

/**
 * A command of a DV commands request, addressed by the path it acts on.
 */
public class Command extends DVObject {

    protected String path;

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public void setProperty(String property, Object value) {
        if ("path".equals(property)) {
            path = (String) value;
        } else {
            super.setProperty(property, value);
        }
    }

    public Object getProperty(String property) {
        if ("path".equals(property)) {
            return path;
        }
        return super.getProperty(property);
    }

    /**
     * Fills only name, type and flags; declaringClassName and namespace keep whatever the caller
     * set, since Delete does not override this method.
     */
    public void getPropertyInfo(String property, PropertyInfo info) {
        if ("path".equals(property)) {
            info.name = "path";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(property, info);
        }
    }
}
