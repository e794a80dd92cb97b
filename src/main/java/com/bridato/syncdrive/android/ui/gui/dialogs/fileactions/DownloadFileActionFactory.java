/*
 * Holds one set of injected collaborators and hands the same instances to every action it builds,
 * so one download action differs from the next only in its timeout. Both create methods work out
 * the timeout the same way from the file size and pass it to the action's constructor along with
 * the shared dependencies. The offline-access variant also receives the playable URL helper, which
 * the plain download action is not given. Nothing is cached between calls, and each call returns a
 * new action object.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactory;
import com.bridato.syncdrive.android.ui.offline.fileactions.OfflineAccessFileAction;
import com.bridato.syncdrive.android.ui.util.PlayableUrlHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.minonia.storage.DataStorage;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Makes the download actions. A download is given up after a minute without progress, plus a
 * millisecond per kilobyte of the file, so large files on slow networks get more patience.
 */
public class DownloadFileActionFactory {

    /**
     * Base part of the timeout, in milliseconds. It is package-private, so classes in this package
     * can read the same figure.
     */
    static final long BASE_TIMEOUT_MS = 60000L;

    private final Log log;
    private final Converter converter;
    private final TypeRecognizationUtils typeRecognizationUtils;
    private final DownloadDescriptionItemHolder itemHolder;
    private final ApiConfigManager apiConfigManager;
    private final DownloadQueue downloadQueue;
    private final DataStorage storage;
    private final FileDownloadController downloadController;
    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    private final LocalDescriptionHelper localDescriptionHelper;
    private final NetworkSwitchingDialogs networkSwitchingDialogs;
    private final ToastFactory toastFactory;
    private final NotificationHandlerFactory notificationHandlerFactory;
    private final TransferStatusActivityUtils transferStatusUtils;
    private final Context context;
    private final InstrumentationManager instrumentationManager;
    private final PermissionManager permissionManager;
    /**
     * Only createOfflineAccessAction passes this on; create does not use it.
     */
    private final PlayableUrlHelper playableUrlHelper;

    @Inject
    public DownloadFileActionFactory(Log log, Converter converter, TypeRecognizationUtils typeRecognizationUtils,
            DownloadDescriptionItemHolder itemHolder, ApiConfigManager apiConfigManager, DownloadQueue downloadQueue,
            DataStorage storage, FileDownloadController downloadController,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, LocalDescriptionHelper localDescriptionHelper,
            NetworkSwitchingDialogs networkSwitchingDialogs, ToastFactory toastFactory,
            NotificationHandlerFactory notificationHandlerFactory,
            @Named("download") TransferStatusActivityUtils transferStatusUtils, Context context,
            InstrumentationManager instrumentationManager, PermissionManager permissionManager,
            PlayableUrlHelper playableUrlHelper) {
        this.log = log;
        this.converter = converter;
        this.typeRecognizationUtils = typeRecognizationUtils;
        this.itemHolder = itemHolder;
        this.apiConfigManager = apiConfigManager;
        this.downloadQueue = downloadQueue;
        this.storage = storage;
        this.downloadController = downloadController;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.localDescriptionHelper = localDescriptionHelper;
        this.networkSwitchingDialogs = networkSwitchingDialogs;
        this.toastFactory = toastFactory;
        this.notificationHandlerFactory = notificationHandlerFactory;
        this.transferStatusUtils = transferStatusUtils;
        this.context = context;
        this.instrumentationManager = instrumentationManager;
        this.permissionManager = permissionManager;
        this.playableUrlHelper = playableUrlHelper;
    }

    /**
     * Returns a new DownloadFileAction on each call. The size is divided by 1024 to get the extra
     * milliseconds, and a negative size is clamped to zero, so the timeout never drops below the
     * base.
     */
    public DownloadFileAction create(long downloadFileSize) {
        // Example: 10,485,760 bytes adds 10,240 ms, for 70,240 ms in all. 1,023 bytes adds 0
        // because of integer division, and -5 is clamped to 0, giving 60,000. Even Long.MAX_VALUE
        // divided by 1024, plus 60,000, stays within a long.
        long timeout = BASE_TIMEOUT_MS + Math.max(0L, downloadFileSize) / 1024L;
        return new DownloadFileAction(log, converter, typeRecognizationUtils, itemHolder, apiConfigManager,
                downloadQueue, storage, downloadController, thumbnailCacheManagerProvider, localDescriptionHelper,
                networkSwitchingDialogs, toastFactory, notificationHandlerFactory, transferStatusUtils, context,
                timeout, instrumentationManager, permissionManager);
    }

    /**
     * A download that keeps the files for offline access (in the cache folder) and records on each
     * item whether it is pending, downloaded or failed.
     */
    public OfflineAccessFileAction createOfflineAccessAction(long downloadFileSize) {
        // Same formula as create; keep the two in step if the timeout rule changes.
        long timeout = BASE_TIMEOUT_MS + Math.max(0L, downloadFileSize) / 1024L;
        // Unlike create, this passes playableUrlHelper, and it comes before permissionManager in
        // the argument list.
        return new OfflineAccessFileAction(log, converter, typeRecognizationUtils, itemHolder, apiConfigManager,
                downloadQueue, storage, downloadController, thumbnailCacheManagerProvider, localDescriptionHelper,
                networkSwitchingDialogs, toastFactory, notificationHandlerFactory, transferStatusUtils, context,
                timeout, instrumentationManager, playableUrlHelper, permissionManager);
    }
}
