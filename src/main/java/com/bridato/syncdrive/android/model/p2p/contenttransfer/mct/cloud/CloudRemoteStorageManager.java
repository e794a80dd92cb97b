/*
 * Implements the transfer SDK's RemoteStorageManager for the "cloud" storage. Folder listing and
 * usage queries build a fresh CloudOperation and call execute, while downloads and uploads build a
 * fresh TransferOperation and call transfer with the caller's callback. Each operation is
 * registered in the shared TransferStatus for the length of its call and unregistered in a finally
 * block, whether the call returns or throws. cancel() acts through CloudAuthHelper and
 * TransferStatus rather than on the operations directly. pause and resume extend
 * PauseableTransport and then refresh the status.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.transport.DirectUploadHelper;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.PauseableTransport;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.p2p.utilities.Version;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class CloudRemoteStorageManager extends PauseableTransport implements
        RemoteStorageManager, Constants {

    /**
     * Read once from the is_tablet resource at construction; isTabletLayout returns this cached
     * value.
     */
    private final boolean tabletLayout;

    private final Context context;

    private final ApiConfigManager apiConfigManager;

    private final FileController fileController;

    private final UsageManager usageManager;

    private final DirectUploadHelper directUploadHelper;

    /**
     * Bound to the main looper and shared by every transfer operation this class creates.
     */
    private final Handler handler;

    private final Provider<UploadQueue> uploadQueueProvider;

    private final Provider<DownloadQueue> downloadQueueProvider;

    private final RemoteDescriptionFactory remoteDescriptionFactory;

    private final RemoteFileManager remoteFileManager;

    private final Provider<RemoteFolderManager> remoteFolderManagerProvider;

    private final Provider<RepositoryManager> repositoryManagerProvider;

    private final SyncListener syncListener;

    private final CloudAuthHelper authHelper;

    private final TransferStatus transferStatus;

    private final HttpRequest httpRequest;

    private final FileDownloadController fileDownloadController;

    /**
     * Paths whose existing local copy download() deletes first; matching is by exact string
     * equality with file.getPath().
     */
    private final ArrayList<String> cachedPaths = new ArrayList<String>() {
        {
            add(Path.Documents);
            add(Path.Photos);
            add(Path.Music);
            add(Path.Videos);
        }
    };

    @Inject
    public CloudRemoteStorageManager(final Log log, final PreferencesEndPoint preferencesEndPoint,
            final PreferenceManager preferenceManager, final UserEndPoint userEndPoint,
            final ApiConfigManager configManager, final Context context,
            final FileController fileController,
            final UsageManager usageManager, final DirectUploadHelper directUploadHelper,
            final Provider<UploadQueue> uploadQueueProvider, final Provider<DownloadQueue> downloadQueueProvider,
            final RemoteDescriptionFactory remoteDescriptionFactory,
            @Named("non-sync") final Provider<RepositoryManager> repositoryManagerProvider,
            @Named("non-sync") final RemoteFileManager remoteFileManager,
            @Named("non-sync") final Provider<RemoteFolderManager> remoteFolderManagerProvider,
            final SyncListener syncListener, final CloudAuthHelper authHelper,
            final TransferStatus transferStatus, final HttpRequest httpRequest, final FileDownloadController fileDownloadController,
            final ConnectivityState connectivityState, final TelephonyState telephonyState, final BatteryState batteryState) {
        super(log, connectivityState, telephonyState, batteryState, preferencesEndPoint);
        tabletLayout = context.getResources().getBoolean(R.bool.is_tablet);
        this.apiConfigManager = configManager;
        this.context = context;
        this.fileController = fileController;
        this.usageManager = usageManager;
        this.directUploadHelper = directUploadHelper;
        this.handler = new Handler(Looper.getMainLooper());
        this.uploadQueueProvider = uploadQueueProvider;
        this.downloadQueueProvider = downloadQueueProvider;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.repositoryManagerProvider = repositoryManagerProvider;
        this.remoteFileManager = remoteFileManager;
        this.remoteFolderManagerProvider = remoteFolderManagerProvider;
        this.syncListener = syncListener;
        this.authHelper = authHelper;
        this.transferStatus = transferStatus;
        this.httpRequest = httpRequest;
        this.fileDownloadController = fileDownloadController;
    }

    @Override
    public final String getName() {
        return "cloud";
    }

    @Override
    public final StorageObject parseStorageObject(JSONObject json)
            throws JSONException {
        // json.getString throws JSONException when jsonType is missing; any other type value
        // yields null rather than an exception.
        if ("CLOUDFILE".equals(json.getString("jsonType"))) {
            // CloudFile builds itself from the same JSON object.
            return new CloudFile(json);
        } else {
            return null;
        }
    }

    @Override
    public final boolean isTabletLayout() {
        return tabletLayout;
    }

    @Override
    public final void cancel() {

        // Cancels the authentication round first, then resets the shared status, and finally
        // reports a failed authentication. setAuthenticated(false) sets the reported flag and
        // notifies, so a thread blocked in CloudAuthHelper.ensureAuthenticated wakes with
        // authenticated false and throws instead of waiting on a cancelled authentication.
        authHelper.cancel();
        transferStatus.reset();

        authHelper.setAuthenticated(false);
    }

    @Override
    public final void connect() {

    }

    @Override
    public final void disconnect() {

    }

    @Override
    public final Version getVersion() {
        return null;
    }

    @Override
    public final Version getRemoteVersion() {
        return null;
    }

    @Override
    public final Folder getFolder(final Folder folder) throws RemoteStorageManagerException {
        // A new operation is built for each call because CloudOperation's cancelled flag is never
        // reset. Reusing an operation after cancel() would make every later execute end in "Got
        // null result".
        GetFolderCloudOperation getFolderCloudOperation = new GetFolderCloudOperation(log,
                fileController, authHelper, remoteDescriptionFactory, apiConfigManager, httpRequest);

        try {
            // Registered before execute so the operation is reachable through TransferStatus while
            // it runs; the finally block clears it even when execute throws
            // RemoteStorageManagerException.
            transferStatus.setCloudOperation(getFolderCloudOperation);
            return getFolderCloudOperation.execute(folder);
        } finally {
            transferStatus.setCloudOperation(null);
        }
    }

    @Override
    public final File download(final File file, final TransferCallback callback) {
        // For the fixed category paths, the local file that FileDownloadController resolves for
        // this path, looked up as a DOCUMENT, is deleted before the new download starts. The
        // result of the delete is not checked.
        if (cachedPaths.contains(file.getPath())) {
            FileDetailQueryParameters fileDetailQueryParameters = new FileDetailQueryParameters();

            List<Path> listOfBranches = new ArrayList<>();

            // The branch list holds exactly one Path built from the raw file path, and
            // setIsPathEncoded(false) marks it as not URL-encoded.
            listOfBranches.add(new Path(file.getPath()));
            fileDetailQueryParameters.setIsPathEncoded(false);
            fileDetailQueryParameters.setListOfBranches(listOfBranches);
            String filePath = fileDownloadController.getLocalFilePath(fileDetailQueryParameters, "DOCUMENT");
            // TextUtils.isEmpty covers both null and empty, so nothing is deleted when no local
            // path is resolved.
            if (!TextUtils.isEmpty(filePath)) {
                new java.io.File(filePath).delete();
            }
        }

        final TransferOperation transferOperation = new DownloadTransferOperation(log,
                syncListener, remoteDescriptionFactory,
                authHelper, apiConfigManager, downloadQueueProvider, handler);

        // Same register and unregister pattern as getFolder, using the transfer slot of
        // TransferStatus instead of the cloud operation slot.
        try {
            transferStatus.setTransferOperation(transferOperation);
            return transferOperation.transfer(file, callback);
        } finally {
            transferStatus.setTransferOperation(null);
        }
    }

    @Override
    public final File upload(final File file, final TransferCallback callback) {
        // Unlike download, an upload passes DirectUploadHelper and the upload queue, and does no
        // local clean-up first.
        final TransferOperation transferOperation = new UploadTransferOperation(log,
                syncListener, remoteDescriptionFactory,
                authHelper, directUploadHelper, uploadQueueProvider, handler);

        try {
            transferStatus.setTransferOperation(transferOperation);
            return transferOperation.transfer(file, callback);
        }
        finally {
            transferStatus.setTransferOperation(null);
        }
    }

    @Override
    public final UsageInfo getUsageInfo() throws RemoteStorageManagerException {
        UsageInfoCloudOperation usageInfoCloudOperation = new UsageInfoCloudOperation(log,
                usageManager, authHelper, remoteDescriptionFactory, apiConfigManager, httpRequest);
        try {
            transferStatus.setCloudOperation(usageInfoCloudOperation);
            // Called with no params, so the operation receives an empty array.
            return usageInfoCloudOperation.execute();
        } finally {
            transferStatus.setCloudOperation(null);
        }
    }

    @Override
    public final void pause(int power) {
        // TransferStatus is refreshed after the base class call, both here and in resume.
        super.pause(power);
        transferStatus.refresh();
    }

    @Override
    public final void resume() {
        super.resume();
        transferStatus.refresh();
    }

    /**
     * Battery notifications are ignored; both overrides are empty.
     */
    @Override
    public void onBatteryLow() {

    }

    @Override
    public void onBatteryOk() {

    }
}
