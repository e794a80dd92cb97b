package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.transport.DirectUploadHelper;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

public class UploadTransferOperation extends TransferOperation {
    private final DirectUploadHelper directUploadHelper;
    private final Provider<UploadQueue> uploadQueueProvider;

    public UploadTransferOperation(Log log, SyncListener syncListener, RemoteDescriptionFactory descriptionFactory,
                                   CloudAuthHelper authHelper,
                                   DirectUploadHelper directUploadHelper, Provider<UploadQueue> uploadQueueProvider,
                                   Handler handler) {
        super(log, syncListener, descriptionFactory, authHelper, handler);
        this.directUploadHelper = directUploadHelper;
        this.uploadQueueProvider = uploadQueueProvider;
    }

    @Override
    public final void cancel() {
        UploadQueue uploadQueue = uploadQueueProvider.get();
        if (waiting) {
            if (uploadQueue.isUploading()) {
                uploadQueue.cancelUploads();
            }

            synchronized (lock) {
                done = true;
                lock.notifyAll();
            }
        }
    }

    @Override
    protected final DescriptionItem createDescriptionItem(File file) {
        return directUploadHelper.buildDescriptionItem(Uri.parse("file://" + file.getPath()), "*/*", "",
                false, null, file.getPath());
    }

    @Override
    protected final void startTransfer(DescriptionItem item) {
        // The item goes into a one-element DescriptionContainer stored under
        // "description_container". Passing listener routes the action's result back to
        // transfer()'s lock.
        FileAction fileAction = syncListener.createUploadAction(false);
        Bundle bundle = new Bundle();
        DescriptionContainer descriptionContainer = new DescriptionContainer<DescriptionItem>();
        List<DescriptionItem> descriptionItems = new ArrayList<DescriptionItem>();
        descriptionItems.add(item);
        descriptionContainer.setResultList(descriptionItems);
        bundle.putSerializable("description_container", descriptionContainer);
        fileAction.execute(bundle, listener);
    }


    @Override
    protected final File createFile(Object rawResult) {
        CloudFile cloudFile = null;

        if (rawResult != null) {
            @SuppressWarnings("unchecked")
            List<FileNode> fileNodes = (List<FileNode>) rawResult;
            if (fileNodes != null && fileNodes.size() == 1) {
                FileNode fileNode = fileNodes.get(0);
                DescriptionItem item = descriptionFactory.toDescriptionItem(fileNode, false);
                cloudFile = descriptionFactory.toCloudFile(item);
            }
        }
        return cloudFile;
    }
}
