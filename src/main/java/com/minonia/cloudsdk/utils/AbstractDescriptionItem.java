package com.minonia.cloudsdk.utils;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable base of the items listed and cached by the SDK (see DescriptionItem); it keeps
 * the item's creation date and whether the item is selected in a list.
 */
public abstract class AbstractDescriptionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Selection state in a list; not part of the item's data, so it is not serialized.
     */
    private transient boolean mSelected;

    /**
     * When the item was created, as reported by its source; null when unknown.
     */
    protected Date mCreationDate;

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date creationDate) {
        mCreationDate = creationDate;
    }

    /**
     * @return the date of the item's last change, or null when none is known
     */
    public abstract Date getLastModifiedDate();
}
