/*
 * Binds an album tile: a title, a count line, a subtitle, a type icon and up to four thumbnail
 * slots, each with a container and a video badge. The constructor calls the overridable
 * initViews() before it looks up the other views, so a subclass can change how containers and
 * badges are found. bindAlbum() stores the album, fills the thumbnails, then sets the texts. Which
 * texts show depends on the container type and on whether the album is editable. getAlbum()
 * returns the last bound album, or null before the first bind.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl$MediaType;
import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail$Callback;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;

public class AlbumView extends GenericViewHolder {
    public final TextView titleView;
    public final TextView countView;
    public final TextView subtitleView;

    /**
     * Four slots, indexed 0 to 3; the loops in bindThumbnails() and bindThumbnail() assume this
     * size.
     */
    protected final ImageView[] thumbnailViews = new ImageView[4];
    private final ImageView[] badgeViews = new ImageView[4];
    final ImageView typeIcon;
    final Context context;

    protected final RelativeLayout[] thumbnailContainers = new RelativeLayout[4];

    protected Album album;


    public AlbumView(View view) {
        super(view);

        // initViews() runs from this constructor, so an override runs before any subclass fields
        // are assigned and must not rely on them.
        initViews();

        titleView = (TextView)view.findViewById(R.id.z);
        countView = (TextView)view.findViewById(R.id.x);
        subtitleView = (TextView)view.findViewById(R.id.le);

        thumbnailViews[0] = (ImageView)view.findViewById(R.id.fa);
        thumbnailViews[1] = (ImageView)view.findViewById(R.id.fc);
        thumbnailViews[2] = (ImageView)view.findViewById(R.id.fb);
        thumbnailViews[3] = (ImageView)view.findViewById(R.id.eZ);

        typeIcon = (ImageView)view.findViewById(R.id.kl);
        context = view.getContext();
    }

    /**
     * Fills the containers and badges for slots 0 to 3; bindThumbnails() here uses both without
     * null checks, so it needs this method to have run.
     */
    protected void initViews() {
        thumbnailContainers[0] = (RelativeLayout) itemView.findViewById(R.id.iU);
        thumbnailContainers[1] = (RelativeLayout) itemView.findViewById(R.id.iW);
        thumbnailContainers[2] = (RelativeLayout) itemView.findViewById(R.id.iV);
        thumbnailContainers[3] = (RelativeLayout) itemView.findViewById(R.id.iT);


        badgeViews[0] = (ImageView) itemView.findViewById(R.id.ij);
        badgeViews[1] = (ImageView) itemView.findViewById(R.id.il);
        badgeViews[2] = (ImageView) itemView.findViewById(R.id.ik);
        badgeViews[3] = (ImageView) itemView.findViewById(R.id.ii);

    }

    public final Album getAlbum() {
        return album;
    }

    public final void bindAlbum(final Album album) {
        this.album = album;

        bindThumbnails();

        titleView.setText(this.album.getName());

        String subtitleText = "";
        String countTitle;

        // Only an editable album of type albums hides the subtitle and shows the type icon; every
        // other case leaves editable false.
        boolean editable = false;
        if (this.album.getType() == ContainerType.albums) {
            editable = this.album.isEditable();
            if (editable) {
                subtitleText = "";
                // The count is passed both as the plural quantity and as the format argument, e.g.
                // a count of 3 picks the plural form for 3 and writes 3 into it.
                countTitle = context.getResources().getQuantityString(R.plurals.n, this.album.getCount(), this.album.getCount());
            } else {
                countTitle = context.getString(R.string.iA);
                subtitleText = context.getResources().getQuantityString(R.plurals.a, this.album.getCount(), this.album.getCount());
            }
        } else {
            subtitleText = context.getResources().getQuantityString(R.plurals.g, this.album.getCount(), this.album.getCount());
            countTitle = context.getString(R.string.is);
        }

        countView.setText(countTitle);
        // When editable, the subtitle is hidden, so its old text is left in place rather than
        // cleared.
        if (!editable) {
            subtitleView.setText(subtitleText);
        }
        subtitleView.setVisibility(editable ? View.GONE : View.VISIBLE);
        typeIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows slot i, which must be 0 to 3, and loads the thumbnail into it; the callback writes
     * into the captured slot whenever it fires and ignores asyncLoaded.
     */
    final void bindThumbnail(final int i, final Thumbnail thumbnail) {
        thumbnailViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
        // subclasses that skip initViews() have no containers
        if (thumbnailContainers[i] != null) {
            thumbnailContainers[i].setVisibility(View.VISIBLE);
        }

        thumbnail.load(new Thumbnail$Callback() {
            @Override
            public final void onThumbnailLoaded(final Drawable drawable, final boolean asyncLoaded) {
                thumbnailViews[i].setImageDrawable(drawable);
            }
        });
    }

    /**
     * Uses at most the first four thumbnails, e.g. with two thumbnails slots 0 and 1 are shown and
     * slots 2 and 3 are set to GONE; any thumbnails beyond four are ignored.
     */
    protected void bindThumbnails() {
        for (int i = 0; i < 4; i++) {
            Thumbnail thumbnail = null;
            if (i < album.getThumbnails().size()) {
                thumbnail = album.getThumbnails().get(i);
            }

            thumbnailContainers[i].setVisibility(thumbnail != null ? View.VISIBLE : View.GONE);

            if (thumbnail != null) {
                bindThumbnail(i, thumbnail);
                ThumbnailLinkBuilderImpl$MediaType mediaType = thumbnail.getMediaType();
                final boolean showBadge = mediaType == ThumbnailLinkBuilderImpl$MediaType.VIDEO;
                // INVISIBLE rather than GONE keeps the badge's space in the layout; badges of
                // empty slots are not touched because their container is already GONE.
                badgeViews[i].setVisibility(showBadge ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
