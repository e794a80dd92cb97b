/*
 * Holds one page of shares: the Share values and links received by name, plus an optional total
 * count. setProperty appends each "share" and "link" value to its Vector and overwrites
 * totalCount. getProperty returns those containers whole, and getPropertyInfo declares the two
 * lists with their element classes. Names that are not matched go to the superclass.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Shares extends CSObject {

    /**
     * Both Vectors start empty and are not reassigned here, so getLinks and getShares never return
     * null and hand back the live lists.
     */
    protected Vector links = new Vector();
    protected Vector shares = new Vector();
    /**
     * How many shares the whole list holds, over all pages; null when the reply does not say.
     */
    protected Integer totalCount;

    public Shares() {
        _className = "Shares";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    public final Vector getLinks() {
        return links;
    }

    public final Vector getShares() {
        return shares;
    }

    public final Integer getTotalCount() {
        return totalCount;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("link".equals(name)) {
            links.addElement(obj);
        } else if ("share".equals(name)) {
            // Appends with no cast, so the element's type is not checked at this point; Share is
            // only what getPropertyInfo declares for it.
            shares.addElement(obj);
        } else if ("totalCount".equals(name)) {
            // A value that is not an Integer throws ClassCastException; null returns the count to
            // the unknown state.
            totalCount = (Integer) obj;
        } else {
            super.setProperty(name,obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("link".equals(name)) {
            return links;
        } else if ("share".equals(name)) {
            return shares;
        } else if ("totalCount".equals(name)) {
            return totalCount;
        } else {
            return super.getProperty(name);
        }
    }

    @Override
    public void getPropertyInfo(java.lang.String propertyName,
                                PropertyInfo info) {
        info.declaringClassName   = "com.bridato.lcc.cs.model.Shares";
        info.namespace   = "http://cloud.share.bridato.com/ns/1.0";

        if ("link".equals(propertyName)) {
            info.name = "link";

            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Link";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("share".equals(propertyName)) {
            info.name = "share";

            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Share";

            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("totalCount".equals(propertyName)) {
            info.name = "totalCount";
            info.type = "java.lang.Integer";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }
    /**
     * The same array is returned to every caller of getNames, so callers must not modify it.
     */
    private static final String[] propertyNames = {"link","share","totalCount"};

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
