/*
 * Shows a list of MctSelection rows, reusing each row view through a ViewHolder stored as its tag.
 * Pending rows show a checkbox that takes the clicks; other rows take clicks on the whole row and
 * show a status icon instead. Both paths, and any link marked with "##" in the row text, call
 * listener.onItemClicked with that row's selection. Helper queries count the selected pending
 * rows, list the pending rows and look a row up by key.
 */
package com.minonia.mct.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.mct.sdk.R;
import com.minonia.mct.ui.adapters.helpers.ViewHolder;
import com.minonia.mct.utils.SpanTokensHelper;

import java.util.ArrayList;
import java.util.List;

public class ContentSelectionAdapter extends ArrayAdapter<MctSelection> {


    /**
     * Gets every click from rows, checkboxes and inline links.
     */
    final ContentSelectionAdapter$OnItemListener listener;
    private final LayoutInflater inflater;

    public ContentSelectionAdapter(Context context, ContentSelectionAdapter$OnItemListener listener, int resource) {
        // Passing 0 as the layout works because getView is overridden and always inflates
        // selection_item itself.
        super(context, 0);
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view with no tag is treated as unknown and inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.selection_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.selection_icon);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.selection_status_icon);
            holder.title = (TextView) convertView.findViewById(R.id.selection_title);
            holder.notFoundTitle = (TextView) convertView.findViewById(R.id.selection_not_found);
            holder.detail = (TextView) convertView.findViewById(R.id.selection_detail);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selection_checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MctSelection selection = getItem(position);
        // on item click
        if (!selection.isPending()) {
            // A non-pending row is clickable as a whole, and its checkbox is hidden further down.
            bindClickListener(convertView, selection);
        } else {
            // The row listener is cleared because a recycled view may still carry one from a
            // non-pending row. The checkbox shows the model's selected flag, but clicking it only
            // calls the listener; the model changes only if something calls setSelected.
            convertView.setOnClickListener(null);
            holder.checkBox.setChecked(selection.isSelected());
            bindClickListener(holder.checkBox, selection);
        }
        // image
        holder.icon.setImageResource(selection.getIconRes());
        // text
        if (selection.getType() == MctSelection$SelectionType.NOT_FOUND) {
            bindText(holder.notFoundTitle, selection);
            holder.title.setVisibility(View.GONE);
            holder.notFoundTitle.setVisibility(View.VISIBLE);
        } else {
            bindText(holder.title, selection);
            holder.title.setVisibility(View.VISIBLE);
            holder.notFoundTitle.setVisibility(View.GONE);
        }
        // detail description
        if (holder.detail.getVisibility() == View.VISIBLE) {
            holder.detail.setText(selection.getDetail());
        }

        if (selection.isPending()) {
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // Only INFO and TRANSFERRED get a status image. NOT_FOUND and NON_TRANSFERABLE clear
            // the image, so the icon stays visible but empty.
            if (selection.getType() == MctSelection$SelectionType.INFO) {
                holder.statusIcon.setImageResource(R.drawable.ic_info);
            } else if (selection.getType() == MctSelection$SelectionType.TRANSFERRED) {
                holder.statusIcon.setImageResource(R.drawable.ic_transferred);
            } else {
                holder.statusIcon.setImageDrawable(null);
            }
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private void bindClickListener(View view, final MctSelection selection) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(selection);
            }
        });
    }

    /**
     * The link made from the "##" tokens calls the same listener with the same selection as a row
     * click.
     */
    private void bindText(TextView view, final MctSelection selection) {
        SpanTokensHelper.makeLinksClickable(view);
        // the text between the "##" tokens is styled as a clickable link
        CharSequence string = SpanTokensHelper.spanBetweenTokens(
                selection.getDisplayText(getContext()),
                "##",
                new ForegroundColorSpan(getContext().getResources().getColor(R.color.selection_link)),
                new UnderlineSpan(),
                new StyleSpan(Typeface.BOLD),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onItemClicked(selection);
                    }
                });
        view.setText(string);
    }

    /**
     * Only pending rows are counted, so a non-pending row with its selected flag set adds nothing.
     * An empty adapter gives 0.
     */
    public final int countSelected() {
        int result = 0;
        for (int i = 0; i < getCount(); i++) {
            MctSelection mctSelection = getItem(i);
            if (mctSelection.isPending()) {
                result += mctSelection.isSelected() ? 1 : 0;
            }
        }
        return result;
    }

    /**
     * Returns the pending rows in adapter order, or an empty array when there are none.
     */
    public final MctSelection[] getPendingSelections() {
        List<MctSelection> selections = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            MctSelection selection = getItem(i);
            if (selection.isPending()) {
                selections.add(selection);
            }
        }
        MctSelection[] array = new MctSelection[selections.size()];
        selections.toArray(array);
        return array;
    }

    /**
     * This is a linear scan that returns the first row whose key equals the argument, or null if
     * none does. A null argument never matches, because String.equals(null) is false.
     */
    public final MctSelection findSelection(String key) {
        for (int i = 0; i < getCount(); i++) {
            MctSelection selection = getItem(i);
            if (selection.getKey().equals(key)) {
                return selection;
            }
        }
        return null;
    }
}
