package com.bridato.syncdrive.android.model.visitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks, off the UI thread, whether an item shown from the vault has a copy on the device (its
 * own local path, or the file the local media store knows under the item's path) and tells the
 * callback: onItemOpened with the local copy, or onItemAction to show the item from the cloud.
 */
public class LocalCacheValidator {

    private static final String TAG = "LocalCacheValidator";

    private final Context context;
    private final Log log;
    private final LocalDescriptionHelper localDescriptionHelper;
    private final LocalCacheValidator$Callback callback;
    private final int containerId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object extra;

    LocalCacheValidator(Context context, Log log, LocalDescriptionHelper localDescriptionHelper,
            LocalCacheValidator$Callback callback, int containerId) {
        this.context = context;
        this.log = log;
        this.localDescriptionHelper = localDescriptionHelper;
        this.callback = callback;
        this.containerId = containerId;
    }

    /**
     * What the callback gets back with the result (for example the item's position).
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void validate(final DescriptionItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<String>();
                String found = null;
                String own = item.getLocalFilePath();
                if (!TextUtils.isEmpty(own)) {
                    paths.add(own);
                    if (new File(own).exists()) {
                        found = own;
                    }
                }
                if (found == null && !TextUtils.isEmpty(item.getIdPathFile())) {
                    String local = localDescriptionHelper.getLocalFilePath(context, item.getIdPathFile(), item.getFileType());
                    if (!TextUtils.isEmpty(local)) {
                        paths.add(local);
                        if (new File(local).exists()) {
                            found = local;
                        }
                    }
                }
                final String localPath = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback.onPathsChecked(paths)) {
                            return;
                        }
                        if (localPath != null) {
                            item.setLocalFilePath(localPath);
                            item.setLinkFound(true);
                            callback.onItemOpened(item, extra);
                        } else {
                            log.d(TAG, "no local copy of ", item.getFileName());
                            callback.onItemAction(containerId, item, extra);
                        }
                    }
                });
            }
        }, TAG).start();
    }
}
