/*
 * Supplies the icon resource ids and display labels for summary groups.
 */
package com.minonia.mct.ui.adapters;

public interface ContentSummaryAdapter$Callback {
    int getCompleteIcon();
    int getCategoryIcon(String category);
    int getErrorIcon();
    String getCategoryLabel(String category);
}
