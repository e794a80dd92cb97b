/*
 * Keeps an in-memory cache of description containers keyed by uid, limited both by container count
 * and by total item count taken from the device properties. cacheDescriptionContainer adds or
 * replaces a container and keeps a running item total; when a new uid arrives and either limit is
 * reached, it first removes one container chosen by findItemToInvalidate, which picks the entry
 * with the smallest last-access timestamp. Candidates found by one scan are remembered so a later
 * eviction can skip the rescan while their timestamps are unchanged.
 */
package com.minonia.cloudsdk.utils;

import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * RamDescriptionContainerHandler class is to decide the cache eviction policy and handle the cache.
 *
 */
public class RamDescriptionContainerHandler {

    private final Log mLog;

    private static final String LOG_TAG = "RamDescriptionContainerHandler";

    private final Hashtable<Integer, DescriptionContainer<DescriptionItem>> mDescriptionContainerTable;

    private final int mMaxAllowedTotalDescriptionContainerCount;

    private final int mMaxAllowedTotalItemsCount;

    /**
     * Running sum of getRealItemsCount over the cached containers; it is kept in
     * cacheDescriptionContainer and reset to zero by clearAllCache.
     */
    private int mCurrentTotalCount;

    /**
     * Eviction candidates remembered from the last full scan, each paired with the timestamp seen
     * at that time.
     */
    private final AccessParams mSecondOldestAccessParams = new AccessParams();

    private final AccessParams mThirdOldestAccessParams = new AccessParams();

    /**
     * Constructor of this class.
     * 
     */
    public RamDescriptionContainerHandler(Log log, DeviceProperties properties) {
        mLog = log;
        mMaxAllowedTotalDescriptionContainerCount = properties.getMaxDescriptionContainerCount();
        mMaxAllowedTotalItemsCount = properties.getMaxDescriptionItemsCount();
        mDescriptionContainerTable = new Hashtable<Integer, DescriptionContainer<DescriptionItem>>();
    }

    /**
     * This method will provide the cached Description.
     * 
     * @param uid
     * @return DescriptionContainer<DescriptionItem>
     */
    public DescriptionContainer<DescriptionItem> getDescriptionContainer(Integer uid) {
        return mDescriptionContainerTable.get(uid);
    }

    /**
     * This method caches the given Description, evicting an old one when the cache is full.
     * 
     * @param descriptionContainer
     */
    public void cacheDescriptionContainer(DescriptionContainer<DescriptionItem> descriptionContainer) {
        int containerUid = descriptionContainer.getUid();
        // A uid of -1 means the container is not cached and the totals are left unchanged.
        if (containerUid != -1) {
            int currentTabledContainerItemCount = 0;
            int deduceCount = 0;
            if (!mDescriptionContainerTable.containsKey(containerUid)) {// new
                // container.
                if (mDescriptionContainerTable.size() >= mMaxAllowedTotalDescriptionContainerCount
                        || mCurrentTotalCount >= mMaxAllowedTotalItemsCount) {
                    // Eviction happens only for a new uid, and at most one container is removed
                    // per call, so the item total can still be above its limit after the put.
                    Integer uidToInvalidate = findItemToInvalidate();
                    DescriptionContainer<DescriptionItem> invalidatedItem = mDescriptionContainerTable
                            .remove(uidToInvalidate);

                    deduceCount = (invalidatedItem != null) ? invalidatedItem.getRealItemsCount() : 0;
                }
            } else {// existing container updated. Item count might be changed.
                DescriptionContainer<DescriptionItem> tmpCurrentExistedContainer = mDescriptionContainerTable.get(containerUid);
                // Replacing a container subtracts the old item count, so the total follows the
                // size change rather than counting the uid twice.
                currentTabledContainerItemCount = (tmpCurrentExistedContainer != null) ? tmpCurrentExistedContainer
                        .getRealItemsCount() : 0;
            }
            int newModifiedContainerItemCount = descriptionContainer.getRealItemsCount();
            // Example: total 50, existing uid 7 holding 10 items replaced by 15 gives 50 + 15 - 0
            // - 10 = 55; a new uid with 5 items that evicts an 8-item container gives 50 + 5 - 8 -
            // 0 = 47.
            mCurrentTotalCount = mCurrentTotalCount + newModifiedContainerItemCount - deduceCount - currentTabledContainerItemCount;
            mDescriptionContainerTable.put(containerUid, descriptionContainer);
        }
    }

