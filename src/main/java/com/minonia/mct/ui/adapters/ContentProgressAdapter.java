/*
 * Backs a list view with an ItemCategory array: getCount and getItem read the array directly, and
 * getView inflates or reuses a row and fills it from one category, with icons and titles from the
 * callback. setCategories swaps the array and notifies the list so it redraws.
 */
package com.minonia.mct.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.mct.sdk.R;
import com.minonia.p2p.containers.ItemCategory;

/**
 * The receiving phone's progress list: one row per category with its icon, its title, how many
 * of its files have arrived ("3/10") and a status icon: done, in transfer (some files arrived) or
 * waiting. setCategories replaces the rows with the latest figures.
 */
public class ContentProgressAdapter extends BaseAdapter {

    private final Context context;
    private final ContentProgressAdapter$Callback callback;
    private ItemCategory[] categories;

    public ContentProgressAdapter(ItemCategory[] categories, Context context, ContentProgressAdapter$Callback callback) {
        // A null array becomes an empty one, so getCount gives 0 and no other method needs a null
        // check.
        this.categories = categories != null ? categories : new ItemCategory[0];
        this.context = context;
        this.callback = callback;
    }

    public final void setCategories(ItemCategory[] categories) {
        this.categories = categories != null ? categories : new ItemCategory[0];
        // Without this the list keeps drawing rows from the old array.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public ItemCategory getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so after setCategories the same id may stand for a different
        // category.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old content, so every view below is set on each call,
        // visibility included.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.content_progress_item, parent, false);
        }
        ItemCategory category = categories[position];
        ImageView icon = (ImageView) view.findViewById(R.id.progress_category_icon);
        TextView title = (TextView) view.findViewById(R.id.progress_category_title);
        TextView count = (TextView) view.findViewById(R.id.progress_category_count);
        ImageView status = (ImageView) view.findViewById(R.id.progress_category_status);

        int iconRes = callback.getCategoryIconResId(category.getName());
        icon.setImageResource(iconRes);
        // INVISIBLE rather than GONE keeps the row's layout in place when a category has no icon.
        icon.setVisibility(iconRes != 0 ? View.VISIBLE : View.INVISIBLE);
        title.setText(callback.getCategoryTitle(category.getName()));
        count.setText(category.getCompletedFiles() + "/" + category.getTotalFiles());

        int statusRes;
        // Done wins; otherwise any arrived file or byte counts as in transfer, so 0 files with 512
        // bytes shows the progress icon, and 0 with 0 the pending icon.
        if (category.isDone()) {
            statusRes = callback.getDoneIcon();
        } else if (category.getCompletedFiles() > 0 || category.getCompletedBytes() > 0) {
            statusRes = callback.getProgressIcon();
        } else {
            statusRes = callback.getPendingIcon();
        }
        status.setImageResource(statusRes);
        status.setVisibility(statusRes != 0 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
