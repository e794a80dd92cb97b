/*
 * Binds media description items into grid cells, with one visit overload per kind of item filling
 * the holder's text, thumbnail, selection and overlay views. The constructor fixes a square
 * thumbnail size from the caching config and preloads the default, picture and movie fallback
 * drawables at that size, so all later binds reuse them. Two flags shape binding: showAuthor,
 * taken once from the tablet-layout check, switches how songs fill their text views, and
 * selectionMode, set through setSelectionEnabled, decides whether movie and picture cells show
 * their item's selection or have it cleared. Video collections, folders, picture albums, gallery
 * albums, timelines and repositories are accepted but leave the holder untouched.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.minonia.containers.ContainersViewHolder;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NotSupportedDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import javax.inject.Inject;

public class LocalDescriptionGridVisitor extends CachableDescriptionVisitor {

    /**
     * Edge length in pixels of the square thumbnails; it is passed as both width and height to
     * every drawable and thumbnail load below.
     */
    private final int thumbnailSize;
    private final DetailFormatter detailFormatter;
    /**
     * Read once from resources and applied with String.format, with the song group's element count
     * as its only argument.
     */
    private final String itemCountFormat;
    /**
     * Starts false, so movie and picture cells clear their selection until
     * setSelectionEnabled(true) is called; no other item type reads it.
     */
    private boolean selectionMode = false;
    /**
     * Assigned only in the constructor, so a layout change needs a new visitor instance.
     */
    private boolean showAuthor;

    @Inject
    public LocalDescriptionGridVisitor(
            Context context,
            Log log,
            ApiConfigManager apiConfig,
            DetailFormatter detailFormatter,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            ThumbnailCachingConfig thumbnailCacheConfig,
            ResourcesHelper resourcesHelper,
            BaseActivityUtils baseActivityUtils,
            ThumbnailShadowsUtils thumbnailShadowsUtils,
            RepositoryHelperUtils repositoryHelperUtils,
            ErrorListener errorListener) {
        super(
                context,
                log,
                apiConfig,
                thumbnailCacheManagerProvider,
                resourcesHelper,
                thumbnailShadowsUtils,
                baseActivityUtils,
                repositoryHelperUtils,
                errorListener);
        this.detailFormatter = detailFormatter;
        this.showAuthor = baseActivityUtils.isTabletLayout();

        // Must run before the loadDrawable calls, because they all size their drawables with
        // thumbnailSize.
        this.thumbnailSize = thumbnailCacheConfig.getThumbnailSize(getContext(), R.dimen.d);
        defaultThumbnail =
                loadDrawable(
                        R.drawable.K,
                        thumbnailSize,
                        thumbnailSize);
        pictureThumbnail = loadDrawable(R.drawable.cT, thumbnailSize, thumbnailSize);
        movieThumbnail = loadDrawable(R.drawable.dl, thumbnailSize, thumbnailSize);
        itemCountFormat = getContext().getString(R.string.nh);
    }

    @Override
    public final void reset() {
        super.reset();
    }

    @Override
    public final void bindDefault(
            DescriptionItem descriptionItem, ContainersViewHolder holder) {
        // Used as the fallback bind: a black background and the preloaded default drawable, with
        // no text set.
        setBackgroundColor(holder, Color.BLACK);
        setThumbnail(holder, defaultThumbnail);
    }

    @Override
    public final void visit(
            SongDescriptionItem descriptionItem, ContainersViewHolder holder, boolean longPress) {
        // With showAuthor, a null title or author becomes a single space. The author goes to the
        // subtitle view when the holder has one, and to the author view only otherwise. Without
        // showAuthor, values pass through unchanged and the author is written only to the author
        // view.
        if (showAuthor) {
            String name = descriptionItem.getDisplayedTitle();
            TextView titleView = holder.getTitleView();
            if (titleView != null) {
                titleView.setText(name == null ? " " : name);
            }

            String artistSubtitle = descriptionItem.getAuthor();
            TextView subtitleView = holder.getSubtitleView();
            if (subtitleView != null) {
                subtitleView.setText(artistSubtitle == null ? " " : artistSubtitle);
            } else {
                TextView authorView = holder.getAuthorView();
                if (authorView != null) {
                    authorView.setText(artistSubtitle == null ? " " : artistSubtitle);
                }
            }
        } else {
            String name = descriptionItem.getDisplayedTitle();
            TextView titleView = holder.getTitleView();
            if (titleView != null) {
                titleView.setText(name);
            }

            String artistSubtitle = descriptionItem.getAuthor();
            TextView authorView = holder.getAuthorView();
            if (authorView != null) {
                authorView.setText(artistSubtitle);
            }
        }
        // Song artwork comes from the item at the square size, with the inherited placeholderId
        // passed as the placeholder. Selection is then set from the item regardless of
        // selectionMode, and item details are bound last.
        Drawable thumbnail =
                loadThumbnail(
                        descriptionItem,
                        holder,
                        thumbnailSize,
                        thumbnailSize,
                        placeholderId);

        setThumbnail(holder, thumbnail);
        setSelected(holder, descriptionItem.isSelected());
        bindItemDetails(descriptionItem, holder);
    }

    @Override
    public final void visit(VideoCollectionsDescriptionItem item, ContainersViewHolder holder) {
        // Video collections bind nothing, so whatever the holder last showed stays in place.
        return;
    }

    @Override
    public final void visit(MovieDescriptionItem movie, ContainersViewHolder holder) {
        setBackgroundColor(holder, Color.BLACK);

        // The inherited bindThumbnail gets both the icon and thumbnail views, with movieThumbnail
        // passed as the fallback; its result is then set on the holder.
        Drawable thumbnail =
                bindThumbnail(
                        holder.getIconView(), holder.getThumbnailView(), movie, thumbnailSize,
                        movieThumbnail);

        setThumbnail(holder, thumbnail);
        // Movies and pictures show the item's selection only in selection mode; otherwise the
        // selection is cleared whatever isSelected() returns.
        if (selectionMode) {
            setSelected(holder, movie.isSelected());
        } else {
            clearSelection(holder);
        }
        // The overlay is shown for movies and hidden for pictures, which is the only difference
        // between these two binds.
        setOverlayVisible(holder, true);
    }

    @Override
    public final void visit(
            DocumentDescriptionItem documentDescriptionItem, ContainersViewHolder holder) {
        // Documents get their title and a creation date formatted through detailFormatter. They
        // use the same drawable resource as defaultThumbnail, and their detail view is hidden.
        setBackgroundColor(holder, Color.BLACK);

        TextView titleView = holder.getTitleView();
        if (titleView != null) {
            titleView.setText(documentDescriptionItem.getDisplayedTitle());
        }

        TextView subtitleView = holder.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setText(documentDescriptionItem.getFormattedCreationDate(detailFormatter));
        }

        setDefaultThumbnail(holder, documentDescriptionItem, R.drawable.K);
        setSelected(holder, documentDescriptionItem.isSelected());
        setDetailVisible(holder, false);
    }

    @Override
    public final void visit(
            PictureDescriptionItem pictureDescriptionItem, ContainersViewHolder holder) {
        setBackgroundColor(holder, Color.BLACK);

        Drawable thumbnail =
                bindThumbnail(
                        holder.getIconView(),
                        holder.getThumbnailView(),
                        pictureDescriptionItem,
                        thumbnailSize,
                        pictureThumbnail);

        setThumbnail(holder, thumbnail);
        if (selectionMode) {
            setSelected(holder, pictureDescriptionItem.isSelected());
        } else {
            clearSelection(holder);
        }
        setOverlayVisible(holder, false);
    }

    @Override
    public final void visit(
            SongGroupsDescriptionItem descriptionItem,
            ContainersViewHolder holder,
            boolean longPress) {
        setBackgroundColor(holder, Color.BLACK);

        TextView titleView = holder.getTitleView();
        if (titleView != null) {
            titleView.setText(descriptionItem.getDisplayedTitle());
        }

        TextView subtitleView = holder.getSubtitleView();
        if (subtitleView != null) {
            // For example, a group with 12 elements fills the format's single argument with 12.
            subtitleView.setText(String.format(itemCountFormat,
                    descriptionItem.getNumberOfElements()));
        }

        ImageView imageView = holder.getThumbnailView();
        if (imageView != null) {
            // Thumbnail choice: a path starting with "http:" or "https:" is resolved and loaded
            // through the thumbnail loader. Any other non-empty path is decoded from the file on
            // the calling thread. If neither gives an image, a placeholder is chosen by adapter
            // type: "ALBUMS" gets one drawable and every other type gets another.
            boolean thumbnailSet = false;
            Bitmap albumArt = null;

            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            final String artUrl = descriptionItem.getAlbumArtPath(false);
            if (!TextUtils.isEmpty(artUrl)) {
                final boolean isNetwork =
                        artUrl.startsWith("http:") || artUrl.startsWith("https:");
                if (isNetwork) {
                    String serverArtUrl =
                            resolveAlbumArt(artUrl, artUrl);
                    Drawable thumbnail =
                            loadThumbnail(
                                    serverArtUrl,
                                    holder,
                                    thumbnailSize,
                                    thumbnailSize,
                                    placeholderId);
                    setThumbnail(holder, thumbnail);
                    // A null network drawable leaves thumbnailSet false. Since albumArt stays null
                    // on that branch, the placeholder is used.
                    thumbnailSet = thumbnail != null;
                } else {
                    // BitmapFactory.decodeFile returns null when the file is missing or
                    // undecodable, which also leads to the placeholder below.
                    albumArt =
                            BitmapFactory.decodeFile(
                                    descriptionItem.getAlbumArtPath(false), factoryOptions);
                }
            }
            if (!thumbnailSet) {
                if (albumArt != null) {
                    setThumbnailBitmap(holder, albumArt);
                } else {
                    if ("ALBUMS".equals(descriptionItem.getAdapterType())) {
                        setPlaceholderIcon(holder, R.drawable.bO);
                    } else {
                        setPlaceholderIcon(holder, R.drawable.cp);
                    }
                }
            }
        }
        // Unlike movies and pictures, song groups always show the item's selection, even outside
        // selection mode.
        setSelected(holder, descriptionItem.isSelected());
    }

    @Override
    public final void visit(FolderDescriptionItem albumDescriptionItem, ContainersViewHolder holder) {
        return;
    }

    @Override
    public final void visit(
            PictureAlbumsDescriptionItem pictureAlbumsDescriptionItem, ContainersViewHolder holder) {
        return;
    }

    @Override
    public final void visit(
            GalleryAlbumsDescriptionItem albumsDescriptionItem, ContainersViewHolder holder) {
        return;
    }

    @Override
    public final void visit(TimeLineDescriptionItem timelineDescriptionItem,
            ContainersViewHolder holder) {
    }

    @Override
    public final void visit(NotSupportedDescriptionItem notSupportedDescriptionItem,
            ContainersViewHolder holder) {
        // Unsupported items get their title, a single-space subtitle and the default drawable
        // resource, with the detail hidden. Background and selection are not set here, so they
        // keep their earlier values.
        TextView titleView = holder.getTitleView();
        if (titleView != null) {
            titleView.setText(notSupportedDescriptionItem.getDisplayedTitle());
        }
        TextView subtitleView = holder.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setText(" ");
        }

        setDefaultThumbnail(holder, notSupportedDescriptionItem, R.drawable.K);
        setDetailVisible(holder, false);
    }

    private static void setOverlayVisible(
            ContainersViewHolder holder, final boolean visible) {
        // Holders without an overlay view are skipped. GONE also removes the overlay from layout,
        // not just from sight.
        if (holder.getOverlayView() != null) {
            holder.getOverlayView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setSelectionEnabled(boolean enabled) {
        // Only affects cells bound after this call; cells already on screen keep their state until
        // they are visited again.
        selectionMode = enabled;
    }

    @Override
    public final void visit(RepositoryDescriptionItem repositoryDescriptionItem,
            ContainersViewHolder holder) {
    }
}