    /**
     * Clear the selection flag of all the cached items
     *
     */
    public void clearAllSelectionFlags() {
        if (mDescriptionContainerTable.size() > 0) {
            Enumeration<Integer> keys = mDescriptionContainerTable.keys();
            while (keys.hasMoreElements()) {
                Integer itemKey = keys.nextElement();
                DescriptionContainer<DescriptionItem> dc = mDescriptionContainerTable.get(itemKey);
                // Containers without a result list are skipped.
                if (dc.getResultList() != null) {
                    for (DescriptionItem item : dc.getResultList()) {
                        item.setSelected(false);
                    }
                }
            }
        }
    }

    public void clearAllCache() {
        mDescriptionContainerTable.clear();
        mCurrentTotalCount = 0;
    }

    // Should get called only when the table is full
    // find out the least recently used item key
    // at best case finds it in the second iteration of cycle
    @SuppressWarnings("rawtypes")
    synchronized private Integer findItemToInvalidate() {
        Map.Entry oldest = null;

        // found from the former search cycle
        if (mSecondOldestAccessParams.mKey != null) {
            DescriptionContainer<DescriptionItem> container = mDescriptionContainerTable.get(mSecondOldestAccessParams.mKey);
            // The remembered key is used only if its container is still cached and was not
            // accessed since the scan, i.e. its timestamp matches; the third candidate then moves
            // up to second.
            if (container != null && container.getLastAccessTimeStamp() == mSecondOldestAccessParams.mTimestamp) {
                Integer currentKey = mSecondOldestAccessParams.mKey;

                mSecondOldestAccessParams.mKey = mThirdOldestAccessParams.mKey;
                mSecondOldestAccessParams.mTimestamp = mThirdOldestAccessParams.mTimestamp;

                return currentKey;
            }
        }

        Map.Entry tmpEntry = null;
        Map.Entry secondOldest = null;

        // The first entry seeds all three references; after that, each time a smaller timestamp
        // appears, the previous minimum shifts to secondOldest and the one before it to tmpEntry.
        // The scan relies on the table being non-empty.
        for (Map.Entry<Integer, DescriptionContainer<DescriptionItem>> entry : mDescriptionContainerTable.entrySet()) {
            if (oldest == null) {
                oldest = entry;
                secondOldest = entry;
                tmpEntry = entry;
            } else {
                if (entry.getValue().getLastAccessTimeStamp() < ((DescriptionContainer<?>) oldest
                        .getValue()).getLastAccessTimeStamp()) {
                    tmpEntry = secondOldest;
                    secondOldest = oldest;
                    oldest = entry;
                }
            }
        }

        // we have now oldest access date
        // save the second and third old
        mThirdOldestAccessParams.mKey = (Integer) tmpEntry.getKey();
        mThirdOldestAccessParams.mTimestamp = ((DescriptionContainer<?>) tmpEntry.getValue()).getLastAccessTimeStamp();

        // These remembered keys let the next eviction avoid another full scan.
        mSecondOldestAccessParams.mKey = (Integer) secondOldest.getKey();
        mSecondOldestAccessParams.mTimestamp = ((DescriptionContainer<?>) secondOldest.getValue()).getLastAccessTimeStamp();

        return (Integer) oldest.getKey();
    }

    /**
     * AccessParams class is for keep cached descriptionContainer
     *
     */
    class AccessParams {
        public Integer mKey;

        public long mTimestamp;
    }
}
