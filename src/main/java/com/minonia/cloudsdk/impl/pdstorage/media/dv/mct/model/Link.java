package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A link of a DV item: its relation and URL (the element text, or the href attribute), and for
 * an alternate content (rel "content.alternate") its width, height, MIME type and size.
 */
@Root(name = "link", strict = false)
public class Link {
    @Attribute(name = "rel", required = false)
    public String rel;

    @Attribute(name = "href", required = false)
    public String href;

    @Attribute(name = "width", required = false)
    public int width;

    @Attribute(name = "height", required = false)
    public int height;

    @Attribute(name = "mimeType", required = false)
    public String mimeType;

    @Attribute(name = "size", required = false)
    public long size;

    @Text(required = false)
    public String value;
}
