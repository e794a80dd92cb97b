/*
 * Turns one or more listing items into a single download action. The item sizes are summed, and
 * the first item's fields go into the action's bundle with the batch total, the item count and a
 * copy of the whole list. The action comes from the factory's offline-access method when
 * forOffline is set, else from the sync listener's download method. Its listener opens each
 * finished file on the main thread when openWhenDone asks for it. A toast reports a started action
 * and a log line one that did not start.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileActionFactory;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Downloads items of the screens (files of the vault or of a share) through a download action,
 * as one batch; with openWhenDone each file opens in the app that views its type once it is on
 * the device, with forOffline it is kept for offline use.
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";

    private final Context context;
    private final Log log;
    private final Provider<SyncListener> syncListenerProvider;
    private final ToastFactory toastFactory;
    private final BaseActivityUtils baseActivityUtils;
    private final DownloadFileActionFactory downloadFileActionFactory;
    /**
     * Bound to the main looper so that openItem runs on the UI thread, whatever thread reports the
     * action's result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Inject
    public DownloadHelper(Context context, Log log, Provider<SyncListener> syncListenerProvider, ToastFactory toastFactory,
            BaseActivityUtils baseActivityUtils, DownloadFileActionFactory downloadFileActionFactory) {
        this.context = context;
        this.log = log;
        this.syncListenerProvider = syncListenerProvider;
        this.toastFactory = toastFactory;
        this.baseActivityUtils = baseActivityUtils;
        this.downloadFileActionFactory = downloadFileActionFactory;
    }

    /**
     * Wraps the one item in a list so that single and batch downloads take the same path.
     */
    public void downloadItem(DescriptionItem item, boolean openWhenDone, boolean forOffline) {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        items.add(item);
        downloadItems(items, openWhenDone, forOffline);
    }

    public void downloadItems(List<DescriptionItem> items, final boolean openWhenDone, boolean forOffline) {
        // With a null or empty list no action is created and no toast is shown.
        if (items == null || items.isEmpty()) {
            return;
        }
        long size = 0;
        for (DescriptionItem item : items) {
            // Negative sizes count as zero, so an unknown size cannot lower the total; for example
            // sizes 100, -1 and 50 give 150.
            size += Math.max(0L, item.getSize());
        }
        DescriptionItem first = items.get(0);
        Bundle bundle = new Bundle();
        // The first item stands for the batch: its download address when it has one, else its id
        // path.
        bundle.putString("path", first.getDownloadUrl() != null ? first.getDownloadUrl() : first.getIdPathFile());
        bundle.putString("item_type", first.getFileType());
        bundle.putString("name", first.getFileName());
        bundle.putLong("size", first.getSize());
        bundle.putString("content_token", first.getContentToken());
        bundle.putString("share_uid", first.getShareUid());
        bundle.putString("server", first.getServer());
        bundle.putBoolean("download_for_offline", forOffline);
        bundle.putLong("overall_size", size);
        bundle.putInt("batch_item_count", items.size());
        // The container is given a new list built from the caller's, so later changes to the
        // caller's list do not alter it.
        bundle.putSerializable("description_container", new DescriptionContainer<DescriptionItem>(-1, new ArrayList<DescriptionItem>(items)));
        // A second copy is kept for the listener, which compares finished paths against it after
        // this method has returned.
        final List<DescriptionItem> batch = new ArrayList<DescriptionItem>(items);
        // Both kinds of action receive the summed size of the whole batch, not the first item's
        // size.
        FileAction action = forOffline ? downloadFileActionFactory.createOfflineAccessAction(size)
                : syncListenerProvider.get().createDownloadFileAction(size);
        boolean started = action.execute(bundle, new FileActionListener() {
            @Override
            public boolean onFileActionResult(FileAction fileAction, Object result) {
                // Only a String result is read as a finished file's local path, and every batch
                // item whose local path equals it is opened.
                if (openWhenDone && result instanceof String) {
                    for (final DescriptionItem item : batch) {
                        if (result.equals(item.getLocalFilePath())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    baseActivityUtils.openItem(item);
                                }
                            });
                        }
                    }
                }
                return true;
            }

            @Override
            public void onFileActionProgress(FileAction fileAction, long progress, long total) {
            }

            @Override
            public boolean shouldCancel(FileAction fileAction) {
                return true;
            }

            @Override
            public boolean shouldRetry(FileAction fileAction) {
                return false;
            }
        });
        // execute reports whether the action started; for a batch the toast still names only the
        // first item.
        if (started) {
            toastFactory.makeToast(context.getString(R.string.download_started, first.getFileName()), Toast.LENGTH_SHORT).show();
        } else {
            log.w(TAG, "download of ", first.getFileName(), " not started");
        }
    }
}
