/*
 * Picks and builds the adapter for a share listing query. A ShareResourcesQueryDto goes whole to
 * the resource factory. Any other query gets a CursorDescriptionItemAdapter of shares, fed by a
 * share paging mechanism made for that query and a visitor from the provider. The page size comes
 * from the query. With autoLoad, start() has already run when the adapter is returned, so
 * listeners the caller sets afterwards are set after it.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.widget.AbsListView;

import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the adapter of a share listing: for the shares themselves, or, for a query of a share's
 * resources, the one the resource factory makes. With autoLoad the first page starts loading at
 * once.
 */
public class ShareDescriptionItemAdapterFactory {

    private final Log log;
    /**
     * get() is called once for each adapter made, so the adapter sets its paging activity on the
     * visitor it was given.
     */
    private final Provider<ShareVisitorImpl> visitorProvider;
    private final ShareListPagingMechanismFactory pagingMechanismFactory;
    private final ShareResourceDescriptionItemAdapterFactory resourceAdapterFactory;

    @Inject
    public ShareDescriptionItemAdapterFactory(Log log, Provider<ShareVisitorImpl> visitorProvider,
            ShareListPagingMechanismFactory pagingMechanismFactory,
            ShareResourceDescriptionItemAdapterFactory resourceAdapterFactory) {
        this.log = log;
        this.visitorProvider = visitorProvider;
        this.pagingMechanismFactory = pagingMechanismFactory;
        this.resourceAdapterFactory = resourceAdapterFactory;
    }

    public CursorDescriptionItemAdapter create(PagingActivity pagingActivity, AbsListView list, QueryDto query,
            boolean autoLoad, byte viewMode) {
        // Resource queries are sent off before the share branch, which would otherwise page them
        // as a listing of shares.
        if (query instanceof ShareResourcesQueryDto) {
            return resourceAdapterFactory.create(pagingActivity, list, (ShareResourcesQueryDto) query, autoLoad, viewMode);
        }
        CursorDescriptionItemAdapter<ShareDescriptionItem> adapter = new CursorDescriptionItemAdapter<ShareDescriptionItem>(
                pagingActivity.getActivity(), log, pagingActivity, pagingMechanismFactory.create(query),
                visitorProvider.get(), list, viewMode);
        // Set before start() so the first page is already asked for with the query's size.
        adapter.setPageSize(query.getPageSize());
        if (autoLoad) {
            adapter.start();
        }
        return adapter;
    }
}
