package com.vallevel.api.sync.launcher;

/**
 * Steps a sync reports to its observers.
 */
public enum SyncState {
	/** The sync starts; with an ERROR_CODE it could not start. */
	START_SYNC,
	/** ITEMS_COUNT: number of local changes about to be sent. */
	SENDING_NUMBER_OF_CHANGES,
	/** ITEM_DISPLAY_NAME, ITEM_POSITION, ITEM_CURRENT_SIZE: an item being sent. */
	SENDING_ITEMS,
	/** ITEMS_COUNT: number of server changes about to be applied. */
	RECEIVING_NUMBER_OF_CHANGES,
	/** ITEM_DISPLAY_NAME, ITEM_POSITION, ITEM_CURRENT_SIZE: an item being applied. */
	RECEIVING_ITEMS,
	/** ITEM_SIZE: size of the item being transferred. */
	TOTAL_NUMBER_OF_ITEMS,
	/** ERROR_CODE: the sync is over. */
	END_SYNC,
	/** The sync stopped on a network failure and can be resumed. */
	SUSPENDED,
	/** PENDING_COUNT: local changes not yet sent. */
	GET_PENDING_COUNT
}
