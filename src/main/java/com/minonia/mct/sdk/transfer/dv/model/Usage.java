/*
 * Maps a usage XML element's "allowed" and "total" values to byte counts.
 */
package com.minonia.mct.sdk.transfer.dv.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "usage")
public class Usage {

    @Element(name = "allowed")
    public long allowedBytes;

    @Element(name = "total")
    public long totalBytes;
}
