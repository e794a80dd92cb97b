/*
 * Holds the one id table that every share cell's view holder is built from;
 * CursorDescriptionItemAdapter passes it to each new ShareResourceViewHolder.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.R;

/**
 * The view ids of the share screens' cells, in the order ShareResourceViewHolder takes them.
 */
final class ShareCells {

    /**
     * One table serves all three layouts the adapter inflates: share rows, resource rows and
     * resource tiles.
     */
    static final int[] IDS = {
            R.id.item_title, R.id.item_subtitle, R.id.item_secondary_text, R.id.item_size, R.id.item_date,
            R.id.item_count, R.id.item_author, R.id.item_thumbnail, R.id.item_icon, R.id.item_overlay,
            R.id.item_badge, R.id.item_background, R.id.item_details, R.id.item_selection,
            R.id.share_creation_date, R.id.share_sharer_name, R.id.share_sharer_photo, R.id.share_slides,
            R.id.share_single_item, R.id.share_multiple_items, R.id.share_title_container, R.id.share_item_title,
            R.id.share_play_overlay, R.id.share_preview, R.id.share_container};

    /**
     * Never made; only the static table is used.
     */
    private ShareCells() {
    }
}
