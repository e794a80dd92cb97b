package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A cloud-share user (owner of a share or groupspace), read from XML by Simple XML or from JSON by
 * Gson through the same public fields.
 */
@Root(strict = false, name = "owner")
public class User {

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
}
