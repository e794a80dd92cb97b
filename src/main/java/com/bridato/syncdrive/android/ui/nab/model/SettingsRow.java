package com.bridato.syncdrive.android.ui.nab.model;

/**
 * One row of the settings list: its id (what a click opens), its title, an optional second line,
 * and whether it is the row whose details are shown (two-pane layout).
 */
public class SettingsRow {

    public final int mId;

    public String mTitle;

    public String mSecondaryTitle;

    public boolean mSelected;

    public SettingsRow(int id, String title) {
        mId = id;
        mTitle = title;
    }
}
