/*
 * Declares the storage operations of the SDK implementation: quota queries, folder listing, and
 * creation and deletion of folders, albums, playlists, files, repositories and groupspaces. It
 * also covers download, copy, search, playlist editing, and cancel, pause and resume of running
 * operations by path. Mutating methods mostly return concrete items such as PDFolderItem, while
 * their IPDStorageCallback is typed by the key and item interfaces. In this interface only pause
 * produces the IPausedData that resume takes back together with the IPDOperation.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;

import java.util.List;

public interface IPDStorageController {

    /**
     * Returns free space as a plain int, and this signature does not fix the unit.
     */
    int getRepositoryFreeSpace(IAccessInfo accessInfo);

    StorageInfo getStorageInfo(IAccessInfo accessInfo);

    /**
     * Takes no IAccessInfo, unlike getStorageInfo, so it answers without an access context for the
     * caller.
     */
    StorageInfo getCachedStorageInfo();

    /**
     * limit and offset page the listing, and order and filter are free-form strings. The folder is
     * passed as a concrete PDFolderItem, and the result is an int rather than the listed items.
     */
    int getFolder(String repositoryId,
                    PDFolderItem folder,
                    String order,
                    int limit,
                    int offset,
                    String filter,
                    IAccessInfo accessInfo);

    /**
     * Computes an int size for a list of media keys without taking an IAccessInfo.
     */
    int getFilesSize(List<IPDMediaKey> listPDKeySources);

    /**
     * Declares no checked exception, unlike createAlbum and createPlaylist, and returns the new
     * item as a concrete PDFolderItem.
     */
    PDFolderItem createFolder(PDFolderItem pdFolderItem,
                              IPDFolderKey folderMedia,
                              IPDStorageCallback<IPDFolderKey,
                                      IPDFolderItem> callback,
                              IAccessInfo accessInfo) ;

    /**
     * The artist name is passed separately from the album item, and CloudSDKException is declared.
     */
    PDAlbumItem createAlbum(PDAlbumItem pdAlbumItem,
                            final String artistName,
                            IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback,
                            IAccessInfo accessInfo) throws CloudSDKException;

    PDPlaylistItem createPlaylist(PDPlaylistItem pdPlaylistItem,
                                  String repositoryId,
                                  IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback,
                                  IAccessInfo accessInfo) throws CloudSDKException;

    void deleteFolder(PDFolderKey folderKey,
                      IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback,
                      IAccessInfo accessInfo) ;

    /**
     * deletePlaylist and deleteAlbum take no IAccessInfo, unlike deleteFolder and deleteFile, and
     * both declare CloudSDKException.
     */
    void deletePlaylist(PDPlaylistKey pdPlaylistKey,
                        IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback) throws CloudSDKException;

    void deleteAlbum(PDAlbumKey pdAlbumKey,
                     IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback) throws CloudSDKException;

    PDFileItem getFileInfo(PDFileKey fileKey, IAccessInfo accessInfo);

    /**
     * Overload of getFileInfo that also takes a callback typed by IPDFileKey and IPDFileItem.
     */
    PDFileItem getFileInfo(PDFileKey fileKey,
                           IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
                           IAccessInfo accessInfo);

    /**
     * Takes a local downloadPath and two separate callbacks, one for content and one for the
     * stream, and declares PDStorageManagerException.
     */
    PDFileItem downloadFile(String downloadPath,
                            PDFileKey remoteFileInfo,
                            IPDFileStorageManager.IPDStorageContentCallback contentCallback,
                            IPDStorageManager.IPDStreamCallback<IPDFileKey> callback,
                            IAccessInfo accessInfo) throws PDStorageManagerException;

    /**
     * Takes a holderId, the item to create and a local tmpFilePath, and declares
     * PDStorageManagerException.
     */
    PDFileItem createFile(
            String holderId,
            PDFileItem pdFileItem,
            String tmpFilePath,
            IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
            IAccessInfo accessInfo) throws PDStorageManagerException;

    /**
     * All inputs must be non-null except the callback, whose item type is IPDMediaItem over
     * IPDFolderKey.
     */
    PDFolderItem copyFile(@NonNull String holderId, @NonNull IPDFolderKey folderMedia,
                          @NonNull List<IPDMediaKey> pdKeySources,
                          @Nullable IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback,
                          IAccessInfo accessInfo);

    void deleteFile(PDFileKey pdFileKey,
                    IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
                    IAccessInfo accessInfo) ;

    /**
     * Returns an Android Cursor, which the caller should close when done. Failures are declared as
     * PDSearchManagerException, not as the storage exception.
     */
    Cursor search(String path, String query,
                  PDSearchOption options) throws PDSearchManagerException;

    /**
     * Playlist sources are passed as a String array, alongside the playlist key and name.
     */
    void addToPlaylist(PDMediaKey playlistItem,
                       String playlistName,
                       String[] playlistDataSources,
                       IAccessInfo accessInfo) throws CloudSDKException;

    void emptyPlaylist(PDMediaKey playlistName,
                       String playlistDataKey,
                       IAccessInfo accessInfo) throws CloudSDKException;

    /**
     * offset is a boxed Integer and so may be null, while limit is a primitive int.
     * getPlaylistAlbum follows the same rule.
     */
    int getPlaylistMusic(PDPlaylistItem playlist,
                         Integer offset,
                         int limit,
                         String sort) throws CloudSDKException;

    int getPlaylistAlbum(PDAlbumItem album,
                         Integer offset,
                         int limit,
                         String sort) throws CloudSDKException;

    /**
     * cancel and pause identify the running operation by a path string, the same kind of value
     * that resume takes.
     */
    void cancel(String path) throws CloudSDKException;

    BPDManager$BPDOperationThread$IPausedData pause(String operationPath) throws CloudSDKException;

    <K extends IPDKey, T extends IPDItem<K>>
    void resume(String operationPath,
                IPDOperation pdOperation,
                BPDManager$BPDOperationThread$IPausedData pausedData,
                IPDStorageManager.IPDStorageResumeCallback<K, T> callback);

    /* Groupspace APIs*/
    IPDGroupspaceItem createGroupspace(
            PDGroupspaceItem pdGroupspaceItem,
            IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback,
            final IAccessInfo mAccessInfo);

    /**
     * Like createGroupspace above, this method takes the concrete PDGroupspaceItem and returns the
     * interface IPDGroupspaceItem.
     */
    IPDGroupspaceItem changeGroupspaceSize(PDGroupspaceItem pdGroupspaceItem,
                                           IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback,
                                           final IAccessInfo mAccessInfo);

    /**
     * Returns the model type Repository rather than PDRepositoryItem.
     */
    List<Repository> getRepositories(final IAccessInfo mAccessInfo);

    /**
     * Unlike getRepositories, this query declares PDStorageManagerException.
     */
    Repository getRepositoryInfo(final String repositoryId,
                                 final IAccessInfo accessInfo) throws PDStorageManagerException;

    /**
     * Returns nothing, so in this signature the outcome reaches the caller only through the
     * callback.
     */
    void deleteRepository(PDRepositoryKey pdRepositoryKey,
                          IPDStorageManager.IPDStorageCallback<IPDRepositoryKey,
                                  IPDRepositoryItem> callback,
                          IAccessInfo mAccessInfo);

    PDRepositoryItem createRepository(
            PDRepositoryItem pdRepositoryItem,
            IPDStorageManager.IPDStorageCallback<IPDRepositoryKey,
                    IPDRepositoryItem> callback,
            IAccessInfo mAccessInfo);

    /**
     * Has the same void, callback-only shape as deleteRepository, keyed by PDGroupspaceKey.
     */
    void deleteGroupspace(PDGroupspaceKey pdGroupspaceKey,
                          IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey,
                                  IPDGroupspaceItem> callback,
                          IAccessInfo mAccessInfo);

}
