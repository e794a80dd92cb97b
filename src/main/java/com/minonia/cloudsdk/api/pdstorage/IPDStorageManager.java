package com.minonia.cloudsdk.api.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 
 * Manager for Personal Data Operations. 
 * <p>
 * The Manager provides storage operations: upload, download, replace and expunge of items.
 * </p>
 * 
 *
 * @param <Key> KeyType used to retrieve item 
 * @param <Item> ItemType
 * @param <ParentKey> KeyType of the parent entry
 * @param <Preferences> defines the parameters owned by the manager
 */
public interface IPDStorageManager<Key extends IPDKey, Item extends IPDItem<Key>, ParentKey extends IPDKey, Preferences extends IPDStoragePreferences> {
        

    /**
     * Uploads the given entry.
     *
     * @param item the entry to upload
     * @param parentKey the key of the parent entry
     * @param callback a callback to be used to monitor the operation's progress and outcomes.
     * @return the id of the enqueued operation
     * @throws PDStorageManagerException if any error occurred
     */
    public String create(Item item, ParentKey parentKey, IPDStorageCallback<Key, Item> callback) throws PDStorageManagerException;

    /**
     * Replaces the given entry.
     *
     * @param item the entry to replace
     * @param callback a callback to be used to monitor the operation's progress and outcomes.
     * @return the id of the enqueued operation
     * @throws PDStorageManagerException if any error occurred
     */
    public String replace(Item item, IPDStorageCallback<Key, Item> callback) throws PDStorageManagerException;

    /**
     * Downloads a given entry content.
     *
     * @param key the key of the entry whose content has to be downloaded
     * @param callback a callback to be used to monitor the operation's progress and outcomes. Should not be <tt>null</tt>.
     * @return the ID of the associated operation
     *
     */
    public String retrieve(Key key, IPDStorageCallback<Key, Item> callback) throws PDStorageManagerException;
    
    /**
     * Takes the same callback type as create, replace and retrieve. Unregister with the same
     * instance that was registered.
     */
    public void registerObserver(IPDStorageCallback<Key, Item> observer);
    public void unregisterObserver(IPDStorageCallback<Key, Item> observer);
    /**
     * Resume observers use the resume callback type, whose methods also receive the IPDOperation
     * being resumed and, on end, the associated File.
     */
    public void registerResumeObserver(IPDStorageResumeCallback<Key, Item> observer);
    public void unregisterResumeObserver(IPDStorageResumeCallback<Key, Item> resumeCallback);

    
    /**
     *
     * @param key the key of the entry to expunge
     * @param callback a callback to be used to monitor the operation's progress and outcomes.
     * @return the associated operation Id for further tracking
     */
    public String expunge(Key key, IPDStorageCallback<Key, Item> callback);
    
    /**
     * Results come only through the callback, never as a return value: either onEnd with a
     * StorageInfo or onError with a PDStorageManagerException.
     */
    public void getInfo(IPDStorageInfoCallback callback) throws PDStorageManagerException;


    /**
     * Preferences is the manager-owned parameter type, bound to IPDStoragePreferences by the
     * interface declaration.
     */
    public void setPreference(Preferences preference);

    public Preferences getPreference();
    
    /**
     * Pauses the given operation
     *
     * @param operationId the id of the operation
     * @throws PDStorageManagerException if any error occurred
     */
    public void pause(String operationId) throws PDStorageManagerException;

    /**
     * Cancels given operation
     *
     * @param operationId the id of the operation
     */
    public void cancel(String operationId);

    /**
     * Resumes the given operation. In case of successful resume, the given callback will be used to monitor the operation's
     * progress and outcomes.
     *
     * @param operationId the id of the operation
     * @param resumeCallback a callback to be used to monitor the operation's progress and outcomes.
     * @return the id of the resumed operation
     * @throws PDStorageManagerException if any error occurred
     */
    public String resume(String operationId, IPDStorageResumeCallback<Key, Item> resumeCallback) throws PDStorageManagerException;

    /**
     * Get pending operations. Pending operations are operations currently running (upload, dowload) or paused upload.
     * 
     * @return list of operations currently within manager
     */
    public List<IPDOperation> getPendingOperations();

