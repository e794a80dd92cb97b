/*
 * Routes taps on rows of the flat content list to the host activity. A pending row flips its
 * selected flag, and the choice is written into the transfer for the spinner's current direction;
 * the combined messages row is expanded into its SMS, MMS and attachment categories. The list is
 * then redrawn. A not-found or non-transferable row opens a warning screen, and any other row goes
 * to the activity's onSelectionChanged. The listener writes the activity's messagesSelected,
 * contactsSelected and nonTransferableAccepted flags directly, and onProceed later reads them.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.ContentSelectionAdapter$OnItemListener;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.ui.adapters.MctSelection$SelectionType;

class AbstractSelectContentActivity$ContentItemListener implements ContentSelectionAdapter$OnItemListener{
    /**
     * Host activity whose adapter, transfer object and flags this listener reads and updates.
     */
    final AbstractSelectContentActivity activity;

    AbstractSelectContentActivity$ContentItemListener(final AbstractSelectContentActivity abstractSelectContentActivity) {
        this.activity = abstractSelectContentActivity;
    }

    /**
     * The adapter's one callback: a pending row's checkbox toggles the row, a missing or
     * non-transferable row explains itself, any other row is clicked.
     */
    @Override
    public final void onItemClicked(MctSelection selection) {
        if (selection.isPending()) {
            selection.setSelected(!selection.isSelected());
            onSelectionToggled(selection);
        } else if (selection.getType() == MctSelection$SelectionType.NON_TRANSFERABLE
                || selection.getType() == MctSelection$SelectionType.NOT_FOUND) {
            onUnavailableClicked(selection);
        } else {
            onSelectionClicked(selection);
        }
    }

    /**
     * Applies whatever selected state the row already holds instead of flipping it, so the
     * activity's onActivityResult can also call it after it has cleared the messages row itself.
     */
    public final void onSelectionToggled(MctSelection selection) {
        // Each category change is recorded for the direction currently chosen in the spinner.
        int transferDirection = this.activity.transferSpinner.getDirection();

        if (selection.isPending()) {
            selection.setSelected(selection.isSelected());
            // messages.sync exists only as the combined row that loadSelections builds from the
            // sms and mms items, so the transfer is told about each of the three underlying
            // categories instead.
            if ("messages.sync".equals(selection.getKey())) {
                this.activity.mMobileContentTransfer.setCategorySelected("sms.sync", selection.isSelected(), transferDirection);
                this.activity.mMobileContentTransfer.setCategorySelected("mms.sync", selection.isSelected(), transferDirection);
                this.activity.mMobileContentTransfer.setCategorySelected("mms.sync.attachments", selection.isSelected(), transferDirection);

                // onProceed reads this flag to decide whether the default messaging app screen
                // must come first.
                this.activity.messagesSelected = selection.isSelected();
            } else {
                this.activity.mMobileContentTransfer.setCategorySelected(selection.getKey(), selection.isSelected(), transferDirection);
            }

            // Redraws the list and its totals after the transfer state has changed.
            this.activity.refreshList();

            // While contacts stay selected, onProceed still shows the non-transferable contacts
            // warning.
            if (selection.getKey().equals("contacts.sync")) {
                this.activity.contactsSelected = selection.isSelected();
            }
        }
    }

    public final void onUnavailableClicked(MctSelection selection) {
        if (selection.getType() == MctSelection$SelectionType.NON_TRANSFERABLE) {
            // Once the user has seen this warning by tapping the row, onProceed does not show it
            // again.
            this.activity.nonTransferableAccepted = true;
            this.activity.startWarningActivity(this.activity.getString(R.string.non_transferable_title), this.activity.getString(R.string.non_transferable_message));
        } else if (selection.getType() == MctSelection$SelectionType.NOT_FOUND) {
            // The row's label is passed as both format arguments of the not-found message.
            this.activity.startWarningActivity(this.activity.getString(R.string.not_found_title),
                    this.activity.getString(R.string.not_found_message, selection.getLabel(), selection.getLabel()));
        }
    }

    public final void onSelectionClicked(MctSelection selection) {
        this.activity.onSelectionChanged(selection);
    }
}
