package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A DV repository: name, type ("DFN" for a plain repository, "GRP" for a groupspace), quota
 * (maxSize) and usage in bytes, last change, client attributes and, for a groupspace, the share
 * it belongs to. Unset values are left out when the repository is sent.
 */
@Root(name = "repository", strict = false)
@Namespace(reference = "http://dv.bridato.com/ns/1.0")
public class Repository {
    @Element(name = "name", required = false)
    public String name;

    @Element(name = "type", required = false)
    public String type;

    @Element(name = "maxSize", required = false)
    public Long maxSize;

    @Element(name = "totalUsage", required = false)
    public Long totalUsage;

    @Element(name = "lastModified", required = false)
    public String lastModified;

    @ElementList(inline = true, entry = "clientAttribute", required = false)
    public List<ClientAttribute> clientAttribute;

    @Element(name = "shareAssociation", required = false)
    public ShareAssociation shareAssociation;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The quota in bytes, 0 when the server gave none.
     */
    public long getMaxSize() {
        return maxSize != null ? maxSize.longValue() : 0L;
    }

    /**
     * The bytes used, 0 when the server gave none.
     */
    public long getTotalUsage() {
        return totalUsage != null ? totalUsage.longValue() : 0L;
    }

    /**
     * The last change as the server wrote it (yyyy-MM-dd'T'HH:mm:ss.SSS'Z'), or null.
     */
    public String getLastModified() {
        return lastModified;
    }
}
