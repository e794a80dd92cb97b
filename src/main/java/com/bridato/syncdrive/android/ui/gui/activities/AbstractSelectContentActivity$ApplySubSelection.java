package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.adapters.NewContentSelectAdapter;
import com.minonia.mct.ui.adapters.MctSelection;

import java.util.List;

/**
 * Applies a confirmed sub-selection to the group's own rows and pushes the selection to the
 * transfer model.
 */
class AbstractSelectContentActivity$ApplySubSelection implements AbstractSelectContentActivity$SubContentSelectionCallBack {
    final AbstractSelectContentActivity activity;

    AbstractSelectContentActivity$ApplySubSelection(final AbstractSelectContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubContentSelected(int position, List<MctSelection> selections) {
        NewContentSelectAdapter.ContentSelectData group = this.activity.newContentAdapter.getData().get(position);
        // The dialog worked on copies of the rows, matched back by key.
        for (MctSelection edited : selections) {
            for (MctSelection row : group.getSelections()) {
                if (row.getKey().equals(edited.getKey())) {
                    row.setSelected(edited.isSelected());
                }
            }
        }
        this.activity.newContentAdapter.notifyDataSetChanged();
        this.activity.applySelections(this.activity.newContentAdapter.getData());
    }
}
