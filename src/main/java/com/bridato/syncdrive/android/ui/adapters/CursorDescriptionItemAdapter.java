package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ShareResourceViewHolder;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.ResourceViewHolder;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;
import com.minonia.util.Log;

/**
 * The adapter of a share listing: shares (each a row with the sharer, the date and a preview of
 * what is shared) or the resources of one share (rows of a list, or tiles of a grid in view mode
 * 1). The pages come from the server through the listing's paging cursor; the ShareVisitor fills
 * the cells.
 *
 * @param <T> the type of the items: shares or a share's resources
 */
public class CursorDescriptionItemAdapter<T extends AbstractDescriptionItem> extends AbstractDescriptionItemAdapter<T> {

    /**
     * Told when a page has been loaded (or failed).
     */
    public interface OnLoadingListener {
        void onLoadingFinished(boolean success);
    }

    /**
     * Told when the preview of a share is tapped; index is the summary group shown.
     */
    public interface OnShareClickListener {
        void onShareItemClicked(ShareDescriptionItem share, int index);
    }

    /**
     * Fills the cells; the listing sets its resource click listener on it.
     */
    public final ShareVisitorImpl shareVisitor;

    private final Context context;
    private final AbsListView listView;
    private final byte viewMode;
    private OnLoadingListener onLoadingListener;
    private OnShareClickListener onShareClickListener;

    public CursorDescriptionItemAdapter(Context context, Log log, PagingActivity pagingActivity,
            PagingMechanism<T> pagingMechanism, ShareVisitorImpl shareVisitor, AbsListView listView, byte viewMode) {
        super(log, pagingActivity, pagingMechanism);
        this.context = context;
        this.shareVisitor = shareVisitor;
        this.listView = listView;
        this.viewMode = viewMode;
        shareVisitor.setPagingActivity(pagingActivity);
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    @Override
    protected void onPageLoaded(boolean success, boolean first, int total) {
        if (success && first && items.isEmpty() && pagingActivity != null) {
            pagingActivity.showEmptyView(context.getString(R.string.share_list_empty));
        }
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingFinished(success);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getDescriptionItem(position);
        if (item instanceof ShareDescriptionItem) {
            return 0;
        }
        return item instanceof ShareResourceDescriptionItem ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = getDescriptionItem(position);
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null || !(view.getTag() instanceof ShareResourceViewHolder)) {
            int layout;
            if (type == 0) {
                layout = R.layout.share_list_item;
            } else if (type == 1) {
                layout = viewMode == 1 ? R.layout.share_resource_grid_item : R.layout.share_resource_list_item;
            } else {
                layout = R.layout.share_resource_list_item;
            }
            view = LayoutInflater.from(context).inflate(layout, parent, false);
            view.setTag(new ShareResourceViewHolder(view, ShareCells.IDS));
        }
        ShareResourceViewHolder holder = (ShareResourceViewHolder) view.getTag();
        holder.setPosition(position);
        holder.setFadeIn(!scrolling);
        if (item instanceof ShareDescriptionItem) {
            final ShareDescriptionItem share = (ShareDescriptionItem) item;
            shareVisitor.visit(share, (CursorViewHolder) holder);
            if (holder.singleItemContainer != null) {
                holder.singleItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onShareClickListener != null) {
                            onShareClickListener.onShareItemClicked(share, 0);
                        }
                    }
                });
            }
        } else if (item instanceof ShareResourceDescriptionItem) {
            shareVisitor.visit((ShareResourceDescriptionItem) item, (ResourceViewHolder) holder);
        } else {
            TextView title = holder.getTitleView();
            if (title != null) {
                title.setText("");
            }
        }
        return view;
    }

}
