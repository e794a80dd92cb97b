package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * Container for a list of Share objects plus links, filled by setProperty one element per call.
 */
public class Shares extends CSObject {

    protected Vector links = new Vector();
    protected Vector shares = new Vector();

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

    @Override
    public void setProperty(String name, Object obj) {
        // Each "link" or "share" value is appended, so repeated values accumulate and duplicates
        // are kept.
        if ("link".equals(name)) {
            links.addElement(obj);
        } else if ("share".equals(name)) {
            shares.addElement(obj);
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

            info.flags = 8;
        } else if ("share".equals(propertyName)) {
            info.name = "share";

            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.cs.model.Share";

            info.flags = 8;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }
    /**
     * Wire names reported by getNames. Each needs a branch in all three property methods above.
     */
    private static final String[] propertyNames = {"link","share"};

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
