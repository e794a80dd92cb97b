/*
 * Turns the generic download action into one that fetches an item for offline access.
 * createQueryDto builds the download query from the fragment's argument bundle. For songs and
 * movies it swaps the stored path for a playable URL, and for pictures it uses a preview URL sized
 * to the screen. The three download callbacks each run the parent's handling first and then record
 * the matching offline-access state on the item, skipping the update when the item is null.
 */
package com.bridato.syncdrive.android.ui.offline.fileactions;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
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
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactory;
import com.bridato.syncdrive.android.ui.util.PlayableUrlHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem$OfflineAccessItemState;
import com.minonia.storage.DataStorage;
import com.minonia.util.Log;

public class OfflineAccessFileAction extends DownloadFileAction {
    /**
     * Supplies the song and movie URLs that createQueryDto uses as download paths; only this
     * subclass uses it, so it is kept here rather than passed to the parent.
     */
    private final PlayableUrlHelper playableUrlHelper;

    public OfflineAccessFileAction(Log log,
                                 Converter converter,
                                 TypeRecognizationUtils typeRecognizationUtils,
                                 DownloadDescriptionItemHolder downloadDescriptionItemHolder,
                                 ApiConfigManager apiConfigManager,
                                 DownloadQueue downloadQueue,
                                 DataStorage storage,
                                 FileDownloadController downloadController,
                                 ThumbnailCacheManagerProvider mThumbnailCacheProvider,
                                 LocalDescriptionHelper localDescriptionHelper,
                                 NetworkSwitchingDialogs networkSwitchingDialogs,
                                 ToastFactory toastFactory,
                                 NotificationHandlerFactory notificationHandlerFactory,
                                 TransferStatusActivityUtils transferStatusActivityUtils,
                                 Context context,
                                 long downloadTimeout,
                                 InstrumentationManager instrumentationManager,
                                 PlayableUrlHelper playableUrlHelper,
                                 PermissionManager permissionManager) {
        // Every collaborator except playableUrlHelper goes to the parent, which owns the shared
        // download flow.
        super(
                log,
                converter,
                typeRecognizationUtils,
                downloadDescriptionItemHolder,
                apiConfigManager,
                downloadQueue,
                storage,
                downloadController,
                mThumbnailCacheProvider,
                localDescriptionHelper,
                networkSwitchingDialogs,
                toastFactory,
                notificationHandlerFactory,
                transferStatusActivityUtils,
                context,
                downloadTimeout,
                instrumentationManager,
                permissionManager
        );
        this.playableUrlHelper = playableUrlHelper;
    }

    @Override
    public final int getActionType() {
        // A fixed constant identifies this action type; it does not depend on any item.
        return 16;
    }

    @Override
    protected final ItemQueryDto createQueryDto(DescriptionItem descItem) {
        // Every query field except the path comes from this bundle. The "item_type" entry is
        // expected to be present, because its value is searched with contains() below.
        Bundle arguments = getArguments();
        ItemQueryDto queryDto = new ItemQueryDto();
        queryDto.setTypeOfItem(arguments.getString("item_type"));
        queryDto.setOnlyPreview(false);
        // The stored path is the default and is kept for any item type that matches none of the
        // three checks below.
        String path = arguments.getString("path");
        queryDto.setMimeType("");
        queryDto.setFileName(arguments.getString("name"));
        queryDto.setSize(arguments.getLong("size"));
        queryDto.setContentToken(arguments.getString("content_token"));
        // Marks the query as an offline-access download rather than a plain one.
        queryDto.setDownloadForOffline(true);
        // The checks are substring matches taken in order, so a type containing both "SONG" and
        // "MOVIE" gets the song URL. The content token here comes from descItem, not from the
        // "content_token" argument, so descItem must be non-null for these types.
        if(queryDto.getTypeOfItem().contains("SONG")) {
            path = playableUrlHelper.getSongUrl(descItem.getContentToken());
        } else if (queryDto.getTypeOfItem().contains("MOVIE")) {
            path = playableUrlHelper.getMovieUrl(descItem.getContentToken());
        } else if (queryDto.getTypeOfItem().contains("PICTURE")) {
            // The preview is requested at the default display's pixel size; on a 1080x1920 screen
            // this asks for a 1080x1920 preview.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            path = descItem.getPreviewUrl(display.getWidth(), display.getHeight());
        }
        queryDto.setPath(new Path(path));
        queryDto.setShareUid(arguments.getString("share_uid"));
        queryDto.setServer(arguments.getString("server"));
        return queryDto;
    }

    @Override
    protected final void onDownloadPending(DescriptionItem descriptionItem) {
        super.onDownloadPending(descriptionItem);
        // A null item is tolerated: the parent's handling has already run, and only the state
        // update is skipped.
        if (null != descriptionItem) {
            // The pending state is written after the parent's handling, so it is the last change
            // made for this event.
            descriptionItem.setOfflineAccessItemState(DescriptionItem$OfflineAccessItemState.PENDING);
        }
    }

    @Override
    protected final void onDownloadSuccess(DescriptionItem descriptionItem) {
        super.onDownloadSuccess(descriptionItem);
        if (null != descriptionItem) {
            // Downloaded is recorded only after the parent has finished its success handling.
            descriptionItem.setOfflineAccessItemState(DescriptionItem$OfflineAccessItemState.DOWNLOADED);
        }
    }

    @Override
    protected final void onDownloadFailed(DescriptionItem descriptionItem) {
        super.onDownloadFailed(descriptionItem);
        if (null != descriptionItem) {
            // Failed is recorded after the parent's failure handling, in the same order as the
            // other callbacks.
            descriptionItem.setOfflineAccessItemState(DescriptionItem$OfflineAccessItemState.FAILED);
        }
    }
}
