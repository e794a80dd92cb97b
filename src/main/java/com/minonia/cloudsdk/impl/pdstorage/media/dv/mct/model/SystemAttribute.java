package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A system attribute of a DV item, set by the server (Mime-Type, Creation-Date, ...), written as
 * {@code <systemAttribute name="Mime-Type">image/jpeg</systemAttribute>}.
 */
@Root(name = "systemAttribute", strict = false)
public class SystemAttribute {
    @Attribute(name = "name")
    public String name;

    @Text(required = false)
    public String value;
}
