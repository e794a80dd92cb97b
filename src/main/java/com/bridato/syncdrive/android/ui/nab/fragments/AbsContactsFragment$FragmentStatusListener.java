package com.bridato.syncdrive.android.ui.nab.fragments;

/**
 * Told by a contacts page (AbsContactsFragment) when its list has loaded and when the user's
 * selection changes.
 */
public interface AbsContactsFragment$FragmentStatusListener {

    void onListLoaded(AbsContactsFragment fragment, int count);

    void onSelectionChanged(AbsContactsFragment fragment, int selectedCount);
}
