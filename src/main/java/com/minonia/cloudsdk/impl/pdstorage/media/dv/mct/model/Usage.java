/*
 * Maps a "usage" XML element through Simple XML into totals, allowed amount, a notification
 * threshold and an inline list of link elements, all required by default.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "usage")
public class Usage {
    @Element(name = "total")
    public long total;

    @Element(name = "allowed")
    public long allowed;

    @Element(name = "notificationThreshold")
    public double notificationThreshold;

    @ElementList(inline = true, name = "link")
    public List< Link > link;
}
