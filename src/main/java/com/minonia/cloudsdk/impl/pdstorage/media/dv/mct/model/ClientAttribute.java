package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A client attribute of a DV item: set by clients, written as
 * {@code <clientAttribute name="DeviceType">phone</clientAttribute>}.
 */
@Root(name = "clientAttribute", strict = false)
public class ClientAttribute {
    @Attribute(name = "name")
    public String name;

    @Text(required = false)
    public String value;
}
