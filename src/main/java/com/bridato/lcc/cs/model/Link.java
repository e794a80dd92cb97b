/*
 * Models a link carried as two attributes, rel and href, of one element. Besides the serializer's
 * name-based accessors it has plain getters and setters. Names other than rel and href are passed
 * on to CSObject.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

/**
 * A link of the cloud-share service, written as attributes: {@code <link rel="next" href="..."/>}.
 * Shares and resources carry them (thumbnail, public, leave), list pages carry "next" and
 * "previous" links whose href holds the paging cursor.
 */
public class Link extends CSObject {

    /**
     * getNames returns this same array, in this order, each time.
     */
    private static final String[] propertyNames = {"rel", "href"};

    protected String rel;
    protected String href;

    public Link() {
        _className = "Link";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    public final String getRel() {
        return rel;
    }

    /**
     * The plain setters store the value as given, null included, just as setProperty does for the
     * values the serializer supplies.
     */
    public final void setRel(String _rel) {
        this.rel = _rel;
    }

    public final String getHref() {
        return href;
    }

    public final void setHref(String _href) {
        this.href = _href;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("rel".equals(name)) {
            // The casts need String values, matching the type declared in getPropertyInfo; any
            // other type throws ClassCastException.
            rel = (String) obj;
        } else if ("href".equals(name)) {
            href = (String) obj;
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("rel".equals(name)) {
            return rel;
        } else if ("href".equals(name)) {
            return href;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.Link";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        // Both names share one branch because they differ only in name. FLAGS_ATTRIBUTE places
        // them as attributes of the link element, as in rel="next" href="...".
        if ("rel".equals(propertyName) || "href".equals(propertyName)) {
            info.name = propertyName;
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ATTRIBUTE;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
