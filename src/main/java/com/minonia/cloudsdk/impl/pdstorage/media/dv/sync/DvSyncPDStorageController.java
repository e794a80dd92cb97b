/*
 * Implements IPDStorageController as a layer over the controller that PDStorageControllerFactory
 * supplies. Most calls are passed to that controller unchanged. Search, folder listing, repository
 * free space and file sizes are always answered from the local VaultCache. The two-argument
 * getFileInfo and downloadFile use the cache only while sync is enabled. Mutating calls forward
 * first and then go through onOperationDone or requestSync, which marks local data dirty for the
 * VaultSyncManager and stores a change timestamp. The configuration, cache, sync manager and
 * preferences come from the shared object in the constructor, and getSyncEnabled is read again on
 * every call that checks it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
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
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlternateContent;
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
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;
import com.minonia.cloudsdk.utils.TypeRecognized;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DvSyncPDStorageController implements IPDStorageController {
    private static final String TAG = "DvSyncPDStorageController";
    protected static final boolean LOCAL_DEBUG = false;
    /**
     * Kept only so each delegated call can ask PDStorageControllerFactory for its controller.
     */
    private final Context mContext;
    protected CloudSDKConfigurationManager mCloudSDKConfigurationManager;
    /**
     * Read once in the constructor and then queried on every call for the sync flag, the default
     * repository name and the parts of remote and thumbnail URLs.
     */
    protected ApiConfigManager mApiConfigManager;
    private static final int GET_FOLDERS_PAGE_SIZE = 20;
    private final Log mLog;
    private final PreferencesEndPoint mPreferencesEndPoint;

    private final DvPDStorageController mDvPDStorageControllerEx;
    private final VaultContract mVaultContract;
    /**
     * Local store that answers search, getFolder, free-space and file-size queries, and the
     * sync-enabled branches of getFileInfo and downloadFile. getRepositoryInfo writes repositories
     * into it.
     */
    private final VaultCache mVaultCache;
    /**
     * Only touched by requestSync, which marks local data dirty while sync is enabled.
     */
    private final VaultSyncManager mVaultSyncManager;

    public String getTag() {
        return TAG;
    }

    /**
     * The cast of the configuration manager to CloudSDKConfigurationManager requires CloudSDK to
     * hold that implementation; any other type fails here with a ClassCastException before any
     * field that depends on it is set.
     */
    public DvSyncPDStorageController(Context context) {

        ICloudSDKShareObject sharedObject = CloudSDKShareObjectImpl.getInstance();
        mContext = context;
        mLog = sharedObject.getLog();
        final CloudSDK cloudSdk = CloudSDK.getInstance();
        mCloudSDKConfigurationManager = (CloudSDKConfigurationManager) cloudSdk.getConfigurationManager();
        mApiConfigManager = mCloudSDKConfigurationManager.getApiConfigManager();
        mPreferencesEndPoint = sharedObject.getPreferencesEndPoint();
        mVaultContract = sharedObject.getVaultContract();
        mVaultCache = sharedObject.getVaultCache();
        mVaultSyncManager = sharedObject.getVaultSyncManager();

        mDvPDStorageControllerEx = new DvPDStorageController(context);
    }

    /**
     * The controller is looked up again on every call rather than stored, so each forwarded
     * operation gets whatever instance the factory returns at that moment.
     */
    private IPDStorageController getStorageController() {
        return PDStorageControllerFactory.getInstanceController(mContext);
    }

    @Override public PDRepositoryItem createRepository(final PDRepositoryItem pdRepositoryItem,
            final IPDStorageManager.IPDStorageCallback<IPDRepositoryKey,
                    IPDRepositoryItem> fileStorageCallback, final IAccessInfo accessInfo) {
        return getStorageController().createRepository(pdRepositoryItem,fileStorageCallback, accessInfo);
    }

    @Override public void deleteRepository(final PDRepositoryKey pdRepositoryKey,
            final IPDStorageManager.IPDStorageCallback<IPDRepositoryKey,
                    IPDRepositoryItem> fileStorageCallback, final IAccessInfo accessInfo) {
        getStorageController().deleteRepository(pdRepositoryKey,fileStorageCallback, accessInfo);
        // Sync is requested whenever the key is non-null, whatever the delegate did with the
        // deletion, because onOperationDone checks only for null.
        onOperationDone(pdRepositoryKey);
    }

    @Override public IPDGroupspaceItem createGroupspace(final PDGroupspaceItem pdGroupspaceItem,
            final IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey,
                    IPDGroupspaceItem> fileStorageCallback, final IAccessInfo accessInfo) {
        return getStorageController().createGroupspace(pdGroupspaceItem,fileStorageCallback, accessInfo);
    }

    @Override public IPDGroupspaceItem changeGroupspaceSize(final PDGroupspaceItem pdGroupspaceItem,
            final IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey,
                    IPDGroupspaceItem> fileStorageCallback, final IAccessInfo accessInfo) {
        return getStorageController().changeGroupspaceSize(pdGroupspaceItem,fileStorageCallback, accessInfo);
    }

    @Override public void deleteGroupspace(final PDGroupspaceKey pdGroupspaceKey,
            final IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem>
                    fileStorageCallback, final IAccessInfo accessInfo) {
        getStorageController().deleteGroupspace(pdGroupspaceKey,fileStorageCallback, accessInfo);
        onOperationDone(pdGroupspaceKey);
    }

    @Override
    public PDAlbumItem createAlbum(final PDAlbumItem album, final String name,
            final IPDStorageManager.IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback,
            final IAccessInfo accessInfo) throws CloudSDKException {
        final PDAlbumItem createAlbumResult
                = getStorageController().createAlbum(album, name,callback, accessInfo);
        // A null result means nothing was created, and onOperationDone then skips the sync
        // request.
        onOperationDone(createAlbumResult);
        return createAlbumResult;
    }

    @Override
    public int getPlaylistAlbum(final PDAlbumItem album, final Integer limit, final int position,
            final String type) throws CloudSDKException {
        return getStorageController().getPlaylistAlbum(album, limit, position, type);
    }

    @Override
    public int getPlaylistMusic(final PDPlaylistItem album, final Integer limit,
            final int position, final String type) throws CloudSDKException {
        return getStorageController().getPlaylistMusic(album, limit, position, type);
    }

    @Override
    public void deleteAlbum(final PDAlbumKey album,
            final IPDStorageManager.IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback)
            throws CloudSDKException {
        getStorageController().deleteAlbum(album, callback);
        // Unlike the create methods, this path requests a sync without checking any result,
        // because the delegate returns nothing.
        requestSync();
    }

    @Override
    public PDPlaylistItem createPlaylist(final PDPlaylistItem playlistItem, final String name,
            final IPDStorageManager.IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback,
            final IAccessInfo accessInfo) throws CloudSDKException {
        final PDPlaylistItem newPlaylistItem
                = getStorageController().createPlaylist(playlistItem, name,callback, accessInfo);
        onOperationDone(newPlaylistItem);
        return newPlaylistItem;
    }

    @Override
    public void deletePlaylist(final PDPlaylistKey playlistKey,
            final IPDStorageManager.IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback)
            throws CloudSDKException {
        getStorageController().deletePlaylist(playlistKey,callback);
        // As with deleteAlbum, the sync request and the timestamp update always follow a delegate
        // call that returned normally.
        requestSync();
    }

    @Override
    public void emptyPlaylist(final PDMediaKey mediaKey, final String path,
            final IAccessInfo accessInfo) throws CloudSDKException {
        // Emptying a playlist or adding tracks does not request a sync here; only creation and
        // deletion of playlists do.
        getStorageController().emptyPlaylist(mediaKey, path, accessInfo);
    }

    @Override
    public void addToPlaylist(final PDMediaKey mediaKey, final String path,
            final String[] trackList, final IAccessInfo accessInfo) throws CloudSDKException {
        getStorageController().addToPlaylist(mediaKey, path, trackList, accessInfo);
    }

    @Override public PDFolderItem createFolder(final PDFolderItem folder, final IPDFolderKey pdParentFolderKey,
            final IPDStorageManager.IPDStorageCallback<IPDFolderKey, IPDFolderItem> fileStorageCallback, final IAccessInfo
            accessInfo) {
        final PDFolderItem createFolderResult
                = getStorageController().createFolder(folder,pdParentFolderKey,fileStorageCallback, accessInfo);
        // Sync is requested only for a non-null result; for example, a failed creation that
        // returns null leaves the dirty flag and the timestamp untouched.
        onOperationDone(createFolderResult);
        return createFolderResult;
    }

    @Override public void deleteFolder(final PDFolderKey pdFolderKey,
            final IPDStorageManager.IPDStorageCallback<IPDFolderKey,
                    IPDFolderItem> fileStorageCallback, final IAccessInfo accessInfo) {
        getStorageController().deleteFolder(pdFolderKey,fileStorageCallback, accessInfo);
        onOperationDone(pdFolderKey);
    }

    /**
     * Answers only from the cache and never forwards. The result is null when sync is disabled,
     * when the key has an empty id, or when no cached file exists at the key's path.
     */
    @Override public PDFileItem getFileInfo(final PDFileKey pdFileKey,
            final IAccessInfo
                    accessInfo) {

        if (mApiConfigManager.getSyncEnabled() && !TextUtils.isEmpty(pdFileKey.getId())) {
            // The id only gates this branch; the lookup itself uses just the key's path, unlike
            // downloadFile, which passes both id and path.
            FileNode file = mVaultCache.getFile(new Path(pdFileKey.getPath()));
            if (file != null) {
                // The returned item carries only the key plus the content token, MIME type, name
                // and size from the cached node; nothing else is filled.
                PDFileItem pdFileItem = new PDFileItem(pdFileKey);
                pdFileItem.setContentToken(file.getContentToken());
                pdFileItem.setMimeType(file.getMimeType());
                pdFileItem.setName(file.getName());
                pdFileItem.setSize(file.getSize());
                return pdFileItem;
            }
        }
        return null;
    }

    @Override
    public Repository getRepositoryInfo(final String type,
            final IAccessInfo accessInfo) throws PDStorageManagerException {
        final Repository queryRepositoryResult
                = getStorageController().getRepositoryInfo(type, accessInfo);
        // The repository is written to the cache only when sync is on, so later cache-based
        // lookups stay limited to synced data.
        if (queryRepositoryResult != null && mApiConfigManager.getSyncEnabled()) {
            mVaultCache.saveRepository(queryRepositoryResult);
        }
        return queryRepositoryResult;
    }

    @Override
    public List<Repository> getRepositories(final IAccessInfo accessInfo) {
        return getStorageController().getRepositories(accessInfo);
    }

    /**
     * Searches only the local cache, with the search text as the query, an optional sort order,
     * and repository and limit taken from option.
     */
    @Override
    public Cursor search(final String mSearchString, final String mSortingOrder,
            final PDSearchOption option) throws PDSearchManagerException {
        // An empty or null search string is rejected before any query object is built.
        if (TextUtils.isEmpty(mSearchString)) {
            throw new PDSearchManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        List<ItemRepositoryQuery> repositories = null;
        if (option != null) {
            // A null option leaves repositories null, which is passed on to the cache as is.
            repositories = repositoryKeyToItemRepository(option.getRepositories());
        }
        FolderDetailQueryParameters filter = new FolderDetailQueryParameters();
        filter.setSearchQuery(new SearchQueryItem(mSearchString));
        SortInfoDto sortInfo = null;
        // For example, "desc" yields a SortInfoDto with sort type "desc" and a null field; an
        // empty order sets no sort at all.
        if (!TextUtils.isEmpty(mSortingOrder)) {
            sortInfo = new SortInfoDto();
            sortInfo.setSortType(mSortingOrder);
            sortInfo.setField(null);
            filter.setSort(sortInfo);
        }
        // Without an option nothing limits the result (a count of 0 would ask for no rows).
        filter.setCount(option != null ? option.getLimit() : null);
        // Paging is not used: the whole result is requested in one go, bounded only by the count
        // above.
        filter.setPage(null);

        return mVaultCache.fullSearch(repositories,filter);
    }

    /**
     * Returns null for a null or empty input list. Keys whose name is null or empty are skipped,
     * so names ["photos", "", null] give a list with one query for "photos", and a list of only
     * nameless keys gives an empty, non-null list.
     */
    private List<ItemRepositoryQuery> repositoryKeyToItemRepository(List<IPDRepositoryKey>
                                                                            repositories) {
        List<ItemRepositoryQuery> repositoryList = null;
        if(repositories != null && !repositories.isEmpty()){
            repositoryList = new ArrayList<>();
            for (IPDRepositoryKey repositoryKey:repositories){
                ItemRepositoryQuery itemRepository = new ItemRepositoryQuery();
                if(repositoryKey.getName() != null && !repositoryKey.getName().isEmpty()){
                    itemRepository.setName(repositoryKey.getName());
                    repositoryList.add(itemRepository);
                }
            }
        }
        return repositoryList;
    }

    @Override public PDFileItem getFileInfo(final PDFileKey pdFileKey,
            final IPDStorageManager.IPDStorageCallback<IPDFileKey,
                    IPDFileItem> fileStorageCallback, final IAccessInfo accessInfo) {
        return getStorageController().getFileInfo(pdFileKey,fileStorageCallback, accessInfo);
    }

    @Override public StorageInfo getStorageInfo(final IAccessInfo accessInfo) {
        return getStorageController().getStorageInfo(accessInfo);
    }

    @Override
    public StorageInfo getCachedStorageInfo() {
        return getStorageController().getCachedStorageInfo();
    }

    @Override public void deleteFile(final PDFileKey pdFileKey,
            final IPDStorageManager.IPDStorageCallback<IPDFileKey,
                    IPDFileItem> fileStorageCallback, final IAccessInfo accessInfo) {
        getStorageController().deleteFile(pdFileKey,fileStorageCallback, accessInfo);
        onOperationDone(pdFileKey);
        getStorageInfo(accessInfo);
    }

    @Override public PDFileItem createFile(final String filePath, final PDFileItem folder, final String name,
            final IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem>
                    fileStorageCallback, final IAccessInfo accessInfo)
            throws PDStorageManagerException {
        final PDFileItem createFileResult
                = getStorageController().createFile(filePath, folder, name, fileStorageCallback,
                                            accessInfo);
        onOperationDone(createFileResult);
        if (createFileResult != null) {
            getStorageInfo(accessInfo);
        }
        return createFileResult;
    }

    @Override public PDFolderItem copyFile(@NonNull final String filename, @NonNull final IPDFolderKey
            destinationFolderKey,
            @NonNull final List<IPDMediaKey> srcFileKeys,
            @Nullable final IPDStorageManager.IPDStorageCallback<IPDFolderKey,
                    IPDMediaItem<IPDFolderKey>> callback,
            final IAccessInfo accessInfo) {
        final PDFolderItem copyFileResult
                = getStorageController().copyFile(filename, destinationFolderKey, srcFileKeys,callback,
                                                  accessInfo);
        onOperationDone(copyFileResult);
        if (copyFileResult != null) {
            getStorageInfo(accessInfo);
        }
        return copyFileResult;
    }

    @Override public void cancel(final String s) throws CloudSDKException {
        getStorageController().cancel(s);

    }

    @Override
    public BPDManager$BPDOperationThread$IPausedData pause(final String s) throws CloudSDKException {
          return   getStorageController().pause(s);
    }

    @Override
    public <K extends IPDKey, T extends IPDItem<K>> void resume(final String s,
            final IPDOperation ipdOperation,
            final BPDManager$BPDOperationThread$IPausedData pausedData,
            final IPDStorageManager.IPDStorageResumeCallback<K, T> ipdStorageResumeCallback) {
        getStorageController().resume(s, ipdOperation, pausedData, ipdStorageResumeCallback);

    }

    private void uploadFile(final String from, PDFileItem file, String to,
            IPDFileStorageManager.IPDFileStorageCallback callback,
            IAccessInfo accessInfo) throws PDStorageManagerException {
        createFile(from, file, to, callback, accessInfo);
    }

    /**
     * Builds the children of folder from folderNode and returns the same folder it was given, or
     * null if folderNode is null. Subfolders and files are always added; pictures, videos and
     * audio files also get a thumbnail.
     */
    private PDFolderItem convertFolderNode(PDFolderItem folder, final FolderNode folderNode,
            IAccessInfo accessInfo) {
        if (folderNode != null) {
            // The share flag of the listed folder itself is copied from the node before its
            // children are added.
            folder.setShareItem(folderNode.isShare());
            for (FolderNode folderNodeTmp : folderNode.getFolders()) {
                // Child keys are built as parent path plus name plus "/"; a parent path of "/docs"
                // and a name "a" give "/docs/a/", and a null parent path gives "/a/".
                String path = folderNodeTmp.getParentPath().getPath();
                if(path == null){
                    path = "/";
                }
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                String key = path + folderNodeTmp.getName() + "/";
                PDFolderItem folderItem = new PDFolderItem(new PDFolderKey(key));
                folderItem.setName(folderNodeTmp.getName());
                folderItem.setShareItem(folderNodeTmp.isShare());
                folder.addContent(folderItem);
                // Each subfolder overwrites the listed folder's repository, so it ends up with the
                // last subfolder's value. With no subfolders it is left unchanged.
                folder.setRepository(folderNodeTmp.getRepository());
            }
            for (FileNode fileNodeTmp : folderNode.getFiles()) {
                String path = fileNodeTmp.getParentPath().getPath();
                if (path == null) {
                    path = "/";
                }
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                // The file key path has no trailing slash; a parent "/docs" and a file
                // "report.pdf" give "/docs/report.pdf".
                String namePart = path + fileNodeTmp.getName();
                String userId = null;
                // The owner from accessInfo takes precedence; the authenticated user's id is used
                // only when accessInfo is null or its owner is empty.
                if (accessInfo != null) {
                    userId = accessInfo.getOwner();
                }

                if (TextUtils.isEmpty(userId)) {
                    userId = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo()
                            .getUserid();
                }
                String dvaddr = mApiConfigManager.getDvAddr();
                String uriUser = mApiConfigManager.getUriUser();
                String uriRepo = mApiConfigManager.getUriRepository();
                String repoName = fileNodeTmp.getRepository();
                String uriFile = mApiConfigManager.getFileFile();
                // Uri.encode keeps "/" as is and escapes other reserved characters, so "/my docs/a
                // b.jpg" becomes "/my%20docs/a%20b.jpg" after "/content?path=". The repository
                // name is inserted unescaped.
                String remotePath = dvaddr + uriUser + userId + uriRepo + repoName + uriFile + "/content?path=" + Uri.encode(namePart, "/");
                PDFileItem fileItem = new PDFileItem(new PDFileKey(namePart, remotePath));
                fileItem.setShareItem(fileNodeTmp.isShare());
                fileItem.setName(fileNodeTmp.getName());
                // The item's remote path is set to the raw parent path, not to the content URL in
                // the key; it can be null when the node has no parent path.
                fileItem.setRemotePath(fileNodeTmp.getParentPath().getPath());
                fileItem.setContentToken(fileNodeTmp.getContentToken());
                fileItem.setSize(fileNodeTmp.getSize());
                fileItem.setRepository(fileNodeTmp.getRepository());
                fileItem.setMimeType(fileNodeTmp.getMimeType());
                // A new recognizer is built for each file, reading its type rules from the shared
                // ApiConfigManager.
                TypeRecognized typeRecognized = new TypeRecognized(mApiConfigManager);
                // Pictures, videos and audio files get a thumbnail
                if (!TextUtils.isEmpty(fileItem.getContentToken())
                        && (typeRecognized.isPicture(fileItem.getMimeType())
                        || typeRecognized.isVideo(fileItem.getMimeType())
                        || typeRecognized.isAudio(fileItem.getMimeType()))) {
                    // The thumbnail URL is the media address, "thumbnail/" and the content token,
                    // followed by the configured width and height under the query parameter names
                    // returned by getSearchTw and getSearchTh.
                    String thumbnailUrl = mApiConfigManager.getMediaAddr() + "thumbnail/" + fileItem.getContentToken()
                            + "?" + mApiConfigManager.getSearchTw() + "=" + mApiConfigManager.getCloudThumbnailWidth() + "&"
                            + mApiConfigManager.getSearchTh() + "=" + mApiConfigManager.getCloudThumbnailHeight();
                    // The alternate content records the configured thumbnail size, but the
                    // original file's MIME type and size.
                    PDAlternateContent pdAlternateContent = new PDAlternateContent(mApiConfigManager.getCloudThumbnailWidth(), mApiConfigManager.getCloudThumbnailHeight(),
                            fileItem.getMimeType(), fileItem.getSize(), thumbnailUrl, fileItem.getRepository());
                    fileItem.addAlternateContent(pdAlternateContent);
                    if (LOCAL_DEBUG) {
                        mLog.dForce(TAG, "convertFolderNode() mimetype " + fileItem.getMimeType()
                                + " thumbnailurl:" + thumbnailUrl);
                    }
                } else if (LOCAL_DEBUG) {
                    mLog.dForce(TAG, "convertFolderNode() no alternate content for the type of file "
                            + fileItem.getMimeType());
                }
                // Files without a content token or with another MIME type are still added, only
                // without an alternate content entry.
                folder.addContent(fileItem);
            }
            return folder;
        } else {
            return null;
        }
    }

    /**
     * Fills folder with one page of its children from the cache and returns the cache's total
     * count. The result is 0 when folder is null or the cache returns no node.
     */
    @Override
    public int getFolder(final String path, final PDFolderItem folder,
            final String field, final int count,
            final int page, final String sortKey, final IAccessInfo accessInfo) {

        int length = 0;
        if (folder != null) {
            ItemRepositoryQuery itemRepositoryQuery = new ItemRepositoryQuery();
            // The path argument is used as the repository name; an empty or null path falls back
            // to the configured default repository.
            if (TextUtils.isEmpty(path)) {
                itemRepositoryQuery.setName(mApiConfigManager.getDefaultRepoName());
            } else {
                itemRepositoryQuery.setName(path);
            }

            FolderDetailQueryParameters filter = new FolderDetailQueryParameters();
            filter.setRetrieveClientAttributes(true);
            List<Path> branches = new ArrayList<>();
            // The folder's own key path is the only branch queried, so only its direct contents
            // are listed.
            branches.add(new Path(folder.getKey().getPath()));
            filter.setListOfBranches(branches);
            filter.setCount(count);
            filter.setPage(page);
            // Sorting is fixed to the name field in ascending order.
            SortInfoDto sortInfo = new SortInfoDto();
            sortInfo.setField("name");
            sortInfo.setSortType("asc");
            filter.setSort(sortInfo);
            filter.setShowDeleted(false);
            // Deleted entries are excluded, and the cache is asked for the folder filter with
            // client attributes included.
            filter.setFilter("folder");

            FolderNode folderNode
                = mVaultCache.getFolder(itemRepositoryQuery,filter);

            // Called even when folderNode is null; in that case folder is left unchanged and the
            // null return value is ignored.
            convertFolderNode(folder, folderNode, accessInfo);
            if (folderNode != null) {
                // This is the cache's total count, not the number of items added to folder. It can
                // be larger than that because of paging.
                length = folderNode.getTotalCount();
            }
        }

        return length;
    }

    /**
     * With sync enabled and a key id present, the file is only looked up in the cache and the
     * callback is driven here. Otherwise the whole call, including outputStream, goes to the
     * delegate controller.
     */
    @Override
    public PDFileItem downloadFile(final String s, final PDFileKey pdFileKey,
            final IPDFileStorageManager.IPDStorageContentCallback callback,
            final IPDStorageManager.IPDStreamCallback<IPDFileKey> outputStream,
            final IAccessInfo accessInfo) throws PDStorageManagerException {
        final PDFileItem downloadFileResult;
        if (pdFileKey == null) {
            // A null key is rejected before any callback fires.
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        if (mApiConfigManager.getSyncEnabled() && !TextUtils.isEmpty(pdFileKey.getId())) {
            if (callback != null) {
                // onStart always precedes either onEnd or onError in the cache branch, and each
                // callback is skipped when callback is null.
                callback.onStart(s, pdFileKey);
            }
            FileNode file = mVaultCache.getFile(pdFileKey.getId(),new Path(pdFileKey.getPath()));
            if (file != null) {
                if (callback != null) {
                    // On a cache hit, onEnd receives a File built from the key's path, and the
                    // returned item holds only the key.
                    callback.onEnd(s, pdFileKey, new File(pdFileKey.getPath()));
                }
                downloadFileResult = new PDFileItem(pdFileKey);
            }  else {
                if (callback != null) {
                    // A cache miss is reported to the callback as ERR_FILENOTFOUND and the method
                    // returns null instead of throwing.
                    callback.onError(s, pdFileKey,
                            new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FILENOTFOUND));
                }
                downloadFileResult = null;
            }
        } else {
            downloadFileResult = getStorageController().downloadFile(s, pdFileKey, callback, outputStream, accessInfo);
        }
        return downloadFileResult;
    }

    @Override public int getRepositoryFreeSpace(final IAccessInfo accessInfo) {
        // accessInfo must be an AccessInfoImpl; any other implementation, or null, fails before
        // the cache is asked.
        final String repositoryName = ((AccessInfoImpl) accessInfo).getRepositoryName();
        return mVaultCache.getRepositoryFreeSpace(repositoryName);
    }

    @Override public int getFilesSize(final List<IPDMediaKey> fileList) {
        // A null or empty list returns 0 without a cache query.
        return fileList != null && fileList.size() > 0 ? mVaultCache.getFilesSize(fileList) : 0;
    }


    /**
     * Used after create, delete and copy calls; a null result or key means nothing was done, so no
     * sync is requested.
     */
    private void onOperationDone(Object object){
        if(object != null){
            requestSync();
        }
    }
    /**
     * Requests a sync by setting the dirty flag and stores the time stamp of the last data
     * change.
     */
    private void requestSync() {
        // The dirty flag is set only while sync is enabled, but the timestamp below is saved
        // either way.
        if(mApiConfigManager.getSyncEnabled()) {
            mVaultSyncManager.forcesetLocalDataDirty();
        }
        // The key says "delete", yet creations and copies also reach this line through
        // onOperationDone.
        mPreferencesEndPoint.saveLongPreference("data_change_type_delete_timestamp",
                System.currentTimeMillis());
    }




}
