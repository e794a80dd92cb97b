package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A DV folder: name, parent path, content token and repository, and in a listing the page of its
 * files and subfolders with the total number of children (totalCount attribute).
 */
@Root(name = "folder", strict = false)
@Namespace(reference = "http://dv.bridato.com/ns/1.0")
public class Folder {
    @Attribute(name = "totalCount", required = false)
    public long totalCount;

    @Element(name = "name", required = false)
    public String name;

    @Element(name = "parentPath", required = false)
    public String parentPath;

    @Element(name = "contentToken", required = false)
    public String contentToken;

    @Element(name = "repository", required = false)
    public String repository;

    @ElementList(inline = true, entry = "file", required = false)
    public List<File> file;

    @ElementList(inline = true, entry = "folder", required = false)
    public List<Folder> folder;

    @ElementList(inline = true, entry = "link", required = false)
    public List<Link> link;

    @ElementList(inline = true, entry = "clientAttribute", required = false)
    public List<ClientAttribute> clientAttribute;
}
