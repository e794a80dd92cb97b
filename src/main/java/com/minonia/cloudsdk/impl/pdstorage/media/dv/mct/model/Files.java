package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A list of DV files, as returned by a file creation.
 */
@Root(name = "files", strict = false)
@Namespace(reference = "http://dv.bridato.com/ns/1.0")
public class Files {
    @ElementList(inline = true, entry = "file", required = false)
    public List<File> file;
}
