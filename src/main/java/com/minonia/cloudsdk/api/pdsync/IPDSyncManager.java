package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

import java.util.List;

/**
 * Synchronization manager for one repository. It could synchronize any SyncProfile defined in
 * {@link EPDSyncProfile}.
 *
 * @param <T>
 *            the type of the persistent data element that the manager handles
 * @param <K>
 *            the type of the id linked to the persistent data element
 */
public interface IPDSyncManager<K extends IPDKey, T extends IPDItem<K>,
                                P extends IPDSyncPreferences, S extends PDSyncParameter>
{
    /**
     * Gets the list of available accounts to sync. For instance, a repository manager which
     * synchronizes SMS could decide to obtain a list of sim card.
     *
     * @param accountFilter
     * @param expired
     * @param callback
     * @throws PDSyncManagerException
     */
    public void getAccounts(EPDAccountFilter accountFilter, boolean expired, IPDAccountsCallback callback) throws PDSyncManagerException;

    /**
     * Synchronize the persistent data corresponding to the SyncProfile given in parameter.
     *
     * @param profile
     * @param syncParam Additional parameter for synchronization
     * @param callback
     */
    public void synchronize(EPDSyncProfile profile, S syncParam, IPDSyncManager$IPDSyncCallback<K, T> callback);

    /**
     * Cancel persistent data synchronization.
     *
     */
    public void cancel();

    /**
     * Return if the manager is currently synchronizing.
     *
     */
    public boolean isSynchronizing();

    /**
     * Register an observer to be notified of persistent data synchronization progress.<br>
     *
     * @param observer
     * @throws PDSyncManagerException
     */
    public void registerObserver(IPDSyncManager$IPDSyncCallback<K, T> observer) throws PDSyncManagerException;

    /**
     * Unregister an observer to be notified of persistent data synchronization progress.<br>
     *
     * @param observer
     * @throws PDSyncManagerException
     */
    public void unregisterObserver(IPDSyncManager$IPDSyncCallback<K, T> observer) throws PDSyncManagerException;

    /**
     * Returns the repository manager's synchronisation preference
     *
     * @return preferences
     */
    public P getPreference();

    /**
     * Sets the repository manager's synchronisation preference
     *
     * @param preference
     */
    public void setPreference(P preference);

    /**
     * Gets information (size, number ...) about the media synchronisation.
     *
     * @param callback receives the synchronisation information or the error
     */
    public void getInfo(IPDSyncManager$IPDSyncInfoCallback callback);

    /**
     * Receives the accounts listed by getAccounts, or the error.
     */
    public interface IPDAccountsCallback {

        public void onEnd(List<? extends IPDContainer> accounts);

        public void onError(PDSyncManagerException e);
    }

}
