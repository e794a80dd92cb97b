package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A content stored in DV (the reply of a content upload): its checksum, size and the content
 * token that files then refer to.
 */
@Root(name = "content", strict = false)
@Namespace(reference = "http://dv.bridato.com/ns/1.0")
public class Content {
    @Element(name = "checksum", required = false)
    public String checksum;

    @Element(name = "size", required = false)
    public long size;

    @Element(name = "contentToken", required = false)
    public String contentToken;
}
