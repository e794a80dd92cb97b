package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A link of a share, {@code <link rel="leave" href="..."/>}.
 */
@Root(strict = false, name = "link")
public class Link {

    @Attribute(name = "rel", required = false)
    public String rel;

    @Attribute(name = "href", required = false)
    public String href;
}
