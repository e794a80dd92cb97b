package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;

/**
 * Manager that lists the content of a container (folder, album, playlist, repository,
 * groupspace) page by page.
 *
 * @param <K> key type of the listed items
 * @param <T> item type of the listed items
 */
public interface IPDBrowsableManager<K extends IPDKey, T extends IPDItem<K>> {

    /**
     * Lists the content of the given container; the first page is reported to the callback as an
     * IPaginatedList, from which the following pages are asked for.
     *
     * @param key the container; null means its root
     * @param order sort order (or media type) of the list, may be null
     * @param pageSize number of items per page
     * @param filter filter (or sort order) of the list, may be null
     * @param callback receives the progress, the list or the error
     * @return the id of the operation
     * @throws PDBrowsableManagerException if the manager cannot list this kind of container
     */
    public String retrieveContentList(K key, String order, int pageSize, String filter,
                                      IPDBrowsableCallback<K, T> callback) throws PDBrowsableManagerException;

    /**
     * Receives the progress and the outcome of retrieveContentList.
     */
    public interface IPDBrowsableCallback<K extends IPDKey, T extends IPDItem<K>> {

        public void onStart(String operationId, K key);

        /**
         * Sent once the size of the result is known.
         */
        public void onProgress(String operationId, K key, int totalNumberOfItems, int numberOfPages, IPage page);

        /**
         * Sent for each item once it is processed.
         */
        public void onProgressItem(String operationId, T item, int index, EPDStatus status);

        public void onEnd(String operationId, K key, IPaginatedList paginatedList);

        public void onError(String operationId, K key, PDBrowsableManagerException exception);
    }
}
