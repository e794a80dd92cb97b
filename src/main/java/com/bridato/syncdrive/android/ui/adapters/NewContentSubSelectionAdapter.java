/*
 * Shows the categories of one group as check boxes. setItems copies the given list into the
 * adapter's own list and redraws. getView ties each box to its MctSelection, and a tick writes
 * straight back into that selection, so getItems returns the same objects with their new choice. A
 * category that is no longer pending is shown disabled.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of one group in the sub-selection dialog: a check box each; ticking one chooses
 * the category.
 */
public class NewContentSubSelectionAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * The adapter's own list: setItems replaces its content but never the list itself, so a list
     * got from getItems follows later setItems calls.
     */
    private final List<MctSelection> items = new ArrayList<MctSelection>();

    public NewContentSubSelectionAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<MctSelection> items) {
        this.items.clear();
        // A null list leaves the dialog empty.
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The categories as the user left them.
     */
    public List<MctSelection> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MctSelection getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view that is a CheckBox is reused; otherwise a new box is made in code,
        // with no layout to inflate.
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(activity);
        final MctSelection selection = items.get(position);
        // The old listener is dropped before setChecked; otherwise setting the state of a recycled
        // box would write it into the selection of the row the box showed before.
        box.setOnCheckedChangeListener(null);
        box.setText(selection.getDisplayText(activity));
        box.setCompoundDrawablesWithIntrinsicBounds(selection.getIconRes(), 0, 0, 0);
        box.setChecked(selection.isSelected());
        // A category that is no longer pending cannot be changed, but it still shows whether it is
        // chosen.
        box.setEnabled(selection.isPending());
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selection.setSelected(isChecked);
            }
        });
        return box;
    }
}
