/*
 * Wraps a fixed array of summary groups in a list adapter. Its rows are inflated from the caller's
 * layout and filled by the share visitor with the share's content token. Views are recycled
 * through a ShareResourceViewHolder kept in each view's tag. Every bind resets the holder's
 * position and fade-in flag before the visitor draws.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.bridato.syncdrive.android.model.adapters.helpers.ShareResourceViewHolder;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.visitors.ShareVisitor;

import javax.inject.Inject;

/**
 * Makes the adapter of the summary groups of one share (its photos, its songs, ...), shown as
 * slides or grid tiles inside the share's row; the share visitor fills each tile.
 */
public class ShareSlidesViewAdapterFactory {

    @Inject
    public ShareSlidesViewAdapterFactory() {
    }

    /**
     * groups must not be null, since getCount reads its length. pagingActivity may be null, in
     * which case tiles always fade in.
     */
    public ListAdapter create(final PagingActivity pagingActivity, final ResourceSummaryGroup[] groups,
            final ShareVisitor visitor, final String contentToken, final int layoutResId) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return groups.length;
            }

            @Override
            public Object getItem(int position) {
                return groups[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // A recycled view without a ShareResourceViewHolder tag, such as one from another
                // adapter, is inflated anew rather than reused. This keeps the cast below from
                // failing.
                if (view == null || !(view.getTag() instanceof ShareResourceViewHolder)) {
                    Context context = parent.getContext();
                    view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                    view.setTag(new ShareResourceViewHolder(view, ShareCells.IDS));
                }
                ShareResourceViewHolder holder = (ShareResourceViewHolder) view.getTag();
                // Set on every bind because a recycled holder still carries the position of the
                // row it showed before.
                holder.setPosition(position);
                // Tiles bound while the list scrolls skip the fade-in.
                holder.setFadeIn(pagingActivity == null || !pagingActivity.isScrolling());
                visitor.visit(groups[position], holder, contentToken);
                return view;
            }
        };
    }
}
