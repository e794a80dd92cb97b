package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The share a repository belongs to (a groupspace repository): the share's uid.
 */
@Root(name = "shareAssociation", strict = false)
public class ShareAssociation {
    @Element(name = "uid", required = false)
    public String uid;
}
