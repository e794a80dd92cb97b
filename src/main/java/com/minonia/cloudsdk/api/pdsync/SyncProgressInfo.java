package com.minonia.cloudsdk.api.pdsync;

import java.util.Map;

/**
 * Progress of one sync step: the item's position in the list and the bytes moved for that item.
 */
public class SyncProgressInfo
{
    private int mListIndex;
    private int mListTotal;
    private long mItemTransferredData;
    private long mItemTotalData;
	/**
	 * Null unless set; neither constructor fills it.
	 */
	private Map<String, Object> mAdditionalInfo;

	/**
     * Get the total data (bytes) to download. It could be changed is data size is unknown at the beginning
     */
    public long getItemTotalData() {
        return mItemTotalData;
    }

    public void setItemTotalData(long itemTotalData) {
        this.mItemTotalData = itemTotalData;
    }

    /**
     * Get the index of the item relative to the list to be synced.
     */
    public int getListIndex() {
        return mListIndex;
    }

    public void setListIndex(int listIndex) {
        this.mListIndex = listIndex;
    }

    /**
     * Get the total number of items to be synced.<br>
     *
     * ListTotal
     */
    public int getListTotal() {
        return mListTotal;
    }

    public void setListTotal(int listTotal) {
        this.mListTotal = listTotal;
    }

    /**
     * Get transferred data (bytes) for the current item. <br>
     *
     * ItemBytesTransferred for the current item
     */
    public long getItemTransferredData() {
        return mItemTransferredData;
    }

    public void setItemTransferredData(long itemTransferredData) {
        this.mItemTransferredData = itemTransferredData;
    }

	/**
	 * Both byte counters start at zero; list index and total stay zero until set.
	 */
	public SyncProgressInfo() {
		this(0,0);
	}

    /**
     * Gets the information about the current restore progress.
     * @param ItemTransferredSize
     * @param ItemTotalSize
     */
    public SyncProgressInfo(long ItemTransferredSize, long ItemTotalSize) {

        this.mItemTransferredData = ItemTransferredSize;
        this.mItemTotalData = ItemTotalSize;
    }

    @Override
	public String toString() {

        // The list index and total are printed as "items transferred". For index 3 of 10 and 512
        // of 2048 bytes, this gives "...: items transferred=3 over total=10, bytes transferred=512
        // over total=2048".
        String infoStr = String.format("%s: items transferred=%d over total=%d, bytes transferred=%d over total=%d", super.toString(),
                mListIndex, mListTotal, mItemTransferredData, mItemTotalData);

        return infoStr;
    }

	/**
	 * Additional information defined by manager.
	 * E.g. these additional informations could be the type of media/content of the current retrieved item.
	 * Key and value are defined at Manager level.
	 * @return map additional information
	 */
	public Map<String, Object> getAdditionalInfo() {
		return mAdditionalInfo;
	}

	public void setAdditionalInfo(Map<String, Object> additionalInfo) {
		this.mAdditionalInfo = additionalInfo;
	}

}
