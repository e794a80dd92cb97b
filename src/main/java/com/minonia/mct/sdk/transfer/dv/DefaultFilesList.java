/*
 * Fixed list of eight root-level file paths, each beginning with a slash, filled once at
 * construction.
 */
package com.minonia.mct.sdk.transfer.dv;

import java.util.ArrayList;

/**
 * List of the default file paths of {@link DvRemoteStorageManager}.
 *
 */
class DefaultFilesList extends ArrayList<String> {

    final DvRemoteStorageManager outer;

    /**
     * Lookups use exact string equality, so a path matches only with the same leading slash and
     * case.
     */
    DefaultFilesList(DvRemoteStorageManager outer) {
        this.outer = outer;
        add("/inventory.txt");
        add("/dc.txt");
        add("/contacts.sync.vcf");
        add("/calllogs.sync.json");
        add("/sms.sync.json");
        add("/mms.sync.json");
        add("/mms.sync.attachments.zip");
        add("/settings.txt");
    }

}
