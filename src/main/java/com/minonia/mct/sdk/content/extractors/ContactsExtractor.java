package com.minonia.mct.sdk.content.extractors;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.File;

import java.util.List;

/**
 * Base of the contact exporters. extract writes the contacts of the device into a vCard file;
 * importContacts first brings the SIM contacts into the default account so that the export
 * covers them too.
 */
public abstract class ContactsExtractor {

    /** Writes the contacts file; returns the file written (empty or null when none was). */
    public abstract List<File> extract(ContentProgress progress);

    /** Contacts written by the last extract. */
    public abstract int getTotalCount();

    /** Contacts the last extract left out because they cannot be transferred. */
    public abstract int getSkippedCount();

    /**
     * Imports the SIM contacts into the default account. An exporter with no SIM import has
     * nothing to bring in and reports completion at once.
     */
    public void importContacts(ContentProgress progress) {
        progress.onComplete();
    }

    /** Every contact the last extract looked at: the ones written plus the ones left out. */
    public final int getAllContactsCount() {
        return getTotalCount() + getSkippedCount();
    }
}
