/*
 * Models the count reply: the element's text is read into one Integer property named "value",
 * which the serializer reaches through the name-based get, set and info methods. Any other name is
 * passed on to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

/**
 * The number of shares of a category, the reply of GET shares/count: {@code <count>3</count>}.
 */
public class Count extends CSObject {

    /**
     * The property names the serializer walks; getNames returns this same shared array each time.
     */
    private static final String[] propertyNames = {"value"};

    protected Integer value;

    public Count() {
        _className = "Count";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    /**
     * Null when the reply held no number.
     */
    public final Integer getCount() {
        return value;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("value".equals(name)) {
            // The cast holds only when the value arrives as the Integer that getPropertyInfo
            // declares; a String here would throw ClassCastException.
            value = (Integer) obj;
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("value".equals(name)) {
            return value;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.Count";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("value".equals(propertyName)) {
            info.name = "value";
            info.type = "java.lang.Integer";
            // FLAGS_TEXT maps the value to the element's own text rather than to a child element,
            // matching <count>3</count>.
            info.flags = PropertyInfo.FLAGS_TEXT;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
