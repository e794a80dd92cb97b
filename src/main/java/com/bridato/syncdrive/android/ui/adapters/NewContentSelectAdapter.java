package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.MctSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * The grouped content choice of a transfer: one row per group of categories (own data, shared
 * data, apps and settings) with how much of it is chosen; the categories of a group are chosen in
 * its sub-selection dialog.
 */
public class NewContentSelectAdapter extends BaseAdapter {

    /**
     * A group of categories (type 1 own data, 2 shared data, 3 apps and settings) and the text
     * under its title (the size chosen).
     */
    public static class ContentSelectData {
        private final int type;
        private final List<MctSelection> selections = new ArrayList<MctSelection>();
        private String detail = "";

        public ContentSelectData(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void add(MctSelection selection) {
            selections.add(selection);
        }

        public List<MctSelection> getSelections() {
            return selections;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        /**
         * Bytes of the group's chosen categories that still wait for the transfer.
         */
        public long getSize() {
            long size = 0;
            for (MctSelection selection : selections) {
                if (selection.isSelected() && selection.isPending()) {
                    size += selection.getBytes();
                }
            }
            return size;
        }

        int countSelected() {
            int count = 0;
            for (MctSelection selection : selections) {
                if (selection.isSelected()) {
                    count++;
                }
            }
            return count;
        }
    }

    private final Activity activity;
    private final List<ContentSelectData> data;

    public NewContentSelectAdapter(Activity activity, List<ContentSelectData> data) {
        this.activity = activity;
        this.data = data;
    }

    public List<ContentSelectData> getData() {
        return data;
    }

    /**
     * The category with the key in any group, or null.
     */
    public MctSelection findSelection(String key) {
        for (ContentSelectData group : data) {
            for (MctSelection selection : group.getSelections()) {
                if (selection.getKey().equals(key)) {
                    return selection;
                }
            }
        }
        return null;
    }

    /**
     * The pending categories of all groups, in group order (as ContentSelectionAdapter's
     * getPendingSelections: the caller reads which of them are chosen).
     */
    public MctSelection[] getSelections() {
        List<MctSelection> pending = new ArrayList<MctSelection>();
        for (ContentSelectData group : data) {
            for (MctSelection selection : group.getSelections()) {
                if (selection.isPending()) {
                    pending.add(selection);
                }
            }
        }
        return pending.toArray(new MctSelection[pending.size()]);
    }

    /**
     * How many categories are chosen in all groups.
     */
    public int countSelected() {
        int count = 0;
        for (ContentSelectData group : data) {
            count += group.countSelected();
        }
        return count;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContentSelectData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        ContentSelectData group = data.get(position);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView detail = (TextView) view.findViewById(android.R.id.text2);
        int titleId = group.getType() == 1 ? R.string.own_data : group.getType() == 2 ? R.string.shared_data
                : R.string.apps_and_settings;
        title.setText(activity.getString(titleId) + " (" + group.countSelected() + "/" + group.getSelections().size() + ")");
        detail.setText(group.getDetail());
        return view;
    }
}
