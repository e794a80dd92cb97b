package com.minonia.cloudsdk.api;

/**
 * This enumeration represent different types of items.
 */
public enum EPDItemType {
	/**
	 * Paired with a content token in IPDKey to identify an item.
	 */
	ALBUM,
    FILE,
    FOLDER,
    REPOSITORY,
    PLAYLIST,
    EVENT,
	GROUPSPACE,
	MEMBER,
}
