package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.List;

/**
 * Told when the user confirms the sub-selection dialog of a content group.
 */
interface AbstractSelectContentActivity$SubContentSelectionCallBack {

    /**
     * @param position   the group's position in the list
     * @param selections the group's rows as the dialog left them
     */
    void onSubContentSelected(int position, List<MctSelection> selections);
}
