package com.bridato.lcc.osg.model;

import java.util.Vector;

/**
 * A stored object as the OSG service describes it after an upload or in its metadata:
 * {"checksum", "contentToken", "size", "name", "contentType", "links": [...]}.
 */
public class Content extends OSGObject {

    protected String checksum;
    protected String contentToken;
    protected Long size;
    protected String name;
    protected String contentType;
    protected Vector links = new Vector();

    public Content() {
        _className = "Content";
    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(String _checksum) {
        this.checksum = _checksum;
    }

    public final String getContentToken() {
        return contentToken;
    }

    public final void setContentToken(String _contentToken) {
        this.contentToken = _contentToken;
    }

    public final Long getSize() {
        return size;
    }

    public final void setSize(Long _size) {
        this.size = _size;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String _name) {
        this.name = _name;
    }

    public final String getContentType() {
        return contentType;
    }

    public final void setContentType(String _contentType) {
        this.contentType = _contentType;
    }

    /**
     * The live list of {@link Link}; never null.
     */
    public final Vector getLinks() {
        return links;
    }
}
