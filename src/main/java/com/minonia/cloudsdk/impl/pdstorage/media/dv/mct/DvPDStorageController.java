/*
 * Carries out storage requests for repositories, groupspaces, folders, files, albums and
 * playlists, mostly by building a cloud operation object per call and running it, while albums and
 * playlists go through two playlist managers. init sets up the logger, configuration, auth helper
 * and playlist managers that every later call shares. Each cloud operation gets a Retrofit API
 * from getDvApi, whose interceptor attaches platform headers and an Authorization header at
 * request time. Uploads and downloads are registered in mOngoingOperations under the caller's id,
 * which is how cancel, pause and resume find them later; that map is locked on itself.
 * mStorageInfo keeps the last usage result for getCachedStorageInfo.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStreamCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDFileStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDStorageContentCallback;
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
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.IPausableOperation;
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
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ChangeGroupspaceSizeCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.CopyFilesOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.CreateFolderCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.CreateGroupspaceCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.CreateRepositoryCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DeleteFileOrFolderCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DeleteGroupspaceCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DeleteRepositoryCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.DownloadTransferOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.GetFileInfoCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.GetFolderCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.GetRepositoryCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.RepoExistsCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.RepoListCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.TransferOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.UploadTransferOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.UsageInfoCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.PlaylistDefinitionManagerImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.PlaylistManagerImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactoryImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OsgPDStorageController$STATE;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestDataFactoryImpl;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.SimpleXMLConverter;

/**
 * Holds no per-request state apart from the ongoing-operation map and the cached storage info, so
 * one instance serves every access info it is given.
 */
public class DvPDStorageController implements IPDStorageController {
    private static final String TAG = "DvPDStorageController";
    protected static final boolean LOCAL_DEBUG = true;
    public static final String META_FOLDER_KEY_PATTERN = "9c892fbd-8cac-4476-adfa-11799eac6ba9";
    public static final java.lang.String META_FOLDER_REMOTE_PATH = "/";
    /**
     * Shared by every operation built here: init sets its destination folder once, and getDvApi
     * resets its endpoint on each call.
     */
    public DvConfigurationImpl   mDvConfiguration;
    public ApiConfigManager mApiConfigManager;
    public CloudAuthHelper       mCloudAuthHelper;

    private PlaylistManagerImpl  mPlaylistController              = null;
    private PlaylistDefinitionManagerImpl mPlaylistControllerDefinition = null;

    /**
     * Keyed by the operation id the caller supplies; downloadFile and createFile add entries,
     * cancel removes them, and resume swaps an old key for a new one. Every read and write happens
     * inside synchronized (mOngoingOperations), because cancel, pause and resume may run on other
     * threads than the transfer itself.
     */
    public final Map<String, IPausableOperation> mOngoingOperations = new HashMap<>();

    protected Log mLog;
    protected CloudSDKConfigurationManager mCloudSDKConfigurationManager;
    /**
     * Null until getStorageInfo has run once, so getCachedStorageInfo returns null before then.
     */
    private StorageInfo mStorageInfo;

    /**
     * All setup is in init, which is protected so that a subclass can replace it.
     */
    public DvPDStorageController(Context context) {
        init(context);
    }
    /**
     * The order matters: mLog must exist before the auth helper and playlist managers receive it,
     * and mApiConfigManager must exist before the download folder and playlist managers read from
     * it.
     */
    protected void init(final Context context) {
        final ICloudSDKShareObject shared = CloudSDKShareObjectImpl.getInstance();
        mLog = shared.getLog();

        // The cast throws ClassCastException if the SDK's configuration manager is another
        // implementation.
        mCloudSDKConfigurationManager = (CloudSDKConfigurationManager)CloudSDK.getInstance().getConfigurationManager();
        mApiConfigManager = mCloudSDKConfigurationManager.getApiConfigManager();

        // Downloads go to the configured download folder; new File throws NullPointerException if
        // that folder path is null.
        mDvConfiguration = new DvConfigurationImpl()
                .setDestinationFolder(new File(mApiConfigManager.getDownloadFolder()));

        mCloudAuthHelper = new CloudAuthHelper(mLog);

        // One parser factory is shared by both playlist managers, so they parse server XML the
        // same way.
        final XmlPlaylistParserFactoryImpl xmlPlaylistParserFactoryImpl = new XmlPlaylistParserFactoryImpl(
                shared.getConverter(), mLog, mApiConfigManager);
        mPlaylistController = new  PlaylistManagerImpl(
                mApiConfigManager, mLog, shared.getConverter(),
                xmlPlaylistParserFactoryImpl, shared.getHttpRequest());

        mPlaylistControllerDefinition = new PlaylistDefinitionManagerImpl(
                mApiConfigManager,
                new HttpRequestDataFactoryImpl(shared.getConverter()),
                xmlPlaylistParserFactoryImpl, shared.getHttpRequest());

        // Starts with no cached storage info until getStorageInfo fetches it.
        mStorageInfo = null;
    }

