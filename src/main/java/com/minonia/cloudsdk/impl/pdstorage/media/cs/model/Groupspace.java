package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Read leniently: unknown content is ignored and every attribute and the owner element are
 * optional. Dates stay raw strings. Counts are Integer, so an absent count is null rather than 0.
 */
@NamespaceList({
		@Namespace(reference = "http://dv.bridato.com/ns/1.0")
})
@Root(strict = false, name = "groupsapce")
public class Groupspace {

    @Attribute(required = false)
    public String uid;

    // The owner is a nested element: an attribute cannot carry a User.
    @Element(required = false)
    public User owner;

    @Attribute(required = false)
    public String name;

    @Attribute(required = false)
    public String creationDate;

    @Attribute(required = false)
    public String lastModifiedDate;

    @Attribute(required = false)
    public String inboundLastModifiedDate;

    @Attribute(required = false)
    public String expirationDate;

    @Attribute(required = false)
    public String visibility;

    @Attribute(required = false)
    public Integer totalResourceCount;

    @Attribute(required = false)
    public Integer totalMemberCount;
}
