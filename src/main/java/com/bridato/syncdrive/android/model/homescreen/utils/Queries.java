package com.bridato.syncdrive.android.model.homescreen.utils;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.util.Log;

/**
 * The queries behind the home screen's categories (GALLERY, SONG, DOCUMENT, ...): what kind of
 * local content each one stands for and the listing it opens, paged by 40 items.
 */
public class Queries {

    static final int PAGE_SIZE = 40;

    private final SyncConfigurationPrefHelper syncConfigurationPrefHelper;
    private final Log log;

    public Queries(SyncConfigurationPrefHelper syncConfigurationPrefHelper, Log log) {
        this.syncConfigurationPrefHelper = syncConfigurationPrefHelper;
        this.log = log;
    }

    /**
     * The kind of local content of the category, as LocalDescriptionChecker knows it: the gallery
     * counts its pictures (or its videos when only videos are backed up).
     */
    public String getLocalPath(String category) {
        if ("GALLERY".equals(category)) {
            return syncConfigurationPrefHelper.isSyncEnabled("photos.sync")
                    || !syncConfigurationPrefHelper.isSyncEnabled("videos.sync") ? "PICTURE" : "MOVIE";
        }
        return category;
    }

    /**
     * The listing of the category's items, first page.
     */
    public QueryDto getQueryDto(String category) {
        ListQueryDto query = new ListQueryDto();
        query.setTypeOfItem(category);
        query.setStartItem(1);
        query.setPageSize(PAGE_SIZE);
        query.setMode(1);
        log.d("Queries", "query of ", category);
        return query;
    }
}
