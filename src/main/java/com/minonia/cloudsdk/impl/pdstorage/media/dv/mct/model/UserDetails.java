/*
 * Maps user contact details from XML; every element is optional, so absent ones stay null, and
 * link elements are read as an inline list.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class UserDetails {
    @Element(name = "firstName", required = false)
    public String firstName;

    @Element(name = "lastName", required = false)
    public String lastName;

    @Element(name = "email", required = false)
    public String email;

    @Element(name = "phone", required = false)
    public String phone;

    @ElementList(inline = true, name = "link", required = false)
    public List< Link > link;
}
