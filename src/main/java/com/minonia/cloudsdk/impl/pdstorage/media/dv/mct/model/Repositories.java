/*
 * Maps the DV repositories reply, a namespaced root element whose repository children are read
 * into one list.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The user's DV repositories.
 */
@Root(name = "repositories", strict = false)
@Namespace(reference = "http://dv.bridato.com/ns/1.0")
public class Repositories {
    /**
     * Inline, so repository elements sit directly under the root with no wrapper; a reply without
     * any still parses.
     */
    @ElementList(inline = true, entry = "repository", required = false)
    public List<Repository> repository;
}
