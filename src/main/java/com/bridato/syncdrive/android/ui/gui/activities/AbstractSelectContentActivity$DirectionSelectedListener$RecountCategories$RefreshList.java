/*
 * Finishes a recount after the transfer direction has changed. It dismisses the progress dialog if
 * the direction listener opened one. In the flat list mode it then re-reads the categories for the
 * new direction and refreshes the remaining counts and sizes on pending rows. It also re-applies
 * each row's selection to the transfer, then rebinds and redraws the list. It reaches the activity
 * through the parent's selectListener.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.TransferableCategory;

class AbstractSelectContentActivity$DirectionSelectedListener$RecountCategories$RefreshList implements Runnable {
    final AbstractSelectContentActivity$DirectionSelectedListener$RecountCategories parent;

    AbstractSelectContentActivity$DirectionSelectedListener$RecountCategories$RefreshList(final AbstractSelectContentActivity$DirectionSelectedListener$RecountCategories parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // True only when the direction listener opened the dialog itself. A dialog that was
        // already showing belongs to another caller and is left open.
        if (this.parent.dialogMissing) {
            this.parent.selectListener.activity.dismissProgressDialog();
        }

        // The grouped list has no direction spinner, so in that mode nothing needs recounting.
        if(!(this.parent.selectListener.activity.getResources().getBoolean(R.bool.new_content_selection))) {
            final AbstractSelectContentActivity activity = this.parent.selectListener.activity;
            int transferDirection = activity.transferSpinner.getDirection();
            activity.verifyTransfer(transferDirection);

            for (TransferableCategory category : activity.getCategories(transferDirection)) {
                MctSelection selection = activity.contentAdapter.findSelection(category.getName());
                if (selection != null) {
                    // Only pending rows take the new counts. Not-found and non-transferable rows
                    // keep what they show.
                    if (selection.isPending()) {
                        selection.setRemaining(category.getCount());
                        selection.setBytes(category.getSizeInBytes());
                    }
                    activity.mMobileContentTransfer.setCategorySelected(category.getName(), selection.isSelected(), transferDirection);
                }
            }
            // Setting the adapter again makes the list rebind every row with the updated values.
            activity.listView.setAdapter(activity.contentAdapter);
            activity.refreshList();
        }
    }
}
