package com.bridato.syncdrive.android.ui.nab.fragments;

import com.bridato.syncdrive.android.ui.nab.model.DataClass;

/**
 * A screen that hosts the "what to back up" settings (SettingsDataclassesDialog) and hears what
 * happens to it.
 */
public interface SettingsDataclassesDialog$SettingsContainer {

    /** True when the settings list and the dialog are shown side by side. */
    boolean isTwoPane();

    void onDialogDismissed();

    void onDialogBackKeyPressed();

    void onDialogShown();

    /** The data classes were saved. */
    void onDataClassSettingUpdated(DataClass[] dataClasses);
}
