package com.minonia.mct.sdk.transfer.dv;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.sdk.transfer.dv.operations.CloudAuthHelper;
import com.minonia.mct.sdk.transfer.dv.operations.CloudFile;
import com.minonia.mct.sdk.transfer.dv.operations.DownloadTransferOperation;
import com.minonia.mct.sdk.transfer.dv.operations.GetFolderCloudOperation;
import com.minonia.mct.sdk.transfer.dv.operations.TransferOperation;
import com.minonia.mct.sdk.transfer.dv.operations.TransferStatus;
import com.minonia.mct.sdk.transfer.dv.operations.UploadTransferOperation;
import com.minonia.mct.sdk.transfer.dv.operations.UsageInfoCloudOperation;
import com.minonia.p2p.utilities.Version;
import com.minonia.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RemoteStorageManager} implementation for cloud storage.
 *
 */
public class DvRemoteStorageManager implements RemoteStorageManager {

    /** Default file paths of this storage manager */
    private ArrayList<String> defaultFiles = new DefaultFilesList(this);

    /** Application `Log` instance. */
    private Log log = Mct.getInstance().getLog();

    /**
     * Package-visible so AuthInterceptor can read it on every request.
     */
    DvConfiguration configuration;

    /** Retrofit API instance */
    private DvApi api;

    /** Cloud auth helper instance. */
    CloudAuthHelper authHelper;

    /** Cloud transfer status instance */
    private TransferStatus transferStatus;


    /**
     * Default ctor.
     */
    public DvRemoteStorageManager() {
        // Must be created first, because authHelper and the api are built from it.
        configuration = new DvConfiguration();
        authHelper = new CloudAuthHelper(log, configuration);
        AuthInterceptor interceptor = new AuthInterceptor();
        // The back-reference must be set before any request is made; intercept reads
        // manager.configuration each time.
        interceptor.manager = this;
        api = new DvApi(log, interceptor, configuration.getBaseUrl(), configuration.getProxy());
        transferStatus = new TransferStatus(log);
    }


    /**
     * {@inheritDoc}
     */
    public final Version getMinVersion() {
        return null;
    }


    /**
     * {@inheritDoc}
     */
    public final Version getMaxVersion() {
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final String getType() {
        return "cloud";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final StorageObject createStorageObject(JSONObject json) throws JSONException {
        StorageObject obj = null;
        // getString throws JSONException when jsonType is missing; any value other than
        // "CLOUDFILE" returns null.
        String jsonType = json.getString("jsonType");
        if ("CLOUDFILE".equals(jsonType)) {
            obj = new CloudFile(json);
        }
        return obj;
    }


    /**
     * Attempts to cancel any pending async task or http request.
     */
    @Override
    public final void cancel() {
        authHelper.refreshToken();
        transferStatus.cancel();
    }


    /**
     * Retrieves the contents of the given folder.
     *
     * @param folder Full-path name of folder to process.
     *
     * @throws RemoteStorageManagerException
     */
    @Override
    public final Folder listFolder(Folder folder) throws RemoteStorageManagerException {
        GetFolderCloudOperation op = new GetFolderCloudOperation(log, configuration, authHelper, api);
        try {
            // Registering the operation lets cancel() reach it while execute blocks. The finally
            // clears it, so a later cancel does not touch a finished operation.
            transferStatus.setCloudOperation(op);
            return op.execute(folder);
        }
        finally {
            transferStatus.setCloudOperation(null);
        }
    }


    /**
     * Attempts to download the given file.
     *
     * @param file The file to be downloaded.
     * @param callback A callback to receive progress information.
     * @return A {@link File} instance.
     */
    @Override
    public final File download(File file, TransferCallback callback) throws RemoteStorageManagerException {
        if (defaultFiles.contains(file.getId())) {

        }
        TransferOperation op;
        try {
            op = new DownloadTransferOperation(log, configuration, authHelper, api);
            // Registered for cancel() only while the transfer runs, and cleared even when it
            // throws.
            transferStatus.setTransferOperation(op);
            return op.transfer(file, callback);
        } finally {
            transferStatus.setTransferOperation(null);
        }
    }


    /**
     * Attempts to upload file represented by `file`.
     *
     * @param file The file to upload
     * @param callback The progress callback
     * @return A {@link File} instance.
     */
    @Override
    public final File upload(File file, TransferCallback callback) throws RemoteStorageManagerException {
        TransferOperation op;
        try {
            op = new UploadTransferOperation(log, configuration, authHelper, api);
            transferStatus.setTransferOperation(op);
            return op.transfer(file, callback);
        } finally {
            transferStatus.setTransferOperation(null);
        }
    }


    /**
     * Retrieves the usage information.
     *
     * @return A {@link UsageInfo} instance.
     * @throws RemoteStorageManagerException
     */
    @Override
    public final UsageInfo getUsageInfo() throws RemoteStorageManagerException {
        UsageInfoCloudOperation op = new UsageInfoCloudOperation(log, configuration, authHelper, api);
        try {
            // Registered for cancel() only while the request runs, and cleared even when it
            // throws.
            transferStatus.setCloudOperation(op);
            return op.execute();
        }
        finally {
            transferStatus.setCloudOperation(null);
        }
    }
}
