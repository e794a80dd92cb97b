package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The member list of a share, sent and received as JSON {"members": [{uid, permissions, ...}]}.
 */
@Root(strict = false, name = "members")
public class Members {

    @ElementList(name = "member", inline = true, required = false)
    public List<Member> members = new ArrayList<>();
}
