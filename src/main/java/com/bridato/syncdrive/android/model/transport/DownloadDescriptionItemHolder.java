package com.bridato.syncdrive.android.model.transport;

import com.minonia.cloudsdk.utils.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The items of the download batch (or restore) in progress, which the download notification and
 * the status screen count. A batch is active from its start until it ends or is dropped.
 */
@Singleton
public class DownloadDescriptionItemHolder {

    private final List<DescriptionItem> items = new ArrayList<DescriptionItem>();
    private volatile boolean restore;
    private volatile boolean active;

    @Inject
    public DownloadDescriptionItemHolder() {
    }

    /**
     * Starts holding a new batch; restore tells whether it restores the user's backup.
     */
    public final synchronized void setItems(List<DescriptionItem> batch, boolean restore) {
        items.clear();
        if (batch != null) {
            items.addAll(batch);
        }
        this.restore = restore;
        this.active = true;
    }

    /**
     * Adds items to the batch in progress.
     */
    public final synchronized void addItems(List<DescriptionItem> more) {
        items.addAll(more);
        active = true;
    }

    public final synchronized void removeItem(DescriptionItem item) {
        items.remove(item);
    }

    /**
     * A copy of the batch's items.
     */
    public final synchronized List<DescriptionItem> getItems() {
        return new ArrayList<DescriptionItem>(items);
    }

    public final boolean isRestore() {
        return restore;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True while a restore batch is in progress.
     */
    public final boolean isRestoreRunning() {
        return active && restore;
    }
}
