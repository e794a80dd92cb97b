package com.bridato.syncdrive.android.ui.description.visitor;

import android.view.View;

import com.minonia.android.ui.adapters.SlidesAdapterView;
import com.minonia.android.ui.adapters.SlidesAdapterView$OnItemClickListener;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

/**
 * A tap on a slide of a share's summary groups: the visitor's resource click listener opens that
 * group of the share.
 */
class ShareVisitorImpl$SlideClickListener implements SlidesAdapterView$OnItemClickListener {

    final ShareVisitorImpl visitor;
    final ShareDescriptionItem share;

    ShareVisitorImpl$SlideClickListener(ShareVisitorImpl visitor, ShareDescriptionItem share) {
        this.visitor = visitor;
        this.share = share;
    }

    @Override
    public final void onItemClick(SlidesAdapterView<?> parent, View view, int position, long id) {
        if (visitor.resourceClickListener != null) {
            visitor.resourceClickListener.onResourceClick(share, parent, view, position, id);
        }
    }
}
