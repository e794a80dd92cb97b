/*
 * Models one selectable row: a key, a label, an icon and the counts of items remaining and
 * transferred. Its type decides how the row is drawn, and only PENDING rows can be selected. The
 * count-based constructors work out the type from the counts, while the others take it directly.
 * getDisplayText turns the counts and label into the row text through string resources.
 */
package com.minonia.mct.ui.adapters;

import android.content.Context;

import com.minonia.mct.sdk.R;

public class MctSelection {

    private String key;
    private String label;
    private int iconRes;
    private int remaining;
    private int transferred;
    private long bytes;
    private boolean selected;
    private String detail;
    private MctSelection$SelectionType type;

    /**
     * transferred, bytes, selected and detail keep their default values of 0, false and null.
     */
    public MctSelection(String key, String label, int remaining, int iconRes, MctSelection$SelectionType type) {
        this.key = key;
        this.label = label;
        this.remaining = remaining;
        this.iconRes = iconRes;
        this.type = type;
    }

    public MctSelection(String key, String label, int remaining, int transferred,
                        long bytes, boolean selected, int iconRes) {
        this.key = key;
        this.label = label;
        this.remaining = remaining;
        this.transferred = transferred;
        this.bytes = bytes;
        this.selected = selected;
        this.iconRes = iconRes;
        // For example, remaining 0 with transferred 4 gives TRANSFERRED, while remaining 0 with
        // transferred 0, or any remaining above 0, gives PENDING.
        this.type = remaining == 0 && transferred != 0 ? MctSelection$SelectionType.TRANSFERRED :
                MctSelection$SelectionType.PENDING;
    }

    public MctSelection(String key, String label, int remaining, int transferred,
                        long bytes, boolean selected, int iconRes, String detail) {
        this.key = key;
        this.label = label;
        this.remaining = remaining;
        this.transferred = transferred;
        this.bytes = bytes;
        this.selected = selected;
        this.iconRes = iconRes;
        this.detail = detail;
        this.type = remaining == 0 && transferred != 0 ? MctSelection$SelectionType.TRANSFERRED :
                MctSelection$SelectionType.PENDING;
    }

    /**
     * Both counts stay 0, which suits types whose text is the bare label.
     */
    public MctSelection(String key, String label, int iconRes, MctSelection$SelectionType type) {
        this.key = key;
        this.label = label;
        this.iconRes = iconRes;
        this.type = type;
    }

    /**
     * INFO and NOT_FOUND rows show the label unchanged. The other types show a count with the
     * label, and the remaining count is added when the transfer is partial.
     */
    public final String getDisplayText(Context context) {
        if (type != MctSelection$SelectionType.PENDING
                && type != MctSelection$SelectionType.TRANSFERRED
                && type != MctSelection$SelectionType.NON_TRANSFERABLE) {
            return label;
        }

        // General case
        if (transferred > 0 && remaining > 0) {
            // partially transferred
            final int total = remaining + transferred;
            return context.getString(R.string.selection_partial_format, total,
                    label, remaining);
        } else {
            // fully remaining or fully transferred
            final int total = remaining + transferred;
            return context.getString(R.string.selection_format, total, label);
        }
    }

    public final String getKey() {
        return key;
    }

    public final String getLabel() {
        return label;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final int getRemaining() {
        return remaining;
    }

    /**
     * The type is not recalculated here, so a row stays as it was classed at construction.
     */
    public final void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public final int getTransferred() {
        return transferred;
    }

    public final void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public final long getBytes() {
        return bytes;
    }

    public final String getDetail() {
        return detail;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    public final MctSelection$SelectionType getType() {
        return type;
    }

    public final boolean isPending() {
        return type == MctSelection$SelectionType.PENDING;
    }

}
