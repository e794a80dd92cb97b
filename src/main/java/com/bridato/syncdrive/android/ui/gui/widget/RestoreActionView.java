/*
 * Builds the restore selection in code: six checkbox rows, each a checkbox followed by its details
 * text, then the total size and total time texts, stacked vertically in that order. The setters
 * write a row's label, details, checked state and enabled state straight into its widgets, and the
 * is...Selected methods read them back through Row.isSelected. The two message rows' setters also
 * show or hide their row on every call, so the last call decides its visibility.
 */
package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The restore selection: four media groups, the messages and the other messages, each a checkbox
 * row (label, then a details line with time and size), and the totals of what is selected. All
 * rows start selected. The two message rows belong to sections that may be switched off (the
 * "visible" arguments); a hidden row is never selected. A click on any checkbox goes to the
 * selection listener.
 */
public class RestoreActionView extends LinearLayout {

    /** One checkbox row with its details line. */
    private static final class Row {
        final CheckBox check;
        final TextView details;

        /**
         * Each Row adds its two views to the parent as it is constructed, so the order of the Row
         * constructions fixes the order on screen.
         */
        Row(Context context, LinearLayout parent) {
            check = new CheckBox(context);
            check.setChecked(true);
            details = new TextView(context);
            parent.addView(check);
            parent.addView(details);
        }

        /**
         * Hides both the checkbox and its details line; GONE also frees their space, so a hidden
         * row leaves no gap.
         */
        void setVisible(boolean visible) {
            check.setVisibility(visible ? View.VISIBLE : View.GONE);
            details.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * A row counts as selected only when it is visible, enabled and checked at once. For
         * example, a checked but disabled row, or a checked row hidden through a message setter,
         * counts as not selected, whatever the checkbox shows.
         */
        boolean isSelected() {
            return check.getVisibility() == View.VISIBLE && check.isEnabled() && check.isChecked();
        }
    }

    private final Row firstGroup;
    private final Row secondGroup;
    private final Row thirdGroup;
    private final Row fourthGroup;
    /**
     * These two are the only rows whose visibility ever changes; the four group rows always stay
     * visible.
     */
    private final Row messages;
    private final Row otherMessages;
    private final TextView totalSize;
    private final TextView totalTime;

    /**
     * Every child is created in code; the attributes go only to LinearLayout, and no child is
     * inflated from XML.
     */
    public RestoreActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        firstGroup = new Row(context, this);
        secondGroup = new Row(context, this);
        thirdGroup = new Row(context, this);
        fourthGroup = new Row(context, this);
        messages = new Row(context, this);
        otherMessages = new Row(context, this);
        totalSize = new TextView(context);
        totalTime = new TextView(context);
        addView(totalSize);
        addView(totalTime);
    }

    /**
     * The same listener goes to all six checkboxes, so it can tell them apart only by the view it
     * receives. Passing null clears the listener on all six.
     */
    public final void setOnSelectionClickListener(View.OnClickListener listener) {
        for (Row row : new Row[] { firstGroup, secondGroup, thirdGroup, fourthGroup, messages, otherMessages }) {
            row.check.setOnClickListener(listener);
        }
    }

    public final void setFirstGroupLabel(CharSequence label) {
        firstGroup.check.setText(label);
    }

    public final void setFirstGroupDetails(CharSequence details) {
        firstGroup.details.setText(details);
    }

    /**
     * Changing the checked state in code does not reach the click listener, which reacts only to
     * user clicks.
     */
    public final void setFirstGroupChecked(boolean checked) {
        firstGroup.check.setChecked(checked);
    }

    public final void setFirstGroupEnabled(boolean enabled) {
        firstGroup.check.setEnabled(enabled);
    }

    public final boolean isFirstGroupSelected() {
        return firstGroup.isSelected();
    }

    public final void setSecondGroupLabel(CharSequence label) {
        secondGroup.check.setText(label);
    }

    public final void setSecondGroupDetails(CharSequence details) {
        secondGroup.details.setText(details);
    }

    public final void setSecondGroupChecked(boolean checked) {
        secondGroup.check.setChecked(checked);
    }

    public final void setSecondGroupEnabled(boolean enabled) {
        secondGroup.check.setEnabled(enabled);
    }

    public final boolean isSecondGroupSelected() {
        return secondGroup.isSelected();
    }

    public final void setThirdGroupLabel(CharSequence label) {
        thirdGroup.check.setText(label);
    }

    public final void setThirdGroupDetails(CharSequence details) {
        thirdGroup.details.setText(details);
    }

    public final void setThirdGroupChecked(boolean checked) {
        thirdGroup.check.setChecked(checked);
    }

    public final void setThirdGroupEnabled(boolean enabled) {
        thirdGroup.check.setEnabled(enabled);
    }

    public final boolean isThirdGroupSelected() {
        return thirdGroup.isSelected();
    }

    public final void setFourthGroupLabel(CharSequence label) {
        fourthGroup.check.setText(label);
    }

    public final void setFourthGroupDetails(CharSequence details) {
        fourthGroup.details.setText(details);
    }

    public final void setFourthGroupChecked(boolean checked) {
        fourthGroup.check.setChecked(checked);
    }

    public final void setFourthGroupEnabled(boolean enabled) {
        fourthGroup.check.setEnabled(enabled);
    }

    public final boolean isFourthGroupSelected() {
        return fourthGroup.isSelected();
    }

    /**
     * Every messages setter also takes visible, so a label set with visible false hides the row
     * even if an earlier call showed it. Pass the same visible value in each call.
     */
    public final void setMessagesLabel(CharSequence label, boolean visible) {
        messages.check.setText(label);
        messages.setVisible(visible);
    }

    public final void setMessagesDetails(CharSequence details, boolean visible) {
        messages.details.setText(details);
        messages.setVisible(visible);
    }

    public final void setMessagesChecked(boolean checked, boolean visible) {
        messages.check.setChecked(checked);
        messages.setVisible(visible);
    }

    public final void setMessagesEnabled(boolean enabled, boolean visible) {
        messages.check.setEnabled(enabled);
        messages.setVisible(visible);
    }

    public final boolean isMessagesSelected() {
        return messages.isSelected();
    }

    /**
     * Same rule as the messages row: each call sets the row's visibility along with its own value.
     */
    public final void setOtherMessagesLabel(CharSequence label, boolean visible) {
        otherMessages.check.setText(label);
        otherMessages.setVisible(visible);
    }

    public final void setOtherMessagesDetails(CharSequence details, boolean visible) {
        otherMessages.details.setText(details);
        otherMessages.setVisible(visible);
    }

    public final void setOtherMessagesChecked(boolean checked, boolean visible) {
        otherMessages.check.setChecked(checked);
        otherMessages.setVisible(visible);
    }

    public final void setOtherMessagesEnabled(boolean enabled, boolean visible) {
        otherMessages.check.setEnabled(enabled);
        otherMessages.setVisible(visible);
    }

    public final boolean isOtherMessagesSelected() {
        return otherMessages.isSelected();
    }

    /**
     * The size arrives already formatted; the view does no unit conversion.
     */
    public final void setTotalSize(String size) {
        totalSize.setText(size);
    }

    public final void setTotalTime(CharSequence time) {
        totalTime.setText(time);
    }
}
