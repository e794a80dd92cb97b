package com.minonia.mct.ui.adapters;

/**
 * What the progress list shows for its rows: the status icons (a category in transfer, waiting,
 * done) and each category's icon and title. Icon methods return a drawable resource id; 0 hides
 * the icon.
 */
public interface ContentProgressAdapter$Callback {
    int getProgressIcon();
    int getPendingIcon();
    int getDoneIcon();
    int getCategoryIconResId(String category);
    String getCategoryTitle(String category);
}
