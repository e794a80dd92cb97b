package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.DeleteQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.transport.FileTask$Callback;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.storage.file.Status;

import java.util.List;

/**
 * Files of the user's vault: resumable upload, details, content download, delete, and the space
 * checks made before an upload.
 */
public interface RemoteFileManager {

    boolean isPaused();

    void cancelUpload();

    /**
     * Keeps the request (repository, file, path and version) and uploads the file; the status
     * receives the progress.
     *
     * @return the node of the uploaded file, or null when there was nothing to upload or the
     *         upload failed with an I/O error
     */
    List<FileNode> uploadWithResumeRequest(ItemRepositoryQuery repositoryQuery, FileRequestItem requestFile,
            Status status, String requestPath, String requestVersion) throws ModelException;

    /**
     * Uploads the file of the last uploadWithResumeRequest, resuming after a pause.
     */
    List<FileNode> uploadWithResume(Status status) throws ModelException;

    FileNode getFileNode(ItemRepositoryQuery repositoryQuery, FileDetailQueryParameters filedetail, String uid)
            throws ModelException;

    void pauseOperations();

    void resumeOperations();

    void notifyResume(Status status, FileTask$Callback<Path> uploadCallBack);

    /**
     * Downloads the content (or its preview) of the file; ModelException is thrown unchecked.
     */
    FileContentInfo getContent(FileDetailQueryParameters filedetail, FileCacheInfo fcInfo, long contentLength,
            FileTask$Callback<Path> callback, Status status);

    void deleteItem(ItemRepositoryQuery repositoryQuery, DeleteQueryParameters delParam) throws ModelException;

    /**
     * True when a file of the given length is below the upload size limit.
     */
    boolean hasEnoughSpace(long length);

    /**
     * True when the free quota takes the given length, false when not, null when the usage is not
     * known.
     */
    Boolean checkQuota(long length, boolean refresh) throws ModelException;
}
