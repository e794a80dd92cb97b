/*
 * Wraps a list of Error objects under the single property name error, with the same by-name access
 * as the other model classes.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Errors extends ATPObject {

    protected Vector errorList = new Vector();
    private static final String[] NAMES = {"error"};

    public Errors() {
        _className = "Errors";
        _namespace = "http://sng.bridato.com/ns/2.0";
    }

    public Vector getErrorList() {
        return errorList;
    }

    /**
     * Setting error appends instead of replacing, so each call adds one element. Two calls leave
     * two entries, and nothing in this class clears the list.
     */
    public void setProperty(final String name, Object value) {
        if ("error".equals(name)) {
            errorList.addElement(value);
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Returns the live Vector, so a caller holding it sees later additions.
     */
    public Object getProperty(final String name) {
        return "error".equals(name) ? (Object) errorList : super
                .getProperty(name);
    }

    public void getPropertyInfo(final String name,
                                final PropertyInfo propertyInfo) {
        propertyInfo.declaringClassName = "com.bridato.lcc.atp.model.Errors";
        propertyInfo.namespace = "http://sng.bridato.com/ns/2.0";

        // The property is declared as a Vector whose element type is Error, which tells the reader
        // what each appended value holds.
        if ("error".equals(name)) {
            propertyInfo.name = "error";
            propertyInfo.type = "java.util.Vector";
            propertyInfo.elementType = "com.bridato.lcc.atp.model.Error";
            propertyInfo.flags = 8;
        } else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    public String[] getNames() {
        return NAMES;
    }
}