    /**
     * Builds a new RestAdapter and API proxy on every call, after copying the current address into
     * the configuration, so an address change in ApiConfigManager applies to the next operation.
     * The access token is not read here but inside the interceptor, once per HTTP request.
     */
    public DvApi getDvApi(final IAccessInfo accessInfo) {
        mDvConfiguration.setEndpoint(mApiConfigManager.getDvAddr());

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Platform headers are set before the Authorization header on each
                        // request.
                        CloudSDKShareObjectImpl.getInstance().getClient().setPlatformHeaders(request);
                        // The token is looked up by the access info's id through the
                        // authentication manager, which must implement IAuthenticationManagerEx or
                        // the cast throws, and is then formatted by the configuration.
                        request.addHeader("Authorization",
                                mDvConfiguration.getFormattedAuthorizationHeaderValue(
                                        ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager())
                                                .getAccessToken(accessInfo.getId())));
                    }
                })
                .setEndpoint(mDvConfiguration.getEndpoint())
                .setConverter(new SimpleXMLConverter())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        // Responses are read as XML through SimpleXMLConverter, and Retrofit logging is switched
        // off.
        return restAdapter.create(DvApi.class);
    }

    public String getTag() {
        return TAG;
    }

    @Override
    public List<Repository> getRepositories(IAccessInfo accessInfo) {
        // Runs the list operation synchronously on the calling thread and returns its list as is.
        return new RepoListCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo).execute();
    }

    /**
     * Same request as getRepositories, but token refresh is switched off on the operation;
     * disableRefreshToken must come before execute to take effect.
     */
    public List<Repository> getRepositoriesWithoutRefreshToken(IAccessInfo accessInfo) {
        final RepoListCloudOperation repoListCloudOperation = new RepoListCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
        repoListCloudOperation.disableRefreshToken();
        return repoListCloudOperation.execute();
    }
    @Override
    public Cursor search(String filter, String order, PDSearchOption searchOption) {
        // Returns null for any filter, order and option, so callers get no cursor from this
        // controller.
        return null;
    }

    @Override
    public PDRepositoryItem createRepository(PDRepositoryItem repoItem, IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> callback, IAccessInfo accessInfo) {
        // Three cases: a null item or a key whose name is empty gets replaced by a default item; a
        // key with a name is kept as given.
        if (repoItem == null || (repoItem.getKey() != null && TextUtils.isEmpty(repoItem.getKey().getName()))) {
            // prepare the create repository item from the user information
            repoItem = new PDRepositoryItem(new PDRepositoryKey(((AccessInfoImpl) accessInfo).getRepositoryName()));
            final HashMap<String, String> clientAttributes = new HashMap<String, String>();
            // The default repository carries two client attributes: a device type of SYNC and the
            // configured default repository name as its display name.
            clientAttributes.put("devicetype", "SYNC");
            clientAttributes.put("devicedisplayname", mApiConfigManager.getDefaultRepoName());
            repoItem.setClientAttributes(clientAttributes);
        }
        // The private overload checks whether the repository exists before creating it.
        return createRepository(repoItem, accessInfo);
    }

    @Override
    public void deleteRepository(PDRepositoryKey repoKey, IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> callback, IAccessInfo accessInfo) {
        // The repository key's name is what the delete operation treats as the device id.
        final String deviceId = repoKey.getName();
        deleteRepository(deviceId, accessInfo);
    }

    @Override
    public IPDGroupspaceItem createGroupspace(PDGroupspaceItem group, IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callaback, IAccessInfo accessInfo) {
        // Returns null for a null group; otherwise it returns whatever the create operation
        // yields.
        PDGroupspaceItem result = null;
        if (group != null) {
            // groupspaceExists returns false whatever the name, so this check lets every non-null
            // group through.
            if (!groupspaceExists(group.getName())) {
                final CreateGroupspaceCloudOperation createGroupspace = new CreateGroupspaceCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
                result = createGroupspace.execute(group);
            }
        }
        return result;
    }

    @Override
    public IPDGroupspaceItem changeGroupspaceSize(PDGroupspaceItem group, IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callaback, IAccessInfo accessInfo) {
        // A null group makes no request and gives null.
        PDGroupspaceItem result = null;
        if (group != null) {
            final ChangeGroupspaceSizeCloudOperation changeGroupspaceSizeCloudOperation = new ChangeGroupspaceSizeCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
            result = changeGroupspaceSizeCloudOperation.execute(group);
        }
        return result;
    }

    @Override
    public void deleteGroupspace(PDGroupspaceKey groupKey, IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callaback, IAccessInfo accessInfo) {
        final DeleteGroupspaceCloudOperation deleteGroupspace = new DeleteGroupspaceCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
        // The groupspace is deleted by its repository id, not by its name.
        deleteGroupspace.execute(groupKey.getRepositoryId());
    }

    @Override
    public PDAlbumItem createAlbum(PDAlbumItem album, String collaborationId, IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callaback, IAccessInfo accessInfo) throws CloudSDKException {
        // Creates the playlist definition with the album's name, the collaboration id, an empty
        // file list and the user id from the access info.
        PlaylistDefinition created = mPlaylistController.create(album.getName(), collaborationId, new String[0], true, accessInfo.getId());
        PDAlbumItem item = null;
        if(created != null){
            // The new key pairs the server's uid with the path of the album that was asked for,
            // while the name comes from the server; null results give a null item.
            item = new PDAlbumItem(new PDAlbumKey(created.getUid(), album.getKey().getPath()));
            item.setName(created.getName());
        }
        return item;
    }

    @Override
    public int getPlaylistAlbum(PDAlbumItem album, Integer count , int start, String collaborationId) throws CloudSDKException {
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setStart(start);
        // Without a count, none is set, so the page size is whatever the request parameters
        // default to.
        if(count!=null){
            parameters.setCount(count);
        }
        // The collaboration id travels as the request's type.
        parameters.setType(collaborationId);
        int total=0;
        // A root key lists playlist definitions, each child keyed by its uid with its name as the
        // path; any other key lists the elements of the one playlist its id names.
        if(album.getKey().isRoot()){
            PlaylistDefinitions playListDefinition = mPlaylistControllerDefinition.list(parameters);
            if(playListDefinition!=null) {
                total = playListDefinition.getTotalCount();
                for (PlaylistDefinition playlistDefinition : playListDefinition.getPlaylistDefinitions()) {
                    PDAlbumItem item = new PDAlbumItem(new PDAlbumKey(playlistDefinition.getUid(), playlistDefinition.getName()));
                    item.setName(playlistDefinition.getName());
                    album.addContent(item);
                }
            }

        }else{
            // Selects the playlist whose uid is the album key's id.
            parameters.setSpecificPlaylistUID(album.getKey().getId());
            PlaylistNode playListNode = mPlaylistController.get(parameters, false);
            if(playListNode!=null) {
                total=playListNode.getTotalCount();
                for (PlaylistElement playlistElement : playListNode.getPlaylistElements()) {
                    //TODO the id is the path
                    String path = elementPath(playlistElement);
                    // Element children use the element path as both id and path, so a parent path
                    // "/photos" and file "a.jpg" give a key of "/photos/a.jpg" for both.
                    PDAlbumItem item = new PDAlbumItem(new PDAlbumKey(path, path));
                    item.setName(playlistElement.getFilename());
                    album.addContent(item);
                }
            }
        }
        return total;
    }

    @Override
    public int getPlaylistMusic(PDPlaylistItem album, Integer count , int start, String collaborationId) throws CloudSDKException {
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setStart(start);
        if(count!=null){
            parameters.setCount(count);
        }
        parameters.setType(collaborationId);
        int total=0;
        // As with albums, a root key lists definitions by uid and name, and any other key lists
        // one playlist's elements.
        if(album.getKey().isRoot()){
            PlaylistDefinitions playListDefinition = mPlaylistControllerDefinition.list(parameters);
            if(playListDefinition!=null) {
                total = playListDefinition.getTotalCount();
                for (PlaylistDefinition playlistDefinition : playListDefinition.getPlaylistDefinitions()) {
                    PDPlaylistItem item = new PDPlaylistItem(new PDPlaylistKey(playlistDefinition.getUid(), playlistDefinition.getName()));
                    item.setName(playlistDefinition.getName());
                    album.addContent(item);
                }
            }

        }else{
            parameters.setSpecificPlaylistUID(album.getKey().getId());
            PlaylistNode playListNode = mPlaylistController.get(parameters, false);
            if(playListNode!=null) {
                total=playListNode.getTotalCount();
                for (PlaylistElement playlistElement : playListNode.getPlaylistElements()) {
                    //TODO the id is the path
                    String path = elementPath(playlistElement);
                    // Here too the element path is used for both the id and the path of each child
                    // key.
                    PDPlaylistItem item = new PDPlaylistItem(new PDPlaylistKey(path, path));
                    item.setName(playlistElement.getFilename());
                    album.addContent(item);
                }
            }
        }
        return total;
    }

    /**
     * The path of a playlist element: its parent path and file name joined by one "/", so an
     * element at the root ("/") gives "/a.jpg".
     */
    private static String elementPath(PlaylistElement playlistElement) {
        String parentPath = playlistElement.getParentPath();
        // A parent of "/photos" gets a separator added and gives "/photos/a.jpg"; a null parent
        // path throws NullPointerException.
        return parentPath + (parentPath.endsWith("/") ? "" : "/") + playlistElement.getFilename();
    }

    @Override
    public void deleteAlbum(PDAlbumKey albumKey, IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callaback) throws CloudSDKException {
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setPath(albumKey.getPath());
        parameters.setSpecificPlaylistUID(albumKey.getId());
        mPlaylistControllerDefinition.delete(parameters);
    }

    @Override
    public PDPlaylistItem createPlaylist(PDPlaylistItem playList, String collaborationId, IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callaback, IAccessInfo accessInfo) throws CloudSDKException {
        // Same request as createAlbum, with the playlist's name.
        PlaylistDefinition created = mPlaylistController.create(playList.getName(), collaborationId, new String[0], true, accessInfo.getId());
        PDPlaylistItem item = null;
        if(created!=null){
            // The key joins the server uid to the requested playlist's path; a null server result
            // gives a null item.
            item = new PDPlaylistItem(new PDPlaylistKey(created.getUid(), playList.getKey().getPath()));
            item.setName(created.getName());
        }
        return item;
    }

    @Override
    public void deletePlaylist(PDPlaylistKey playListKey, IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callaback) throws CloudSDKException {
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setPath(playListKey.getPath());
        parameters.setSpecificPlaylistUID(playListKey.getId());
        mPlaylistControllerDefinition.delete(parameters);
    }

    @Override
    public void emptyPlaylist(PDMediaKey playListKey, String collaborationId, IAccessInfo accessInfo) throws CloudSDKException {
        // The playlist is picked by the key's path and id, and the request carries the
        // collaboration id and the access info's user id.
        mPlaylistController.empty(playListKey.getPath(), playListKey.getId(), collaborationId, accessInfo.getId());
    }

    @Override
    public void addToPlaylist(PDMediaKey key, String collaboration, String[] filenames, IAccessInfo accessInfo) throws CloudSDKException {
        // The given filenames become the whole content of the playlist that the key's path and id identify.
        mPlaylistController.add(key.getPath(), key.getId(), collaboration, filenames, accessInfo.getId());
    }

    @Override
    public PDFolderItem createFolder(PDFolderItem folder, IPDFolderKey currentFolder, IPDStorageCallback<IPDFolderKey, IPDFolderItem> callaback, IAccessInfo accessInfo) {
        // Returns null without any request when a non-null folder has no key or an empty path, or
        // when the current folder is missing or has an empty path.
        if (folder != null && (folder.getKey() == null || TextUtils.isEmpty(folder.getKey().getPath()) || currentFolder == null || TextUtils.isEmpty(currentFolder.getPath()))) {
            return null;
        }

        final CreateFolderCloudOperation createFolderCloudOperation = new CreateFolderCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
        return createFolderCloudOperation.execute(folder, currentFolder);
    }

    @Override
    public void deleteFolder(PDFolderKey path, IPDStorageCallback<IPDFolderKey, IPDFolderItem> callaback, IAccessInfo accessInfo) {
        // Folders and files are deleted through the same operation type, which takes the key.
        final DeleteFileOrFolderCloudOperation deleteFileOrFolderCloudOperation = new DeleteFileOrFolderCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
        deleteFileOrFolderCloudOperation.execute(path);
    }

    @Override
    public PDFileItem getFileInfo(PDFileKey pdFileKey, final IPDStorageCallback<IPDFileKey, IPDFileItem> callback, IAccessInfo accessInfo) {
        // Runs the operation synchronously and returns its file item.
        return new GetFileInfoCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo).execute(pdFileKey);
    }

    @Override
    public PDFileItem getFileInfo(PDFileKey pdFileKey, IAccessInfo accessInfo) {
        // Same lookup as the overload above, passing a null callback.
        return getFileInfo(pdFileKey, null, accessInfo);
    }

    @Override
    public Repository getRepositoryInfo(String name, IAccessInfo accessInfo) throws PDStorageManagerException {
        // A null or empty name fails with INVALID_PARAMETER before any request is made.
        if (TextUtils.isEmpty(name)) throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        final GetRepositoryCloudOperation getRepositoryCloudOperation = new GetRepositoryCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
        // The repository is looked up by the access info's owner together with the given name.
        return getRepositoryCloudOperation.execute(accessInfo.getOwner(), name);
    }

    @Override
    public int getFolder(String repositoryId, PDFolderItem folder, String order, int pageSize, int pageIndex, String filter, IAccessInfo accessInfo) {
        // Ordering, paging and filter settings go into the operation, which fills folder; the
        // method returns the int that execute yields.
        return new GetFolderCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), order, pageSize, pageIndex, filter, accessInfo).execute(folder);
    }

    @Override
    public PDFileItem downloadFile(String id, PDFileKey key, final IPDStorageContentCallback callback, IPDStreamCallback<IPDFileKey> streamCallback,
                                   IAccessInfo accessInfo) throws PDStorageManagerException {
        // The transfer is registered under the caller's id before transferFile is called, so that
        // cancel or pause from another thread can reach it. A repeated id replaces the earlier
        // entry in the map.
        final DownloadTransferOperation transfer = new DownloadTransferOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), id, accessInfo);
        synchronized (mOngoingOperations) {
            mOngoingOperations.put(id, transfer);
        }

        // Wraps the content callback so that start, progress and error events pass through
        // unchanged.
        return transfer.transferFile(new PDFileItem(key), "DV-Download", new IPDFileStorageCallback<IPDFileKey, IPDFileItem, IPDFileItem>() {

            @Override
            public void onStart(String operationId, IPDFileKey key) {
                callback.onStart(operationId, key);
            }

            @Override
            public void onProgress(String operationId, IPDFileKey key, StorageProgressInfo progress) {
                callback.onProgress(operationId, key, progress);
            }

            @Override
            public void onError(String operationId, IPDFileKey key, PDStorageManagerException exception) {
                callback.onError(operationId, key, exception);
            }

            @Override
            public void onEnd(String operationId, IPDFileItem result) {
                // The end event is turned into the key plus a File for the local path; a null
                // local path would make new File throw NullPointerException.
                callback.onEnd(operationId, result.getKey(), new File(result.getLocalPath()));
            }
        });
    }

    @Override
    public void deleteFile(PDFileKey file, IPDStorageCallback<IPDFileKey, IPDFileItem> callback, IAccessInfo accessInfo) {
        // Uses the same delete operation as deleteFolder.
        final DeleteFileOrFolderCloudOperation deleteFileOrFolderCloudOperation = new DeleteFileOrFolderCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
        deleteFileOrFolderCloudOperation.execute(file);
    }

    @Override
    public int getRepositoryFreeSpace(IAccessInfo accessInfo) {
        return 0;
    }

    @Override
    public int getFilesSize(List<IPDMediaKey> files) {
        return 0;
    }

    @Override
    public PDFileItem createFile(String id, PDFileItem file, String sourcePath, IPDStorageCallback<IPDFileKey, IPDFileItem> callback, IAccessInfo accessInfo) throws PDStorageManagerException {
        // The upload reads from sourcePath and is registered under id before it starts, just as
        // downloadFile does.
        final UploadTransferOperation transfer = new UploadTransferOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), id, sourcePath, accessInfo);
        synchronized (mOngoingOperations) {
            mOngoingOperations.put(id, transfer);
        }
        // Unlike the download, the caller's callback goes to transferFile directly, without a
        // wrapper.
        return transfer.transferFile(file, "DV-Upload", callback);
    }

    @Override
    public PDFolderItem copyFile(@NonNull String repositoryId, @NonNull IPDFolderKey folder, @NonNull List<IPDMediaKey> files, @Nullable IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callaback, IAccessInfo accessInfo) {
        // The target folder is cast to PDFolderKey, so any other IPDFolderKey implementation
        // throws ClassCastException.
        return new CopyFilesOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), (PDFolderKey) folder, accessInfo).execute(files);
    }

    @Override
    public StorageInfo getStorageInfo(IAccessInfo accessInfo) {
        // Each call makes a new usage request and replaces the cached value with its result, even
        // if that result is null.
        mStorageInfo = new UsageInfoCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo).execute();
        return mStorageInfo;
    }

    @Override
    public StorageInfo getCachedStorageInfo() {
        return mStorageInfo;
    }

    @Override
    public void cancel(String uid) {
        // Removes the entry while holding the lock but cancels after releasing it, so other map
        // users do not wait for the cancellation; an unknown uid does nothing.
        IPausableOperation operation;
        synchronized (mOngoingOperations) {
            operation = mOngoingOperations.remove(uid);
        }
        if (operation != null) {
            operation.cancel(CloudSDKException.ErrorCode.OPERATION_CANCELED);
        }
    }

    @Override
    public BPDManager$BPDOperationThread$IPausedData pause(String uid) {
        // Uses get rather than remove, so the entry is still there for a later cancel, or for
        // resume to replace.
        IPausableOperation operation;
        synchronized (mOngoingOperations) {
            operation = mOngoingOperations.get(uid);
        }
        if (operation != null) {
            try {
                operation.pause(CloudSDKException.ErrorCode.OPERATION_PAUSED);
                // Paused data is returned only if the operation reports the PAUSED state after
                // pause; an IOException during pause, an unknown uid or any other state gives
                // null.
                return operation.getState() == OsgPDStorageController$STATE.PAUSED ? operation.getPausedData() : null;
            } catch (IOException e) { }
        }
        return null;
    }

    @Override
    public <K extends IPDKey, T extends IPDItem<K>> void resume(String resumeUid, IPDOperation type, BPDManager$BPDOperationThread$IPausedData data, IPDStorageResumeCallback<K, T> callback) {
        // Rebuilds a transfer from the saved paused data; when that gives null, or type is null,
        // nothing happens at all.
        IPausableOperation resumedOperation = TransferOperation.newFromPausedData(data);
        if (resumedOperation != null && type != null) {
            try {
                // substitute the paused operation with the resumed one
                synchronized (mOngoingOperations) {
                    // The old id comes from the operation type and the new one is resumeUid;
                    // swapping them before resume() lets cancel and pause find the resumed
                    // transfer right away.
                    mOngoingOperations.remove(type.getId());
                    mOngoingOperations.put(resumeUid, resumedOperation);
                }
                // A PDStorageManagerException from resume is caught and ignored, and the new map
                // entry is left in place.
                resumedOperation.resume();
            } catch (PDStorageManagerException e) {
            }
        }
    }

    private void deleteRepository(String deviceId, IAccessInfo accessInfo) {
        // A missing repository is skipped, at the cost of one extra existence request on each
        // delete.
        if (repoExists(deviceId, accessInfo)) {
            final DeleteRepositoryCloudOperation deleteRepositoryCloudOperation = new DeleteRepositoryCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
            deleteRepositoryCloudOperation.execute(deviceId);
        }
    }

    private boolean repoExists(String deviceId, IAccessInfo accessInfo) {
        final RepoExistsCloudOperation repoExistsCloudOperation = new RepoExistsCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
        return repoExistsCloudOperation.execute(deviceId);
    }

    /**
     * Returns false for any name, so createGroupspace never skips a group because it already
     * exists.
     */
    private boolean groupspaceExists(String name) {
        return false;
    }

    /**
     * A null item gives null. Otherwise the result is a new item holding only the requested name,
     * whether the repository was just created or already existed; nothing from the create
     * operation's own result ends up in it.
     */
    private PDRepositoryItem createRepository(PDRepositoryItem item, IAccessInfo accessInfo) {
        PDRepositoryItem result = null;

        if (item != null) {
            result = new PDRepositoryItem(new PDRepositoryKey(item.getKey().getName()));

            if (!repoExists(item.getKey().getName(), accessInfo)) {
                final CreateRepositoryCloudOperation createRepositoryCloudOperation = new CreateRepositoryCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(accessInfo), accessInfo);
                createRepositoryCloudOperation.execute(item);
            }
        }

        return result;
    }
}
