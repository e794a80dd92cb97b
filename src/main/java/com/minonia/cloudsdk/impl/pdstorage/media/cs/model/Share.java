/*
 * XML model of a share in the cloud share namespace, read leniently: unknown content is skipped
 * and every element is optional. RenameGroupspaceCloudOperation sends one with only the name set
 * as an update body.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
        @Namespace(reference = "http://cloud.share.bridato.com/ns/1.0")
})
@Root(strict = false, name = "share")
public class Share {

    @Element(name = "uid", required = false)
    public String uid;

    @Element(name = "name", required = false)
    public String name;

    @Element(name = "owner", required = false)
    public User owner;

    // Inline lists match repeated member elements directly under share. They start empty, so a
    // reply with none leaves an empty list rather than null.
    @ElementList(name = "member", inline = true, required = false)
    public List<Member> members = new ArrayList<>();

    @ElementList(name = "link", inline = true, required = false)
    public List<Link> links = new ArrayList<>();

    @Element(name = "permissions", required = false)
    public String permissions;

    // An int, so an absent count reads as 0.
    @Element(name = "totalMemberCount", required = false)
    public int totalMemberCount;

    public Share() {
    }

    public Share(String uuid, String name) {
        this.uid = uuid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
