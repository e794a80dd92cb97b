package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.utils.AbstractDescriptionItem;

import java.util.Date;

/**
 * The row a share list shows where its cursor has no data (no shares yet, or the list could not
 * be read); visitors draw it as an empty-state cell.
 */
public class NullCursorDescriptionItem extends AbstractDescriptionItem {

    private static final long serialVersionUID = 1L;

    /** An empty row has no modification date. */
    @Override
    public Date getLastModifiedDate() {
        return null;
    }
}
