/*
 * Creates NotificationHandler instances, one for each DownloadFileAction; every other dependency
 * is injected once into this factory and passed unchanged to each handler. Handlers created here
 * share the same item holder, download queue and preferences. Because NotificationHandler keeps
 * its progress builder in static fields, they also share one progress notification under id 2.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.content.Context;

import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Singleton scope means the injector hands the same factory, and so the same collaborators, to
 * every caller.
 */
@Singleton
public class NotificationHandlerFactoryImpl implements NotificationHandlerFactory {
    private final PreferencesEndPoint preferences;

    private final NotificationUtils notificationUtils;

    private final DownloadDescriptionItemHolder itemHolder;

    private final Log log;

    private final WarningFactory warningFactory;

    private final DownloadQueue downloadQueue;

    private final Context context;

    /**
     * Holds the binding named "download", and every created handler receives this same instance.
     */
    private final TransferStatusActivityUtils transferStatusUtils;

    private final PackageSignatureHelper signatureHelper;

    private final NotificationFactory notificationFactory;

    @Inject
    public NotificationHandlerFactoryImpl(final PreferencesEndPoint preferences,
                                          final NotificationUtils notificationUtils, DownloadDescriptionItemHolder itemHolder,
                                          final Log log, final DownloadQueue downloadQueue,
                                          final WarningFactory warningFactory,
                                          @Named("download") final TransferStatusActivityUtils transferStatusUtils,
                                          final Context context,
                                          PackageSignatureHelper signatureHelper,
                                          final NotificationFactory notificationFactory) {
        this.preferences = preferences;
        this.notificationUtils = notificationUtils;
        this.itemHolder = itemHolder;
        this.log = log;
        this.downloadQueue = downloadQueue;
        this.warningFactory = warningFactory;
        this.transferStatusUtils = transferStatusUtils;
        this.context = context;
        this.signatureHelper = signatureHelper;
        this.notificationFactory = notificationFactory;
    }

    @Override
    public final NotificationHandler create(DownloadFileAction downloadFileAction) {
        // The download action is the only argument that changes from call to call; ActionListener
        // cancels it, and the id of the pending dialog comes from it.
        return new NotificationHandler(preferences, notificationUtils,
                itemHolder, log, downloadQueue, warningFactory, transferStatusUtils,
                context, downloadFileAction, signatureHelper, notificationFactory);
    }
}
