package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.UsageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A storage the transfer reads from or writes to: the peer phone ("p2p") or the cloud ("cloud").
 * Mct keeps one per type, keyed by {@link #getType()}.
 */
public interface RemoteStorageManager {

    /**
     * Prefix of the local files that a cloud backup stores in the cloud root: the upload drops it
     * and puts the file under "/" (CreateSingleFileOperation), and TransferCache maps such a local
     * path back to "/name".
     */
    String MCT_BACKUP_MARKER = "9c892fbd-8cac-4476-adfa-11799eac6ba9";

    /** Name of the contacts vCard file in the cache directory; "/contacts.sync.vcf" in the cloud. */
    String CONTACTS_FILE_NAME = MCT_BACKUP_MARKER + "contacts.sync.vcf";

    /** Name of the zip holding the MMS attachments; "/mms.sync.attachments.zip" in the cloud. */
    String MMS_ATTACHMENTS_FILE_NAME = MCT_BACKUP_MARKER + "mms.sync.attachments.zip";

    /** Name of the data collection file uploaded with a cloud backup ("/dc.txt"). */
    String DATA_COLLECTION_FILE = MCT_BACKUP_MARKER + "dc.txt";

    /** Name of the inventory of transferred items uploaded with a cloud backup ("/inventory.txt"). */
    String TRANSFERRED_ITEMS_FILE = MCT_BACKUP_MARKER + "inventory.txt";

    /** Name of the settings file uploaded with a cloud backup ("/settings.txt"). */
    String SETTINGS_FILE = MCT_BACKUP_MARKER + "settings.txt";

    /** Item paths of the standard categories of a peer that lists them by category. */
    String CATEGORY_SMS = "sms";
    String CATEGORY_MMS = "mms";
    String CATEGORY_CALL_LOGS = "call";
    String CATEGORY_MMS_ATTACHMENTS = "attachments";

    /**
     * @return the key of this storage, "p2p" or "cloud"
     */
    String getType();

    /**
     * Rebuilds a storage object from the JSON of {@link StorageObject#getJson()}; null when the
     * JSON is of another storage's type.
     */
    StorageObject createStorageObject(JSONObject json) throws JSONException;

    /**
     * Lists the files and subfolders of the given folder.
     */
    Folder listFolder(Folder folder) throws RemoteStorageManagerException;

    /**
     * Brings the remote file to the local storage and returns the local copy.
     */
    File download(File file, TransferCallback callback) throws RemoteStorageManagerException;

    /**
     * Sends the local file to the storage and returns the remote file.
     */
    File upload(File file, TransferCallback callback) throws RemoteStorageManagerException;

    /**
     * Stops the transfer in progress, if any.
     */
    void cancel();

    /**
     * @return the space used and allowed on the storage
     */
    UsageInfo getUsageInfo() throws RemoteStorageManagerException;

    /**
     * Progress and outcome of one download or upload.
     */
    interface TransferCallback {
        void onProgress(ProgressInfo progressInfo);

        void onError(RemoteStorageManagerException exception);

        void onComplete();
    }

    /**
     * Failure of a storage operation.
     */
    class RemoteStorageManagerException extends Exception {
        private static final long serialVersionUID = 1L;

        public RemoteStorageManagerException(String message) {
            super(message);
        }

        public RemoteStorageManagerException(Throwable cause) {
            super(cause);
        }
    }
}
