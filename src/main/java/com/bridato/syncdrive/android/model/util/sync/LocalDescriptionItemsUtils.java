/*
 * Builds the list of local media items to sync. getItemsToSync walks
 * SyncConfigurationPrefHelper.SYNC_KEYS in order and handles each key that is enabled, or every
 * key when includeAllItems is true. Photo, video and music keys are filled by queryItems, which
 * reads rows through a cursor from LocalDescriptionFactory, drops excluded or duplicate paths and
 * fixes file sizes. The document key instead walks files through a LocalFileBrowser. While
 * filtering, every step checks SyncState for an interruption, and calls resetSyncState and stops
 * its part of the work when it finds one.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowser;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowserFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.minonia.cloudsdk.utils.ContentType;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper$ContentType;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * This class is responsible for handling of sync settings and retrieval of 
 * media from the system repository that match the requested criteria
 */
public class LocalDescriptionItemsUtils {

    private final Log log;

    private final ExcludePathsHelper excludePathsHelper;
    private final SyncConfigurationPrefHelper syncConfigPrefHelper;
    private final ApiConfigManager apiConfigManager;
    private final LocalDescriptionFactory localDescriptionFactory;
    private final LocalDescriptionHelper localDescriptionHelper;
    private final FileFactory fileFactory;
    final SyncState syncState;
    private final LocalFileBrowserFactory localFileBrowserFactory;
    private final SyncUtils syncUtils;
    private final Context context;
    private final PathsConfig pathsConfig;

    @Inject
    public LocalDescriptionItemsUtils(Log log, ExcludePathsHelper excludePathsHelper,
            SyncConfigurationPrefHelper syncConfigPrefHelper,
            ApiConfigManager apiConfigManager, LocalDescriptionFactory localDescriptionFactory,
            LocalDescriptionHelper localDescriptionHelper, FileFactory fileFactory, SyncState syncState,
            LocalFileBrowserFactory localFileBrowserFactory, SyncUtils syncUtils, Context context,
            PathsConfig pathsConfig) {
        this.log = log;
        this.excludePathsHelper = excludePathsHelper;
        this.syncConfigPrefHelper = syncConfigPrefHelper;
        this.apiConfigManager = apiConfigManager;
        this.localDescriptionFactory = localDescriptionFactory;
        this.localDescriptionHelper = localDescriptionHelper;
        this.fileFactory = fileFactory;
        this.syncState = syncState;
        this.localFileBrowserFactory = localFileBrowserFactory;
        this.syncUtils = syncUtils;
        this.context = context;
        this.pathsConfig = pathsConfig;
    }

