package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;

/**
 * Implemented by the activity hosting RestoreFolderFragment: told which folder the user picked as
 * the restore source.
 */
public interface RestoreFolderSelectionListener {

    void onFolderSelected(RestoreUtils.MobileFolder folder);
}
