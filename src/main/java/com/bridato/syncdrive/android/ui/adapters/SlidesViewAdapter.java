/*
 * Adapts a paged listing of description items to a SlidesView. The base adapter pages through the
 * mechanism; this subclass turns its page callbacks into listener calls and draws each slide. A
 * share with summary groups is drawn by the share visitor from its first group and content token;
 * a share without groups shows only its name. bind swaps the listener when the view is rebuilt,
 * and every refresh tells the listener of the reset before reloading.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.adapters.helpers.ShareResourceViewHolder;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.minonia.android.ui.widgets.SlidesView;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;
import com.minonia.util.Log;

/**
 * The slides of a snapshot: one slide per item of a paged listing (for the new shares, a slide
 * shows what the share holds), bound to a SlidesView. The listener hears the count of the query
 * and the progress of the loading.
 *
 * @param <T> the type of the items
 */
public class SlidesViewAdapter<T extends AbstractDescriptionItem> extends AbstractDescriptionItemAdapter<T> {

    private final Context context;
    private final ShareVisitorImpl shareVisitor;
    /**
     * Not final because bind replaces it. It may be null, in which case page callbacks are dropped
     * silently.
     */
    private SlidesViewAdapter$SlidesViewAdapterListener listener;

    public SlidesViewAdapter(Context context, Log log, PagingActivity pagingActivity, PagingMechanism<T> mechanism,
            ShareVisitorImpl shareVisitor, SlidesViewAdapter$SlidesViewAdapterListener listener) {
        super(log, pagingActivity, mechanism);
        this.context = context;
        this.shareVisitor = shareVisitor;
        this.listener = listener;
        // The visitor gets the same paging activity the adapter pages for, so both answer to one
        // screen.
        shareVisitor.setPagingActivity(pagingActivity);
    }

    /**
     * Shows the slides in another SlidesView (a new layout of the same screen) and reports there.
     */
    public void bind(SlidesViewAdapter$SlidesViewAdapterListener listener, SlidesView slidesView) {
        this.listener = listener;
        // With a null SlidesView only the listener changes; the adapter is not attached to any
        // view.
        if (slidesView != null) {
            slidesView.setAdapter(this);
        }
    }

    @Override
    public void refresh() {
        if (listener != null) {
            // Reported before the base class's refresh runs, so onListReset comes ahead of
            // anything that refresh triggers synchronously.
            listener.onListReset();
        }
        super.refresh();
    }

    @Override
    protected void onPageLoaded(boolean success, boolean first, int total) {
        if (listener == null) {
            return;
        }
        // The count goes out only for a first page that succeeded. A negative total means the
        // mechanism gave no count, so the items loaded so far are counted instead. For example, a
        // first page of 12 slides with total -1 reports 12.
        if (success && first) {
            listener.onQueryCountReceived(this, pagingActivity != null ? pagingActivity.getPagingTag() : null,
                    total >= 0 ? total : getCount());
        }
        // onLoadingFinished follows every page, failed or not. A failed page is also reported as
        // onListStop, after onLoadingFinished(false).
        listener.onLoadingFinished(success);
        if (!success) {
            listener.onListStop();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Views without a ShareResourceViewHolder tag are inflated from the share slide layout.
        // This is what keeps the cast below valid.
        if (view == null || !(view.getTag() instanceof ShareResourceViewHolder)) {
            view = LayoutInflater.from(context).inflate(R.layout.share_slide_item, parent, false);
            view.setTag(new ShareResourceViewHolder(view, ShareCells.IDS));
        }
        ShareResourceViewHolder holder = (ShareResourceViewHolder) view.getTag();
        holder.setPosition(position);
        T item = getDescriptionItem(position);
        // Only share items are drawn; for any other item type the view is returned as it is.
        if (item instanceof ShareDescriptionItem) {
            ShareDescriptionItem share = (ShareDescriptionItem) item;
            if (share.getResourceSummaryGroupCount() > 0) {
                // Only the first summary group is drawn, even when a share holds several.
                ResourceSummaryGroup group = share.getResourceSummaryGroups().get(0);
                shareVisitor.visit(group, holder, share.getContentToken());
            } else if (holder.getTitleView() != null) {
                holder.getTitleView().setText(share.getName());
            }
        }
        return view;
    }
}
