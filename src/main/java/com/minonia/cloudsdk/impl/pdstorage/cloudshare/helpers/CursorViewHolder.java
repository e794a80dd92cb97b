package com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one share cell of a cursor-backed share list, as a ShareVisitor fills them; the
 * list's adapter implements it over the cell's layout.
 */
public interface CursorViewHolder {

    /** Position of the cell in the list. */
    int getItemPosition();

    TextView getCreationDateView();

    TextView getSharerNameView();

    ImageView getSharerPhotoView();

    /** The strip of resource slides of a multi-item share. */
    View getSlidesView();

    View getSingleItemContainer();

    View getMultipleItemsContainer();

    View getTitleContainer();

    TextView getSubtitleView();

    TextView getItemTitleView();

    View getPlayOverlayView();

    ImageView getPreviewImageView();

    /** The whole cell (the unviewed shares are highlighted on it). */
    View getContainerView();
}
