package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.minonia.cloudsdk.utils.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * How far the scan of a restore folder is and what it found, in four groups: pictures, videos,
 * music and documents (any other file).
 */
public class MediaRestoreScanState {

    private int scannedCount;
    private int totalCount;
    private final List<DescriptionItem> firstGroup = new ArrayList<DescriptionItem>();
    private final List<DescriptionItem> secondGroup = new ArrayList<DescriptionItem>();
    private final List<DescriptionItem> thirdGroup = new ArrayList<DescriptionItem>();
    private final List<DescriptionItem> fourthGroup = new ArrayList<DescriptionItem>();

    public int getScannedCount() {
        return scannedCount;
    }

    public void setScannedCount(int scannedCount) {
        this.scannedCount = scannedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The pictures found.
     */
    public List<DescriptionItem> getFirstGroup() {
        return firstGroup;
    }

    /**
     * The videos found.
     */
    public List<DescriptionItem> getSecondGroup() {
        return secondGroup;
    }

    /**
     * The music found.
     */
    public List<DescriptionItem> getThirdGroup() {
        return thirdGroup;
    }

    /**
     * The documents and any other file found.
     */
    public List<DescriptionItem> getFourthGroup() {
        return fourthGroup;
    }
}