    /**
     * Pauses all operations
     */
    public void pauseOperations() throws PDStorageManagerException;

    /**
     * Resumes all paused operations. In case of successful resume, the given callback will be used by all operations to monitor its
     * progress and outcomes.
     *
     * @param resumeCallback a callback to be used to monitor the operations progress and outcomes.
     * @throws PDStorageManagerException if any error occurred
     */
    public void resumeOperations(IPDStorageResumeCallback<Key, Item> resumeCallback) throws PDStorageManagerException;

    /**
     * Cancels all operations
     */
    public void cancelOperations() throws PDStorageManagerException;


    /**
     * Defines callback used for entry retrieval operations
     *
     */
    public interface IPDStorageCallback<Key extends IPDKey, Item extends IPDItem<Key>> {
        
        /**
         * Sent when operation started.
         *
         * @param operationId the id of the operation
         * @param key the key of the entry on which the operation is performed
         */
        public void onStart(String operationId, Key key);

        /**
         * Sent when operation progress.
         *
         * @param operationId the id of the operation
         * @param key the key of the entry on which the operation is performed
         * @param progressInfo the current progress info
         */
        public void onProgress(String operationId, Key key, StorageProgressInfo progressInfo);

        /**
         * Sent when operation ends
         *
         * @param operationId the id of the operation
         * @param item the entry on which the operation is performed
         */
        public void onEnd(String operationId, Item item);

        /**
         * Sent when operation encounter an error
         *
         * @param operationId the id of the operation
         * @param key the key of the entry on which the operation is performed
         * @param e the error, check error type
         */
        public void onError(String operationId, Key key, PDStorageManagerException e);

    }

    /**
     * Callback for getInfo. Unlike the other callbacks it carries no operation id, because getInfo
     * returns no id to track.
     */
    public interface IPDStorageInfoCallback {


        /**
         * callback to be called if the operation is successfully finished. 
         * 
         * @param storageInfo info received from service
         */
        void onEnd(StorageInfo storageInfo);
        
        
        /**
         * callback to be called in case of error
         * 
         * @param exception object to provide the type of error
         */
        void onError(PDStorageManagerException exception);


    }

    /**
     * Defines callback used for entry retrieval and push operations that take longer than normal
     */
    public interface IPDStorageResumeCallback<Key extends IPDKey, Item extends IPDItem<Key>> {
        /**
         * Sent when operation started
         *
         * @param operationId the id of the operation
         * @param operation operation that is resumed
         * @param key the key on which the operation is performed
         */
        void onStart(String operationId, IPDOperation operation, Key key);
        /**
         * Sent when operation progresses.
         *
         * @param operationId the id of the operation
         * @param operation operation that is resumed
         * @param key the key on which the operation is performed
         * @param progressInfo the current progress info
         */
        void onProgress(String operationId, IPDOperation operation, Key key, StorageProgressInfo progressInfo);

        /**
         * Sent when operation ends
         *
         * @param operationId the id of the operation
         * @param operation operation that is resumed
         * @param item the entry on which the operation is performed
         * @param file the file associated with the operation
         */
        void onEnd(String operationId, IPDOperation operation, Item item, File file);

        /**
         * Sent when operation encounters an error
         *
         * @param operationId the id of the operation
         * @param operation operation that is resumed
         * @param key the key on which the operation is performed
         * @param e the error, check error type
         */
        void onError(String operationId, IPDOperation operation, Key key, PDStorageManagerException e);
    }


    /**
     * Defines callback used for streamed downloads: the content is handed over as a stream as soon
     * as it starts to arrive.
     */
    public interface IPDStreamCallback<Key extends IPDKey> {

        /**
         * Sent when the content starts to arrive.
         *
         * @param operationId the id of the operation
         * @param key the key of the entry whose content is streamed
         * @param inputStream the content
         */
        void onStart(String operationId, Key key, InputStream inputStream);

        /**
         * Sent when operation encounters an error
         *
         * @param operationId the id of the operation
         * @param key the key of the entry whose content is streamed
         * @param e the error, check error type
         */
        void onError(String operationId, Key key, PDStorageManagerException e);
    }

}
