/*
 * Runs the details read on a new background thread and hands the outcome back to the main looper
 * through a Handler. The listener, the download and the toast therefore all run on the main
 * thread. The path flows from the action's arguments into readDetails, which asks the remote file
 * manager for one file node and fills a DescriptionItem whose subclass depends on item_type. The
 * filled item then goes to DownloadHelper and to the listener, while a ModelException yields a
 * toast and a cancel callback instead.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.DownloadHelper;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the action that reads the details of one file (of the vault or of a share: "path",
 * "item_type", "share_uid", "server") and then opens it: the file is downloaded and shown in the
 * app that views its type. The listener gets the file's DescriptionItem.
 */
public class RetrieveDetailsActionFactory {

    /**
     * Returned both as the action id and as the transfer type.
     */
    static final int ACTION_ID = 5;
    private static final String TAG = "RetrieveDetailsAction";

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    /**
     * The RemoteFileManager is obtained from the provider at read time, not at construction.
     */
    private final Provider<RemoteFileManager> remoteFileManagerProvider;
    private final DownloadHelper downloadHelper;
    private final ToastFactory toastFactory;

    @Inject
    public RetrieveDetailsActionFactory(Log log, ApiConfigManager apiConfigManager,
            Provider<RemoteFileManager> remoteFileManagerProvider, DownloadHelper downloadHelper, ToastFactory toastFactory) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.remoteFileManagerProvider = remoteFileManagerProvider;
        this.downloadHelper = downloadHelper;
        this.toastFactory = toastFactory;
    }

    public FileAction create(final Activity activity) {
        return new FileAction() {
            // Replaced on each execute call. getArguments returns the bundle of the latest call,
            // or an empty one before any call.
            private Bundle arguments = new Bundle();

            @Override
            public boolean execute(Bundle args, final FileActionListener listener) {
                arguments = args != null ? args : new Bundle();
                final String path = arguments.getString("path");
                // Without a path nothing is read and no thread starts; false tells the caller the
                // action did not run.
                if (path == null) {
                    return false;
                }
                // Captured so the posted runnables can hand this action to the listener; inside
                // them, this would mean the runnable.
                final FileAction action = this;
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the main thread, because readDetails calls getFileNode
                            // synchronously.
                            final DescriptionItem item = readDetails(arguments, path);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The item is downloaded first, then reported. If the listener
                                    // is null, only the download happens.
                                    downloadHelper.downloadItem(item, true, false);
                                    if (listener != null) {
                                        listener.onFileActionResult(action, item);
                                    }
                                }
                            });
                        } catch (ModelException e) {
                            // Logs only the error code, not the exception's stack trace.
                            log.e(TAG, "details of ", path, " not read: ", e.getCode());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The toast text comes from the activity passed to create, so
                                    // that activity is held until this runnable runs.
                                    toastFactory.makeToast(activity.getString(R.string.file_details_failed), Toast.LENGTH_LONG).show();
                                    if (listener != null) {
                                        listener.shouldCancel(action);
                                    }
                                }
                            });
                        }
                    }
                }, TAG).start();
                // True only means the read was started; the result arrives later through the
                // listener.
                return true;
            }

            @Override
            public int getActionId() {
                return ACTION_ID;
            }

            @Override
            public int getTransferType() {
                return ACTION_ID;
            }

            @Override
            public Bundle getArguments() {
                return arguments;
            }
        };
    }

    /**
     * Package-private and synchronous, so call it off the main thread as execute does. Example:
     * path "/a/b.jpg" with item_type "PICTURE" and no node returned gives a PictureDescriptionItem
     * named by Path.retrieveFileNameFromPath("/a/b.jpg").
     */
    DescriptionItem readDetails(Bundle arguments, String path) throws ModelException {
        String type = arguments.getString("item_type");
        FileDetailQueryParameters parameters = new FileDetailQueryParameters();
        List<Path> branches = new ArrayList<Path>();
        branches.add(new Path(path));
        // The query takes a list of branches; here it always holds exactly this one path.
        parameters.setListOfBranches(branches);
        parameters.setTypeOfItem(type);
        parameters.setShareUid(arguments.getString("share_uid"));
        parameters.setServer(arguments.getString("server"));
        ItemRepositoryQuery repositoryQuery = new ItemRepositoryQuery();
        repositoryQuery.setRepositoryName(apiConfigManager.getRepositoryName());
        // The third argument is passed as null. A null node is handled below rather than treated
        // as an error.
        FileNode node = remoteFileManagerProvider.get().getFileNode(repositoryQuery, parameters, null);
        DescriptionItem item = newItem(type);
        item.setIdPathFile(path);
        // share_uid and server are copied onto the item whether or not they are null, as they were
        // into the query.
        item.setShareUid(arguments.getString("share_uid"));
        item.setServer(arguments.getString("server"));
        if (node != null) {
            item.setFileName(node.getName());
            item.setSize(node.getSize());
            item.setExtension(node.getExtension());
            // The token is stored as both the resource uid and the content token. When it is null,
            // both keep the values the new item starts with.
            if (node.getContentToken() != null) {
                item.setResourceUid(node.getContentToken());
                item.setContentToken(node.getContentToken());
            }
        } else {
            // Without a node, only the name is derived from the path; size and extension stay
            // unset.
            item.setFileName(Path.retrieveFileNameFromPath(path));
        }
        return item;
    }

    /**
     * Matching is exact and case-sensitive, and calling equals on the constant makes a null type
     * safe. "MOVIE" gives a MovieDescriptionItem, while "movie" or null falls through to a plain
     * DescriptionItem.
     */
    static DescriptionItem newItem(String type) {
        if ("PICTURE".equals(type)) {
            return new PictureDescriptionItem();
        }
        if ("MOVIE".equals(type)) {
            return new MovieDescriptionItem();
        }
        if ("SONG".equals(type)) {
            return new SongDescriptionItem();
        }
        if ("DOCUMENT".equals(type)) {
            return new DocumentDescriptionItem();
        }
        return new DescriptionItem();
    }
}
