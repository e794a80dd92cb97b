package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A member of a share or groupspace with its permissions, "contributor" (read and write) or
 * "viewer"; read and written as XML by Simple XML and as JSON by Gson through the same fields.
 */
@Root(strict = false, name = "member")
public class Member {

    @Element(name = "uid", required = false)
    public String uid;

    @Element(name = "firstName", required = false)
    public String firstName;

    @Element(name = "lastName", required = false)
    public String lastName;

    @Element(name = "email", required = false)
    public String email;

    @Element(name = "phoneNumber", required = false)
    public String phoneNumber;

    @Element(name = "permissions", required = false)
    public String permissions;

    @Override
    public String toString() {
        return "Member{uid=" + uid + ", permissions=" + permissions + "}";
    }
}
