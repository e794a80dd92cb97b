/*
 * Creates MmNotificationHandler instances from dependencies that the injector supplies once to
 * this factory. Each create() call returns a new handler, but because that class keeps its
 * notification builder in static fields, every handler made here updates the same notification.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.content.Context;

import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class MmNotificationHandlerFactoryImpl implements
        MmNotificationHandlerFactory {
    private final Log log;

    private final Context context;

    private final NotificationUtils notificationUtils;

    private final TransferStatusActivityUtils transferStatusUtils;

    private final NotificationFactory notificationFactory;

    private final PackageSignatureHelper signatureHelper;

    @Inject
    public MmNotificationHandlerFactoryImpl(final NotificationUtils notificationUtils, final Log log,
                                            @Named("download") final TransferStatusActivityUtils transferStatusUtils,
                                            final Context context, PackageSignatureHelper signatureHelper,
                                            final NotificationFactory notificationFactory) {
        this.notificationUtils = notificationUtils;
        this.transferStatusUtils = transferStatusUtils;
        this.log = log;
        this.context = context;
        this.signatureHelper = signatureHelper;
        this.notificationFactory = notificationFactory;
    }

    @Override
    public final MmNotificationHandler create() {
        return new MmNotificationHandler(notificationUtils, transferStatusUtils,
                log, context, signatureHelper, notificationFactory);
    }
}
