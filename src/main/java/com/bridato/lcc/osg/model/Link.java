/*
 * Holds one relation name and target address of a stored object, both plain strings that stay null
 * until set; the accessors are final, so subclasses cannot change them.
 */
package com.bridato.lcc.osg.model;

/**
 * A link of a stored object: {"rel": "...", "href": "..."}.
 */
public class Link extends OSGObject {

    protected String rel;
    protected String href;

    public Link() {
        _className = "Link";
    }

    public final String getRel() {
        return rel;
    }

    public final void setRel(String _rel) {
        this.rel = _rel;
    }

    public final String getHref() {
        return href;
    }

    public final void setHref(String _href) {
        this.href = _href;
    }
}
