package com.vallevel.api.sync.launcher;

/**
 * Details of a sync step.
 */
public enum SyncStateKey {
	/** SyncRetCode. */
	ERROR_CODE,
	/** Long. */
	ITEMS_COUNT,
	/** String. */
	ITEM_DISPLAY_NAME,
	/** Long: bytes of the item transferred so far. */
	ITEM_CURRENT_SIZE,
	/** Long: 1-based position of the item. */
	ITEM_POSITION,
	/** Long: bytes of the item. */
	ITEM_SIZE,
	/** Long. */
	PENDING_COUNT
}
