package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A DV file: name and parent path, size, checksum, content token, its links (file, content and
 * alternate contents) and its system and client attributes.
 */
@Root(name = "file", strict = false)
@Namespace(reference = "http://dv.bridato.com/ns/1.0")
public class File {
    @Element(name = "name", required = false)
    public String name;

    @Element(name = "parentPath", required = false)
    public String parentPath;

    @Element(name = "size", required = false)
    public long size;

    @Element(name = "checksum", required = false)
    public String checksum;

    @Element(name = "contentToken", required = false)
    public String contentToken;

    @ElementList(inline = true, entry = "link", required = false)
    public List<Link> link;

    @ElementList(inline = true, entry = "systemAttribute", required = false)
    public List<SystemAttribute> systemAttribute;

    @ElementList(inline = true, entry = "clientAttribute", required = false)
    public List<ClientAttribute> clientAttribute;
}
