/*
 * Assembles a slides adapter for a query of shares from three parts: a share paging mechanism
 * built from the query, a fresh share visitor from its provider, and the paging screen's activity
 * as context. The adapter is attached to the SlidesView before any page is requested. Loading
 * starts here only when autoLoad is set; otherwise the caller must start or refresh the adapter
 * later.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.minonia.android.ui.widgets.SlidesView;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the slides of a snapshot of shares (new shares, shared with the user, ...), bound to the
 * SlidesView; with autoLoad the first page starts loading at once.
 */
public class SlidesViewAdapterFactory {

    private final Log log;
    private final Provider<ShareVisitorImpl> visitorProvider;
    private final ShareListPagingMechanismFactory pagingMechanismFactory;

    @Inject
    public SlidesViewAdapterFactory(Log log, Provider<ShareVisitorImpl> visitorProvider,
            ShareListPagingMechanismFactory pagingMechanismFactory) {
        this.log = log;
        this.visitorProvider = visitorProvider;
        this.pagingMechanismFactory = pagingMechanismFactory;
    }

    public SlidesViewAdapter<ShareDescriptionItem> createSlidesViewAdapter(
            SlidesViewAdapter$SlidesViewAdapterListener listener, PagingActivity pagingActivity, SlidesView slidesView,
            QueryDto query, boolean autoLoad) {
        // pagingActivity must not be null here, because its activity becomes the adapter's
        // context, even though the adapter itself tolerates a null paging activity.
        SlidesViewAdapter<ShareDescriptionItem> adapter = new SlidesViewAdapter<ShareDescriptionItem>(
                pagingActivity.getActivity(), log, pagingActivity, pagingMechanismFactory.create(query),
                visitorProvider.get(), listener);
        // bind receives the same listener the constructor already got. What it adds is attaching
        // the adapter to the view, which it skips when slidesView is null.
        adapter.bind(listener, slidesView);
        if (autoLoad) {
            adapter.start();
        }
        return adapter;
    }
}
