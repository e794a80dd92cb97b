/*
 * Builds the adapter for the resources of one share. A visitor from the provider is given the
 * share's uid from the query, and a paging mechanism is made for the same query. Both go into a
 * CursorDescriptionItemAdapter whose page size is the query's. With autoLoad, start() has already
 * run when the adapter is returned.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.widget.AbsListView;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the adapter of the resources of one share (the query names the share and the kind of
 * resources). With autoLoad the first page starts loading at once.
 */
public class ShareResourceDescriptionItemAdapterFactory {

    private final Log log;
    private final Provider<ShareVisitorImpl> visitorProvider;
    private final ShareResourceListPagingMechanismFactory pagingMechanismFactory;

    @Inject
    public ShareResourceDescriptionItemAdapterFactory(Log log, Provider<ShareVisitorImpl> visitorProvider,
            ShareResourceListPagingMechanismFactory pagingMechanismFactory) {
        this.log = log;
        this.visitorProvider = visitorProvider;
        this.pagingMechanismFactory = pagingMechanismFactory;
    }

    public CursorDescriptionItemAdapter<ShareResourceDescriptionItem> create(PagingActivity pagingActivity,
            AbsListView list, ShareResourcesQueryDto query, boolean autoLoad, byte viewMode) {
        ShareVisitorImpl visitor = visitorProvider.get();
        // Set on the visitor before the adapter exists, so the token is in place before any cell
        // can be drawn.
        visitor.setContentToken(query.getShareUid());
        CursorDescriptionItemAdapter<ShareResourceDescriptionItem> adapter =
                new CursorDescriptionItemAdapter<ShareResourceDescriptionItem>(pagingActivity.getActivity(), log,
                        pagingActivity, pagingMechanismFactory.create(query), visitor, list, viewMode);
        // The page size is set before start(), so the first page already uses the query's size.
        adapter.setPageSize(query.getPageSize());
        if (autoLoad) {
            adapter.start();
        }
        return adapter;
    }
}
