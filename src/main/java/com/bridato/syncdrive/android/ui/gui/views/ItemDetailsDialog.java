/*
 * Builds an alert dialog whose message lists an item's name, its size, and its creation and
 * modification dates, reading each one through the item's concrete type. The constructor fills the
 * whole dialog, so it can be shown as soon as it is built.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.util.Date;

/**
 * The details of an item in a dialog: its name, size and dates.
 */
public class ItemDetailsDialog extends AlertDialog {

    public ItemDetailsDialog(Context context, AbstractDescriptionItem item, String title) {
        super(context);
        String name = null;
        // -1 marks an unknown size; ShareDescriptionItem and unmatched types keep it, so their
        // dialog has no size line.
        long size = -1;
        // An item matching none of the three types leaves name null, which is shown as an empty
        // name.
        if (item instanceof ShareResourceDescriptionItem) {
            name = ((ShareResourceDescriptionItem) item).getName();
            size = ((ShareResourceDescriptionItem) item).getSize();
        } else if (item instanceof ShareDescriptionItem) {
            name = ((ShareDescriptionItem) item).getName();
        } else if (item instanceof DescriptionItem) {
            name = ((DescriptionItem) item).getFileName();
            size = ((DescriptionItem) item).getSize();
        }
        setTitle(title != null ? title : context.getString(R.string.item_details_title));
        StringBuilder text = new StringBuilder();
        text.append(context.getString(R.string.item_details_name, name != null ? name : ""));
        // A size of zero still gets a line; only the -1 marker is skipped.
        if (size >= 0) {
            text.append('\n').append(context.getString(R.string.item_details_size, Formatter.formatShortFileSize(context, size)));
        }
        append(context, text, R.string.item_details_created, item.getCreationDate());
        append(context, text, R.string.item_details_modified, item.getLastModifiedDate());
        setMessage(text.toString());
        // With a null listener, the OK button only dismisses the dialog.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }

    /**
     * Adds one labelled line with the date and time in the device's formats; a null date adds
     * nothing, so the dialog has one line fewer.
     */
    private static void append(Context context, StringBuilder text, int label, Date date) {
        if (date != null) {
            text.append('\n').append(context.getString(label,
                    DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)));
        }
    }
}
