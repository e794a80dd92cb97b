package com.bridato.syncdrive.android.model.visitor;

import com.minonia.cloudsdk.utils.DescriptionItem;

import java.util.List;

/**
 * Told what a LocalCacheValidator found out about an item (on the UI thread).
 */
public interface LocalCacheValidator$Callback {

    /**
     * The local paths checked; true when the callback handled them and the validator is done.
     */
    boolean onPathsChecked(List<String> paths);

    /**
     * The item has a copy on the device (its local path is set): open it.
     */
    void onItemOpened(DescriptionItem item, Object tag);

    /**
     * The item has no copy on the device: show it from the cloud in the container.
     */
    void onItemAction(int containerId, DescriptionItem item, Object extra);
}
