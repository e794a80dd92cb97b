/*
 * Builds upload actions for the two kinds of upload the app starts: uploads the user asks for
 * (plain or a content list) and the backup. The factory is injected once with every collaborator
 * an action needs and stores each one unchanged. Each factory method then passes all of them, with
 * the caller's Context and the mode flags, into a new UploadFileAction. Every action built here
 * shares those same injected instances, including the upload queue and the status updater.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.application.WifiConnectionStateListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Makes the upload actions: one per request, all working through the one UploadQueue.
 */
public class UploadFileActionFactory {

    private final Log log;
    /**
     * A Provider rather than the object itself: get() is called in each factory method, so
     * SyncUtils is resolved when an action is built, not when the factory is injected.
     */
    private final Provider<SyncUtils> syncUtils;
    private final PreferencesEndPoint preferences;
    private final Converter converter;
    private final NotificationUtils notificationUtils;
    private final PreferenceManager preferenceManager;
    private final ApiConfigManager apiConfigManager;
    private final SyncState syncState;
    private final UploadQueue uploadQueue;
    private final NotificationManager notificationManager;
    private final LocalDescriptionHelper localDescriptionHelper;
    /**
     * The same instance goes to every action. UploadStatusUiUpdater is a singleton holding the
     * backup flag and the cancel flag, so whatever one action sets there is seen by every other
     * action built here.
     */
    private final UploadStatusUiUpdater statusUiUpdater;
    private final LocalDataEndPoint localDataEndPoint;
    private final StorageMeterTaskFactory storageMeterTaskFactory;
    private final Resources resources;
    private final FileDownloadController fileDownloadController;
    private final WifiStatusProvider wifiStatusProvider;
    private final ToastFactory toastFactory;
    private final WifiConnectionStateListener wifiConnectionStateListener;
    private final WarningFactory warningFactory;
    /**
     * Holds the binding qualified "upload", not any other TransferStatusActivityUtils the object
     * graph may provide.
     */
    private final TransferStatusActivityUtils transferStatusUtils;
    private final NetworkSwitchingDialogs networkSwitchingDialogs;
    private final PackageSignatureHelper packageSignatureHelper;
    private final ActivityRuntimeState runtimeState;
    private final NotificationFactory notificationFactory;

    /**
     * Only stores the collaborators, with no checks. The factory has no other state and never
     * keeps a Context; each action gets its Context as an argument of the call that builds it.
     */
    @Inject
    public UploadFileActionFactory(Log log, Provider<SyncUtils> syncUtils, PreferencesEndPoint preferences,
            Converter converter, NotificationUtils notificationUtils, PreferenceManager preferenceManager,
            ApiConfigManager apiConfigManager, SyncState syncState, UploadQueue uploadQueue,
            NotificationManager notificationManager, LocalDescriptionHelper localDescriptionHelper,
            UploadStatusUiUpdater statusUiUpdater, LocalDataEndPoint localDataEndPoint,
            StorageMeterTaskFactory storageMeterTaskFactory, Resources resources,
            FileDownloadController fileDownloadController, WifiStatusProvider wifiStatusProvider,
            ToastFactory toastFactory, WifiConnectionStateListener wifiConnectionStateListener,
            WarningFactory warningFactory, @Named("upload") TransferStatusActivityUtils transferStatusUtils,
            NetworkSwitchingDialogs networkSwitchingDialogs, PackageSignatureHelper packageSignatureHelper,
            ActivityRuntimeState runtimeState, NotificationFactory notificationFactory) {
        this.log = log;
        this.syncUtils = syncUtils;
        this.preferences = preferences;
        this.converter = converter;
        this.notificationUtils = notificationUtils;
        this.preferenceManager = preferenceManager;
        this.apiConfigManager = apiConfigManager;
        this.syncState = syncState;
        this.uploadQueue = uploadQueue;
        this.notificationManager = notificationManager;
        this.localDescriptionHelper = localDescriptionHelper;
        this.statusUiUpdater = statusUiUpdater;
        this.localDataEndPoint = localDataEndPoint;
        this.storageMeterTaskFactory = storageMeterTaskFactory;
        this.resources = resources;
        this.fileDownloadController = fileDownloadController;
        this.wifiStatusProvider = wifiStatusProvider;
        this.toastFactory = toastFactory;
        this.wifiConnectionStateListener = wifiConnectionStateListener;
        this.warningFactory = warningFactory;
        this.transferStatusUtils = transferStatusUtils;
        this.networkSwitchingDialogs = networkSwitchingDialogs;
        this.packageSignatureHelper = packageSignatureHelper;
        this.runtimeState = runtimeState;
        this.notificationFactory = notificationFactory;
    }

    /**
     * An upload the user asked for; a silent one shows no progress. A content list (the items of
     * a content transfer) keeps its state, so an interrupted list is taken up again from the item
     * it stopped at.
     */
    public UploadFileAction create(Context context, boolean silent, boolean isContentList) {
        // A content list does not consult silent: this branch always passes false and true as the
        // two trailing flags to the longer constructor. For example, create(ctx, true, true) and
        // create(ctx, false, true) build the same action.
        if (isContentList) {
            // The 26 leading arguments are identical in all three calls, with the caller's context
            // placed between networkSwitchingDialogs and packageSignatureHelper. A change to
            // either constructor's parameters has to be repeated in every call here.
            return new UploadFileAction(log, syncUtils.get(), preferences, converter, notificationUtils,
                    preferenceManager, apiConfigManager, syncState, uploadQueue, notificationManager,
                    localDescriptionHelper, statusUiUpdater, localDataEndPoint, storageMeterTaskFactory, resources,
                    fileDownloadController, wifiStatusProvider, toastFactory, wifiConnectionStateListener,
                    warningFactory, transferStatusUtils, networkSwitchingDialogs, context, packageSignatureHelper,
                    runtimeState, notificationFactory, false, true);
        }
        // Everything that is not a content list goes through the shorter constructor, whose only
        // trailing flag is silent.
        return new UploadFileAction(log, syncUtils.get(), preferences, converter, notificationUtils,
                preferenceManager, apiConfigManager, syncState, uploadQueue, notificationManager,
                localDescriptionHelper, statusUiUpdater, localDataEndPoint, storageMeterTaskFactory, resources,
                fileDownloadController, wifiStatusProvider, toastFactory, wifiConnectionStateListener,
                warningFactory, transferStatusUtils, networkSwitchingDialogs, context, packageSignatureHelper,
                runtimeState, notificationFactory, silent);
    }

    /**
     * An upload of the backup; with postpone its items wait until the queue is started.
     */
    public UploadFileAction createUploadAction(Context context, boolean postpone) {
        // Uses the same longer constructor as a content list, with different trailing values:
        // postpone first, then false. So create(ctx, x, true) passes (false, true), while
        // createUploadAction(ctx, true) passes (true, false).
        return new UploadFileAction(log, syncUtils.get(), preferences, converter, notificationUtils,
                preferenceManager, apiConfigManager, syncState, uploadQueue, notificationManager,
                localDescriptionHelper, statusUiUpdater, localDataEndPoint, storageMeterTaskFactory, resources,
                fileDownloadController, wifiStatusProvider, toastFactory, wifiConnectionStateListener,
                warningFactory, transferStatusUtils, networkSwitchingDialogs, context, packageSignatureHelper,
                runtimeState, notificationFactory, postpone, false);
    }
}
