package com.bridato.syncdrive.android.ui.description.visitor;

import android.view.View;
import android.widget.AdapterView;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

/**
 * A tap on a grid tile of a share's summary groups: the visitor's resource click listener opens
 * that group of the share.
 */
class ShareVisitorImpl$GridItemClickListener implements AdapterView.OnItemClickListener {

    final ShareVisitorImpl visitor;
    final ShareDescriptionItem share;

    ShareVisitorImpl$GridItemClickListener(ShareVisitorImpl visitor, ShareDescriptionItem share) {
        this.visitor = visitor;
        this.share = share;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (visitor.resourceClickListener != null) {
            visitor.resourceClickListener.onResourceClick(share, parent, view, position, id);
        }
    }
}
