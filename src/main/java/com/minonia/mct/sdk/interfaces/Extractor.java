package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.File;

import java.util.List;

/**
 * Collects the local files of one category.
 */
public interface Extractor {

    List<File> extract(ContentProgress progress);
}
