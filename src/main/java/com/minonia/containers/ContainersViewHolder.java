package com.minonia.containers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row or tile that shows a description item; the share visitors fill them. A
 * layout that lacks a view gives null for it.
 */
public interface ContainersViewHolder {

    TextView getTitleView();

    TextView getSubtitleView();

    /**
     * The line under the title (a date, a folder ...).
     */
    TextView getSecondaryTextView();

    TextView getSizeView();

    TextView getDateView();

    TextView getCountView();

    TextView getAuthorView();

    ImageView getThumbnailView();

    /**
     * A small icon of the item's kind over or beside the thumbnail.
     */
    ImageView getIconView();

    /**
     * Drawn over the thumbnail (a play sign, the selection tint).
     */
    View getOverlayView();

    /**
     * A badge on the thumbnail (for example a video with its own overlay).
     */
    View getBadgeView();

    View getBackgroundView();

    /**
     * The area with the item's details (size, date ...).
     */
    View getDetailView();

    /**
     * The mark of a selected item.
     */
    View getSelectionView();

    /**
     * Position of the item in its list.
     */
    int getPosition();

    /**
     * Whether a loaded thumbnail fades in (false while the list is being scrolled fast).
     */
    boolean shouldFadeIn();
}
