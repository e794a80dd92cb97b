package com.bridato.syncdrive.android.model.adapters.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.ResourceViewHolder;
import com.minonia.containers.ContainersViewHolder;

/**
 * The views of one cell of the share screens, looked up once in the cell's layout by their ids
 * (the ids are given in the order of the constructor's table): a share row (CursorViewHolder), a
 * resource of a share (ResourceViewHolder) or a slide of a share's summary groups
 * (ContainersViewHolder). Views the cell's layout lacks are null.
 */
public class ShareResourceViewHolder implements ContainersViewHolder, ResourceViewHolder, CursorViewHolder {

    /**
     * Ids of the cell's views, in this order: title, subtitle, secondary text, size, date, count,
     * author, thumbnail, icon, overlay, badge, background, detail, selection, creation date,
     * sharer name, sharer photo, slides, single item container, multiple items container, title
     * container, item title, play overlay, preview image, container.
     */
    public static final int VIEW_COUNT = 25;

    public final View root;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView secondaryTextView;
    public final TextView sizeView;
    public final TextView dateView;
    public final TextView countView;
    public final TextView authorView;
    public final ImageView thumbnailView;
    public final ImageView iconView;
    public final View overlayView;
    public final View badgeView;
    public final View backgroundView;
    public final View detailView;
    public final View selectionView;
    public final TextView creationDateView;
    public final TextView sharerNameView;
    public final ImageView sharerPhotoView;
    public final View slidesView;
    public final View singleItemContainer;
    public final View multipleItemsContainer;
    public final View titleContainer;
    public final TextView itemTitleView;
    public final View playOverlayView;
    public final ImageView previewImageView;
    public final View containerView;

    private int position;
    private boolean fadeIn = true;

    /**
     * @param ids the view ids, VIEW_COUNT of them in the order above (0 for a view the cell has
     *            not)
     */
    public ShareResourceViewHolder(View root, int[] ids) {
        this.root = root;
        titleView = (TextView) find(root, ids[0]);
        subtitleView = (TextView) find(root, ids[1]);
        secondaryTextView = (TextView) find(root, ids[2]);
        sizeView = (TextView) find(root, ids[3]);
        dateView = (TextView) find(root, ids[4]);
        countView = (TextView) find(root, ids[5]);
        authorView = (TextView) find(root, ids[6]);
        thumbnailView = (ImageView) find(root, ids[7]);
        iconView = (ImageView) find(root, ids[8]);
        overlayView = find(root, ids[9]);
        badgeView = find(root, ids[10]);
        backgroundView = find(root, ids[11]);
        detailView = find(root, ids[12]);
        selectionView = find(root, ids[13]);
        creationDateView = (TextView) find(root, ids[14]);
        sharerNameView = (TextView) find(root, ids[15]);
        sharerPhotoView = (ImageView) find(root, ids[16]);
        slidesView = find(root, ids[17]);
        singleItemContainer = find(root, ids[18]);
        multipleItemsContainer = find(root, ids[19]);
        titleContainer = find(root, ids[20]);
        itemTitleView = (TextView) find(root, ids[21]);
        playOverlayView = find(root, ids[22]);
        previewImageView = (ImageView) find(root, ids[23]);
        View container = find(root, ids[24]);
        containerView = container != null ? container : root;
    }

    private static View find(View root, int id) {
        return id != 0 ? root.findViewById(id) : null;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public TextView getSubtitleView() {
        return subtitleView;
    }

    @Override
    public TextView getSecondaryTextView() {
        return secondaryTextView;
    }

    @Override
    public TextView getSizeView() {
        return sizeView;
    }

    @Override
    public TextView getDateView() {
        return dateView;
    }

    @Override
    public TextView getCountView() {
        return countView;
    }

    @Override
    public TextView getAuthorView() {
        return authorView;
    }

    @Override
    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    @Override
    public ImageView getIconView() {
        return iconView;
    }

    @Override
    public View getOverlayView() {
        return overlayView;
    }

    @Override
    public View getBadgeView() {
        return badgeView;
    }

    @Override
    public View getBackgroundView() {
        return backgroundView;
    }

    @Override
    public View getDetailView() {
        return detailView;
    }

    @Override
    public View getSelectionView() {
        return selectionView;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean shouldFadeIn() {
        return fadeIn;
    }

    @Override
    public int getItemPosition() {
        return position;
    }

    @Override
    public TextView getCreationDateView() {
        return creationDateView;
    }

    @Override
    public TextView getSharerNameView() {
        return sharerNameView;
    }

    @Override
    public ImageView getSharerPhotoView() {
        return sharerPhotoView;
    }

    @Override
    public View getSlidesView() {
        return slidesView;
    }

    @Override
    public View getSingleItemContainer() {
        return singleItemContainer;
    }

    @Override
    public View getMultipleItemsContainer() {
        return multipleItemsContainer;
    }

    @Override
    public View getTitleContainer() {
        return titleContainer;
    }

    @Override
    public TextView getItemTitleView() {
        return itemTitleView;
    }

    @Override
    public View getPlayOverlayView() {
        return playOverlayView;
    }

    @Override
    public ImageView getPreviewImageView() {
        return previewImageView;
    }

    public View getContainerView() {
        return containerView;
    }
}
