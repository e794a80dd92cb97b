package com.bridato.syncdrive.android.ui.description.visitor;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.adapters.AbstractDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.fragments.DownloadHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.io.File;

/**
 * Opens the description items of a listing: an item with a local copy opens at once in the app
 * that views its type, a large one is streamed, any other is downloaded first and opened when it
 * is there. In share mode the items belong to a share (setShareItem), which the download goes
 * through. The listing's adapter is redrawn when an item changes state.
 */
public class DescriptionFilesVisitor {

    private final Fragment host;
    private final int mode;
    private final int position;
    private final AbstractDescriptionItemAdapter<?> adapter;
    private final InstrumentationManager instrumentationManager;
    private final BaseActivityUtils baseActivityUtils;
    private final ApiConfigManager apiConfigManager;
    private final DownloadHelper downloadHelper;
    private boolean shareMode;
    private ShareDescriptionItem shareItem;

    DescriptionFilesVisitor(Fragment host, int mode, int position, AbstractDescriptionItemAdapter<?> adapter,
            InstrumentationManager instrumentationManager, BaseActivityUtils baseActivityUtils,
            ApiConfigManager apiConfigManager, DownloadHelper downloadHelper) {
        this.host = host;
        this.mode = mode;
        this.position = position;
        this.adapter = adapter;
        this.instrumentationManager = instrumentationManager;
        this.baseActivityUtils = baseActivityUtils;
        this.apiConfigManager = apiConfigManager;
        this.downloadHelper = downloadHelper;
    }

    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
    }

    /**
     * The share the opened items belong to.
     */
    public void setShareItem(ShareDescriptionItem shareItem) {
        this.shareItem = shareItem;
    }

    /**
     * Opens the item, downloading it first when there is no local copy.
     */
    public void open(DescriptionItem item) {
        if (item == null || host.getActivity() == null) {
            return;
        }
        if (instrumentationManager != null) {
            instrumentationManager.trackAction(shareMode ? "OpenSharedFile" : "OpenFile");
        }
        String localPath = item.getLocalFilePath();
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            baseActivityUtils.openItem(item);
            return;
        }
        if (shareMode && shareItem != null && TextUtils.isEmpty(item.getShareUid())) {
            item.setShareUid(shareItem.getContentToken());
        }
        long threshold = apiConfigManager.getLargeFileThresholdKb() * 1024L;
        if (threshold > 0 && item.getSize() >= threshold) {
            baseActivityUtils.openLargeItem(item);
        } else {
            downloadHelper.downloadItem(item, true, false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the item: at once from its local copy or its address, without downloading it.
     */
    public void show(DescriptionItem item) {
        if (item == null || host.getActivity() == null) {
            return;
        }
        baseActivityUtils.openItem(item);
    }

}
