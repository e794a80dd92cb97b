package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the navigation menu. Each entry has an id (its title's string id), a title, an
 * icon and a selected icon; the owner decides which entries show, which is selected, which are
 * enabled and what new-items count an entry carries. refresh() applies the owner's current
 * answers.
 */
public class FloatingMenuAdapter extends BaseAdapter {

    /**
     * The owner of the menu, asked about each entry by its id.
     */
    public interface FloatingMenuItemInterface {
        boolean isItemVisible(int itemId);

        boolean isItemSelected(int itemId);

        boolean isItemEnabled(int itemId);

        /**
         * The count to show next to the entry, or -1 for none.
         */
        int getNewSharesCount(int itemId);
    }

    private static final class Item {
        final int id;
        final String title;
        final int icon;
        final int selectedIcon;
        final FloatingMenuItemInterface owner;

        Item(int id, String title, int icon, int selectedIcon, FloatingMenuItemInterface owner) {
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.owner = owner;
        }
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Item> items = new ArrayList<Item>();
    private final List<Item> visibleItems = new ArrayList<Item>();

    public FloatingMenuAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void addItem(int id, String title, int icon, int selectedIcon, FloatingMenuItemInterface owner) {
        items.add(new Item(id, title, icon, selectedIcon, owner));
    }

    /**
     * Lists again the entries the owners show now.
     */
    public void refresh() {
        visibleItems.clear();
        for (Item item : items) {
            if (item.owner == null || item.owner.isItemVisible(item.id)) {
                visibleItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position).title;
    }

    @Override
    public long getItemId(int position) {
        return position >= 0 && position < visibleItems.size() ? visibleItems.get(position).id : -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Item item = visibleItems.get(position);
        return item.owner == null || item.owner.isItemEnabled(item.id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        Item item = visibleItems.get(position);
        boolean selected = item.owner != null && item.owner.isItemSelected(item.id);
        int count = item.owner != null ? item.owner.getNewSharesCount(item.id) : -1;
        view.setText(count >= 0 ? item.title + " (" + count + ")" : item.title);
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        view.setCompoundDrawablesWithIntrinsicBounds(selected ? item.selectedIcon : item.icon, 0, 0, 0);
        view.setCompoundDrawablePadding((int) (8 * context.getResources().getDisplayMetrics().density));
        view.setEnabled(isEnabled(position));
        return view;
    }
}
