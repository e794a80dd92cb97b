/*
 * Subclasses implement one visit per item type and build their cells from the protected helpers,
 * with visitItem choosing the visit by runtime type. The item's thumbnail is read first from its
 * local file and otherwise requested from the cloud through the thumbnail cache. The view's tag
 * ties each cell to its latest request. The shared loadListener uses that tag to drop answers that
 * arrive after the cell has been rebound. The scrolling flag is read when each cloud request is
 * built, so setScrolling must be called before binding to affect those cells.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$LoadRequest;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$OnLoadResponseListener;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.minonia.containers.ContainersViewHolder;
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
import com.minonia.thumbnails.ThumbnailCacheManagerImpl$CloudLoadRequest;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

/**
 * Base of the visitors that fill the cells of description items (one visit per item type) with
 * thumbnails kept by the thumbnail cache: resource icons are decoded once and cached, an item's
 * thumbnail comes from its local file or from the cloud through the cache, a placeholder standing
 * in until it is there. visitItem picks the visit for the item's type.
 */
public abstract class CachableDescriptionVisitor {

    /**
     * Log tag for the warnings written when a cloud thumbnail fails to load.
     */
    private static final String TAG = "CachableDescriptionVisitor";

    /**
     * Source of resources for decoding icons and of locale settings for formatting sizes and
     * dates.
     */
    private final Context context;
    protected final Log log;
    protected final ApiConfigManager apiConfig;
    protected final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    protected final ResourcesHelper resourcesHelper;
    protected final ThumbnailShadowsUtils thumbnailShadowsUtils;
    protected final BaseActivityUtils baseActivityUtils;
    protected final RepositoryHelperUtils repositoryHelperUtils;
    protected final ErrorListener errorListener;

    /**
     * Thumbnails shown until an item's own is there.
     */
    protected Drawable defaultThumbnail;
    protected Drawable pictureThumbnail;
    protected Drawable movieThumbnail;
    /**
     * Resource id of the placeholder of items without a thumbnail yet (0: the default thumbnail).
     */
    protected int placeholderId;

    /**
     * Read into every cloud request built by load; set by setScrolling and cleared by reset.
     */
    private boolean scrolling;

