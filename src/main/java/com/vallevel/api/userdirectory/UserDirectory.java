package com.vallevel.api.userdirectory;

/**
 * The user's account on the sync server: what it stores.
 */
public interface UserDirectory {

	void registerObserver(UserDirectoryObserver observer) throws UserDirectoryException;

	void unregisterObserver(UserDirectoryObserver observer) throws UserDirectoryException;

	/**
	 * The items stored on the server; asks the server when refresh is set (the observers are then
	 * told too), else gives the last known values.
	 */
	Storage retrieveStorage(boolean refresh) throws UserDirectoryException;
}