    /**
     * This api identifies the photos, videos, music and DOCUMENTS from the system repository
     * 
     * @param includeAllItems 
     *            value True indicates if the type of an item is to be used in
     *            the list of DescriptionItems, irrespective of its sync settings
     * @return List containing DescriptionItems, null if no type is selected or no document is found
     */
    public final List<DescriptionItem> getItemsToSync(final boolean includeAllItems) {
        // One query object is shared by every key. When a key's type query is disabled, its type
        // is cleared, so that key lists no media.
        ListQueryDto listQueryDto = new ListQueryDto();
        // Exclusion rules are needed only when filtering. With includeAllItems, the exclusion and
        // interruption checks below are skipped, apart from isCancelled().
        if(!includeAllItems) {
            excludePathsHelper.loadExcludedPaths(pathsConfig);
        }
        // Stays null until some key is selected, which gives the null result when none is.
        List<DescriptionItem> itemsToSync = null;
        for (int i = 0; i < SyncConfigurationPrefHelper.SYNC_KEYS.length; i++) {
            String syncKey = SyncConfigurationPrefHelper.SYNC_KEYS[i];
            if (includeAllItems || syncConfigPrefHelper.isSyncEnabled(syncKey)) {
                if (itemsToSync == null) {
                    itemsToSync = new ArrayList<DescriptionItem>();
                }
                if ("photos.sync".equals(syncKey) && apiConfigManager.isPhotoTypeQueryEnabled()) {
                    listQueryDto.setTypeOfItem("PICTURE");
                } else if ("videos.sync".equals(syncKey) && apiConfigManager.isVideoTypeQueryEnabled()) {
                    listQueryDto.setTypeOfItem("MOVIE");
                } else if ("music.sync".equals(syncKey) && apiConfigManager.isMusicTypeQueryEnabled()) {
                    listQueryDto.setTypeOfItem("SONG");
                } else if ("document.sync".equals(syncKey) && apiConfigManager.isDocumentTypeQueryEnabled()) {
                    listQueryDto.setTypeOfItem("DOCUMENT");
                } else {
                    listQueryDto.setTypeOfItem(null);
                }
                // The document key is served by walking files instead of by a cursor query.
                if ("document.sync".equals(syncKey)) {
                    LocalFileBrowser localFileBrowser = localFileBrowserFactory.create(true);
                    localFileBrowser.setFileVisitor(new LocalFileBrowser.FileTypeVisitor() {

                        @Override
                        public boolean accept(File file) {
                            Boolean accept = true;
                            // While filtering, an interruption resets the sync state and rejects
                            // the file. Otherwise a file is kept unless the exclusion rules match
                            // it.
                            if (!includeAllItems && syncState.isInterrupted()) {
                                resetSyncState();
                                accept = false;
                            } else if (accept && (includeAllItems || !excludePathsHelper.isFileExcluded(file, context, pathsConfig))) {
                                accept = true;
                            } else {
                                accept = false;
                            }
                            return accept.booleanValue();
                        }

                        @Override
                        public boolean isCancelled() {
                            // Reports an interruption even when includeAllItems is true, unlike
                            // accept() and the check below.
                            return syncState.isInterrupted();
                        }

                        @Override
                        public void onCancelled() {
                            resetSyncState();
                        }
                    });

                    List<DescriptionItem> filesToSync;
                    // Checked once more before the walk starts, so an interruption that is already
                    // pending skips the listing entirely.
                    if (!includeAllItems && syncState.isInterrupted()) {
                        resetSyncState();
                        filesToSync = null;
                    } else {
                        filesToSync = localFileBrowser.listFiles();
                    }
                    if (filesToSync != null) {
                        itemsToSync.addAll(filesToSync);
                    }
                    // This is the only place an empty list becomes null. A run that never reaches
                    // the document key can therefore return an empty list.
                    if (itemsToSync.size() == 0) {
                        itemsToSync = null;
                    }
                    // Returns at once, so keys after the document key in SYNC_KEYS are not
                    // visited. Items from earlier keys stay in the list.
                    return itemsToSync;
                } else {
                    // Picks the exclusion category from the key. Any key other than photos, videos
                    // or music maps to DOCUMENTS.
                    queryItems(itemsToSync, listQueryDto, "photos.sync".equals(syncKey) ? ExcludePathsHelper$ContentType.PICTURES : (
                            ("videos.sync".equals(syncKey) ? ExcludePathsHelper$ContentType.VIDEOS : (
                            ("music.sync".equals(syncKey) ? ExcludePathsHelper$ContentType.MUSIC : ExcludePathsHelper$ContentType.DOCUMENTS)
                            ))), includeAllItems
                            );
                }
            }
        }
        return itemsToSync;
    }

    /**
     * Appends matching rows to the caller's list. It never replaces or clears that list.
     */
    private void queryItems(List<DescriptionItem> itemsToSync, ListQueryDto listQueryDto, ExcludePathsHelper$ContentType contentType, boolean includeAllItems) {

        Cursor cursor = null;
        try {
            // On ModelException the cursor stays null, and this content type adds nothing.
            cursor = localDescriptionFactory.createCursor(context, listQueryDto);
        } catch (ModelException me) {
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                // Moves from before the first row to the first row. getCount() > 0 guarantees that
                // row exists.
                cursor.moveToNext();
                Set<String> dedupSet = new HashSet<String>();
                while (!cursor.isAfterLast()) {
                    // Stops partway through the scan. Items already added stay in the list, and
                    // the caller goes on to the next key.
                    if (!includeAllItems && syncState.isInterrupted()) {
                        resetSyncState();
                        LocalDescriptionHelper.closeCursor(cursor);
                        return;
                    }
                    DescriptionItem currentItem = localDescriptionFactory.createDescriptionItem(cursor, listQueryDto,
                            context, false);
                    if (currentItem != null) {
                        String curPath = currentItem.getLocalFilePath();
                        if (!TextUtils.isEmpty(curPath) && (includeAllItems || 
                                !excludePathsHelper.isExcluded(curPath, contentType, pathsConfig))) {
                            // The size stays -1 when the file is missing. Only a positive size
                            // replaces the item's content type, so a missing or empty file is
                            // still added with its original type and size.
                            long resolvedSize = -1;
                            File cFile = fileFactory.createFile(curPath);
                            if (cFile.exists()) {
                                resolvedSize = cFile.length();
                            }
                            if (resolvedSize > 0) {
                                currentItem.setContentType(new ContentType(currentItem.getContentType().getType(), resolvedSize));
                            }
                            // Deduplicates by path, so same-named files in different folders are
                            // all kept. The set is per call, so duplicates across content types
                            // are not removed.
                            if (!dedupSet.contains(curPath)) {
                                itemsToSync.add(currentItem);
                                dedupSet.add(curPath);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            // close cursor
            LocalDescriptionHelper.closeCursor(cursor);
        }

    }

    /**
     * Called at each point where an interruption is seen while filtering. It calls onSyncStarted()
     * before resumeSync().
     */
    final void resetSyncState() {
        syncUtils.onSyncStarted();
        syncUtils.resumeSync();
    }


}