    /**
     * One listener is shared by every cloud request this visitor makes, so a response is matched
     * to its view only through the request's target and key.
     */
    private final ThumbnailCacheManager$OnLoadResponseListener loadListener = new ThumbnailCacheManager$OnLoadResponseListener() {
        @Override
        public void onLoadResponse(final ThumbnailCacheManager$LoadRequest request, final Drawable drawable) {
            Object target = request.getTarget();
            // The target is held through a WeakReference, so a view that has since been collected
            // yields null and the response is dropped.
            final ImageView view = target instanceof WeakReference ? (ImageView) ((WeakReference<?>) target).get() : null;
            if (view == null || drawable == null) {
                return;
            }
            // The response may arrive off the UI thread, so the view is updated from a Runnable
            // posted to it.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // A recycled cell has had its tag replaced with another request's key or
                    // cleared to null, so only the latest request for the view may set its image;
                    // for example, a cell rebound from item A to an item with a local file has a
                    // null tag and ignores A's answer.
                    if (TextUtils.equals(request.getKey(), (String) view.getTag())) {
                        view.setImageDrawable(drawable);
                    }
                }
            });
        }

        // Progress messages are ignored.
        @Override
        public void onLoadMessage(ThumbnailCacheManager$LoadRequest request, String message) {
        }

        // Drawables are passed through unchanged.
        @Override
        public Drawable transformDrawable(Drawable drawable, ThumbnailCacheManager$LoadRequest request) {
            return drawable;
        }

        // A failed load only logs the key and error; the cell keeps its placeholder.
        @Override
        public void onLoadError(ThumbnailCacheManager$LoadRequest request, Throwable error) {
            log.w(TAG, "thumbnail ", request.getKey(), " not loaded: ", error);
        }
    };

    /**
     * Only stores the collaborators; the thumbnail fields and placeholderId are left for
     * subclasses to assign.
     */
    protected CachableDescriptionVisitor(Context context, Log log, ApiConfigManager apiConfig,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, ResourcesHelper resourcesHelper,
            ThumbnailShadowsUtils thumbnailShadowsUtils, BaseActivityUtils baseActivityUtils,
            RepositoryHelperUtils repositoryHelperUtils, ErrorListener errorListener) {
        this.context = context;
        this.log = log;
        this.apiConfig = apiConfig;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.resourcesHelper = resourcesHelper;
        this.thumbnailShadowsUtils = thumbnailShadowsUtils;
        this.baseActivityUtils = baseActivityUtils;
        this.repositoryHelperUtils = repositoryHelperUtils;
        this.errorListener = errorListener;
    }

    protected Context getContext() {
        return context;
    }

    // ---------------------------------------------------------------- one visit per type

    public abstract void bindDefault(DescriptionItem descriptionItem, ContainersViewHolder holder);

    public abstract void visit(SongDescriptionItem item, ContainersViewHolder holder, boolean longPress);

    public abstract void visit(VideoCollectionsDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(MovieDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(DocumentDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(PictureDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(SongGroupsDescriptionItem item, ContainersViewHolder holder, boolean longPress);

    public abstract void visit(FolderDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(PictureAlbumsDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(GalleryAlbumsDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(TimeLineDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(NotSupportedDescriptionItem item, ContainersViewHolder holder);

    public abstract void visit(RepositoryDescriptionItem item, ContainersViewHolder holder);

    /**
     * Whether the cells show the selection of their items.
     */
    public abstract void setSelectionEnabled(boolean enabled);

    /**
     * Fills the holder with the item through the visit of the item's type; items of no known
     * type get bindDefault.
     */
    public void visitItem(DescriptionItem item, ContainersViewHolder holder, boolean longPress) {
        // The tests run in this order and the first match wins, so an item whose class extends
        // another listed type gets the visit of whichever type is tested first.
        if (item instanceof SongDescriptionItem) {
            visit((SongDescriptionItem) item, holder, longPress);
        } else if (item instanceof VideoCollectionsDescriptionItem) {
            visit((VideoCollectionsDescriptionItem) item, holder);
        } else if (item instanceof PictureAlbumsDescriptionItem) {
            visit((PictureAlbumsDescriptionItem) item, holder);
        } else if (item instanceof GalleryAlbumsDescriptionItem) {
            visit((GalleryAlbumsDescriptionItem) item, holder);
        } else if (item instanceof SongGroupsDescriptionItem) {
            visit((SongGroupsDescriptionItem) item, holder, longPress);
        } else if (item instanceof MovieDescriptionItem) {
            visit((MovieDescriptionItem) item, holder);
        } else if (item instanceof DocumentDescriptionItem) {
            visit((DocumentDescriptionItem) item, holder);
        } else if (item instanceof PictureDescriptionItem) {
            visit((PictureDescriptionItem) item, holder);
        } else if (item instanceof FolderDescriptionItem) {
            visit((FolderDescriptionItem) item, holder);
        } else if (item instanceof TimeLineDescriptionItem) {
            visit((TimeLineDescriptionItem) item, holder);
        } else if (item instanceof NotSupportedDescriptionItem) {
            visit((NotSupportedDescriptionItem) item, holder);
        } else if (item instanceof RepositoryDescriptionItem) {
            visit((RepositoryDescriptionItem) item, holder);
        } else {
            // Covers null as well, because instanceof is false for null.
            bindDefault(item, holder);
        }
    }

    /**
     * Forgets the state of the last list bound (the scrolling flag).
     */
    public void reset() {
        // Turns fade-in back on for the next cloud requests.
        scrolling = false;
    }

    /**
     * While the list is scrolled, thumbnails are not faded in.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    // ---------------------------------------------------------------- drawing helpers

    /**
     * The resource drawable scaled to fit width x height, decoded once and then taken from the
     * thumbnail cache.
     */
    protected Drawable loadDrawable(int resId, int width, int height) {
        // The cache is keyed by resource id alone, so later calls get the bitmap at the size it
        // was first decoded at, whatever box they pass.
        Bitmap bitmap = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadCachedBitmap(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // Scaling happens only when a size is given and the bitmap is larger on some side, and
            // it goes to exactly width x height without keeping the aspect ratio; for example,
            // 200x100 in a 96x96 box becomes 96x96, while 64x64 stays as it is.
            if (bitmap != null && width > 0 && height > 0
                    && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (bitmap != null) {
                thumbnailCacheManagerProvider.getThumbnailCacheManager().cacheBitmapAsResource(resId, bitmap);
            }
        }
        // A resource BitmapFactory cannot decode gets the framework drawable instead and is not
        // cached, so each call tries the decode again.
        if (bitmap == null) {
            return context.getResources().getDrawable(resId);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Each of these view helpers does nothing when the holder's layout has no such view.
     */
    protected static void setBackgroundColor(ContainersViewHolder holder, int color) {
        if (holder.getBackgroundView() != null) {
            holder.getBackgroundView().setBackgroundColor(color);
        }
    }

    protected static void setThumbnail(ContainersViewHolder holder, Drawable drawable) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageDrawable(drawable);
        }
    }

    protected static void setThumbnailBitmap(ContainersViewHolder holder, Bitmap bitmap) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageBitmap(bitmap);
        }
    }

    protected static void setPlaceholderIcon(ContainersViewHolder holder, int resId) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageResource(resId);
        }
    }

    protected static void setSelected(ContainersViewHolder holder, boolean selected) {
        if (holder.getSelectionView() != null) {
            holder.getSelectionView().setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    protected static void clearSelection(ContainersViewHolder holder) {
        setSelected(holder, false);
    }

    protected static void setDetailVisible(ContainersViewHolder holder, boolean visible) {
        if (holder.getDetailView() != null) {
            holder.getDetailView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The item's size and date in the detail views.
     */
    protected void bindItemDetails(DescriptionItem item, ContainersViewHolder holder) {
        // A size of zero or less shows an empty text instead of "0 B".
        TextView size = holder.getSizeView();
        if (size != null) {
            size.setText(item.getSize() > 0 ? android.text.format.Formatter.formatShortFileSize(context, item.getSize()) : "");
        }
        TextView date = holder.getDateView();
        if (date != null) {
            // A null creation date shows an empty text; otherwise the date follows the device's
            // date format.
            date.setText(item.getCreationDate() != null
                    ? android.text.format.DateFormat.getDateFormat(context).format(item.getCreationDate()) : "");
        }
        // The detail view is shown even when both texts are empty.
        setDetailVisible(holder, true);
    }

    /**
     * Shows the resource as the item's thumbnail (documents, unsupported items).
     */
    protected void setDefaultThumbnail(ContainersViewHolder holder, DescriptionItem item, int resId) {
        // Clearing the tag makes any cloud response still pending for this view's previous item be
        // dropped by loadListener.
        ImageView view = holder.getThumbnailView();
        if (view != null) {
            view.setTag(null);
            view.setImageResource(resId);
        }
    }

    /**
     * The thumbnail of a picture or movie tile: its kind's icon in the icon view and its own
     * thumbnail (or defaultDrawable until it is there) as the result.
     */
    protected Drawable bindThumbnail(ImageView iconView, ImageView thumbnailView, DescriptionItem item, int size,
            Drawable defaultDrawable) {
        // The kind icon appears only for movies, so that an icon shown for a movie does not linger
        // on a recycled cell.
        if (iconView != null) {
            iconView.setVisibility(item instanceof MovieDescriptionItem ? View.VISIBLE : View.GONE);
        }
        // The same size is used for both width and height, so the request is square.
        Drawable drawable = load(thumbnailView, item.getLocalFilePath(), item.getThumbnailUrl(), size, size);
        return drawable != null ? drawable : defaultDrawable;
    }

    /**
     * The item's thumbnail for the holder, or the placeholder until it is there.
     */
    protected Drawable loadThumbnail(DescriptionItem item, ContainersViewHolder holder, int width, int height,
            int placeholder) {
        Drawable drawable = load(holder.getThumbnailView(), item.getLocalFilePath(), item.getThumbnailUrl(), width, height);
        // Null from load means the cloud answer is still pending or there is nothing to load; the
        // placeholder stands in, and loadListener replaces it if the answer comes.
        return drawable != null ? drawable : placeholder(placeholder, width, height);
    }

    /**
     * The thumbnail at the address (a cloud URL) for the holder, or the placeholder until it is
     * there.
     */
    protected Drawable loadThumbnail(String url, ContainersViewHolder holder, int width, int height, int placeholder) {
        Drawable drawable = load(holder.getThumbnailView(), null, url, width, height);
        return drawable != null ? drawable : placeholder(placeholder, width, height);
    }

    private Drawable placeholder(int resId, int width, int height) {
        // Id 0 selects the defaultThumbnail field instead of decoding a resource.
        return resId != 0 ? loadDrawable(resId, width, height) : defaultThumbnail;
    }

    /**
     * Where album art is to be read: the art address itself when it is a full address, else that
     * path on the thumbnail server.
     */
    protected String resolveAlbumArt(String artUrl, String fallback) {
        // Only an http: or https: prefix counts as a full address; anything else is treated as a
        // path.
        if (artUrl != null && (artUrl.startsWith("http:") || artUrl.startsWith("https:"))) {
            return artUrl;
        }
        String server = apiConfig.getThumbnailServerUrl();
        // The server and path are joined as they stand, with no separator added; a null art path
        // or an empty server setting gives the fallback.
        return !TextUtils.isEmpty(server) && artUrl != null ? server + artUrl : fallback;
    }

    /**
     * A local file is decoded here (scaled down); a cloud thumbnail goes through the thumbnail
     * cache, which answers at once from memory or later through the listener (null meanwhile).
     */
    private Drawable load(ImageView target, String localPath, String url, int width, int height) {
        // A local copy that exists takes precedence over the cloud address; if it fails to decode,
        // the code falls through to the cloud request.
        if (!TextUtils.isEmpty(localPath) && new java.io.File(localPath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image's dimensions into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            int sample = 1;
            // Doubles the sample size while the halved width still reaches the target; for
            // example, outWidth 1000 and width 200 gives 2, then 4, and stops at 4 because 1000/8
            // = 125 < 200, so the decoded width is 250. Height is not considered, and a width of 0
            // or less decodes at full size.
            while (width > 0 && options.outWidth / (sample * 2) >= width) {
                sample *= 2;
            }
            // Fresh options are needed because the old ones still have inJustDecodeBounds set,
            // which would again return no bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
            if (bitmap != null) {
                if (target != null) {
                    // The view now shows a local image, so a cloud response still pending for it
                    // must no longer match its tag.
                    target.setTag(null);
                }
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ThumbnailCacheManagerImpl$CloudLoadRequest request = ThumbnailCacheManagerImpl$CloudLoadRequest.create(log);
        request.setup(url, url, null, width, height, loadListener);
        request.setSize(width, height);
        request.setCacheToDisk(true);
        // While the list is scrolling, thumbnails appear without fading in.
        request.setFadeIn(!scrolling);
        request.setScrolling(scrolling);
        if (target != null) {
            // The tag is set before load is called, so a response delivered during the call
            // already matches this view.
            target.setTag(request.getKey());
            // A weak reference keeps the cache from holding a detached view alive.
            request.setTarget(new WeakReference<ImageView>(target));
        }
        return thumbnailCacheManagerProvider.getThumbnailCacheManager().load(request);
    }
}
