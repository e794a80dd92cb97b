/*
 * Binds share data to list rows, grid cells and slide views. Each visit overload fills one kind of
 * view holder from one kind of share item, setting text fields and an image. Images come either
 * from a type icon, decoded once into the thumbnail cache manager's resource cache and optionally
 * wrapped in a shadow, or from an asynchronous cache request. The result of such a request arrives
 * through loadResponseListener and is posted to the UI thread. Each request tags its ImageView
 * with the request key, so a late result lands only on a view still bound to it. setPagingActivity
 * must be called before any visit that starts a load, because the requests read the activity's
 * scrolling state.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.model.adapters.helpers.ShareResourceViewHolder;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareThumbnailLinkBuilder;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.ShareSlidesViewAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.bridato.syncdrive.android.ui.util.ShareStringsHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.squareup.picasso.Picasso;
import com.minonia.android.ui.widgets.SlidesView;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.ResourceViewHolder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.visitors.ShareVisitor;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.visitors.ShareVisitor$OnResourceClickListener;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.NullCursorDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareMemberDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.MemberViewHolder;
import com.minonia.containers.ContainersViewHolder;
import com.minonia.containers.DetailFormatter;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$OnLoadResponseListener;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$SharePlaylistRequestTag;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl$CloudLoadRequest;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import javax.inject.Inject;

public class ShareVisitorImpl implements ShareVisitor {

    private final DetailFormatter detailFormatter;
    protected final ShareStringsHelper stringsHelper;
    protected final ShareIconsHelper iconsHelper;
    private final Context context;
    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    protected final ApiConfigManager apiConfigManager;
    /**
     * Square edge in pixels for list and cell thumbnails, read from the caching config for a
     * dimension resource.
     */
    private int thumbnailSize;
    /**
     * Width of the large preview, and the widest an icon may be before loadDrawable scales it
     * down.
     */
    private int thumbnailWidth;
    /**
     * Derived from thumbnailWidth at 16:9 in the constructor.
     */
    private int thumbnailHeight;
    protected final CsDtoBuilder dtoBuilder;

    private ShareSlidesViewAdapterFactory slidesAdapterFactory;

    protected ShareVisitor$OnResourceClickListener resourceClickListener;

    protected final Log log;

    /**
     * Token used for playlist tags in the resource visit only; the other visits take the token
     * from their argument or from the item.
     */
    private String contentToken;

    /**
     * Background set on a share row that has not been viewed since the share last changed.
     */
    private int backgroundResId = R.drawable.da;

    /**
     * When true, icons are wrapped by shadowsUtils here, and loaded thumbnails get a shadow
     * through the create_shadow extra read in transformDrawable.
     */
    private boolean shadowEnabled = true;

    /**
     * Loads sharer contact photos in loadContactPhoto and nowhere else.
     */
    private Picasso picasso;

    /**
     * Package-private because the load response listener uses it to shadow drawables that the
     * cache delivers.
     */
    final ThumbnailShadowsUtils shadowsUtils;

    /**
     * Only the two columns read in loadContactPhoto are queried.
     */
    private static final String[] contactProjection = new String[] { ContactsContract.PhoneLookup
            .DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI
    };

    protected final ResourcesHelper resourcesHelper;

    /**
     * Source of the activity used to post results to the UI thread and of the scrolling flag set
     * on each request. It is null until setPagingActivity runs, and the listener drops results
     * while it is null.
     */
    PagingActivity pagingActivity;

    @SuppressWarnings("unused")
    @Inject
    public ShareVisitorImpl(final Context context, final Log log,
            final ApiConfigManager apiConfigManager, final DetailFormatter detailFormatter,
            final CsDtoBuilder dtoBuilder, final ThumbnailCachingConfig cachingConfig,
            final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            final ShareSlidesViewAdapterFactory slidesAdapterFactory,
            final ResourcesHelper resourcesHelper,
            ShareStringsHelper stringsHelper,
            ShareIconsHelper iconsHelper,
            final ThumbnailShadowsUtils shadowsUtils) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.thumbnailSize = cachingConfig.getThumbnailSize(context, R.dimen.d);
        this.thumbnailWidth = cachingConfig.getThumbnailWidth();
        // For a width of 640 the height is (int) (640 / 1.7777777778) = 360; the cast truncates
        // any fraction.
        thumbnailHeight = (int) (thumbnailWidth / 1.7777777778); //16:9
        this.slidesAdapterFactory = slidesAdapterFactory;
        this.detailFormatter = detailFormatter;
        this.dtoBuilder = dtoBuilder;
        this.resourcesHelper = resourcesHelper;
        this.stringsHelper = stringsHelper;
        this.iconsHelper = iconsHelper;
        this.shadowsUtils = shadowsUtils;
        // The shadows are loaded once per visitor, here, before any visit can ask for a shadow
        // drawable.
        this.shadowsUtils.loadShadows();

        // A Picasso instance of its own, whose downloader is WSGHttpImageDownloader.
        Picasso.Builder builder = new Picasso.Builder(this.context);
        builder.downloader(new WSGHttpImageDownloader(this.context));
        this.picasso = builder.build();
    }

    /**
     * Must run before visits that start thumbnail loads, since those read
     * pagingActivity.isScrolling(); it also sets the cache manager's visible item count.
     */
    public final void setPagingActivity(final PagingActivity activity) {
        pagingActivity = activity;
        thumbnailCacheManagerProvider.getThumbnailCacheManager().setItemsOnVisibleScreen(12);
    }

    /**
     * Read only by the playlist branch of the resource visit, so it should be set before those
     * rows bind.
     */
    public final void setContentToken(String token) {
        contentToken = token;
    }

    /**
     * True turns the thumbnail shadows off, false turns them back on.
     */
    public final void disableShadows(boolean disable) {
        shadowEnabled = !disable;
    }

    @Override
    public final void setOnResourceClickListener(
            ShareVisitor$OnResourceClickListener clickListener) {
        resourceClickListener = clickListener;
    }

    /**
     * These static helpers skip any view the holder lacks, so one visitor can serve layouts with
     * and without each view.
     */
    private static void setTitle(final ContainersViewHolder viewHolder, final String name) {
        if (viewHolder.getTitleView() != null) {
            viewHolder.getTitleView().setText(name);
        }
    }

    private static void setSecondaryText(final ContainersViewHolder viewHolder, final String text) {
        if (viewHolder.getSecondaryTextView() != null) {
            // A null text clears the view instead of leaving the previous row's text in place.
            if (text != null) {
                viewHolder.getSecondaryTextView().setText(text);
            } else {
                viewHolder.getSecondaryTextView().setText("");
            }
        }
    }

    private static void setSizeText(final ContainersViewHolder viewHolder, final long size,
            final String text) {
        if (viewHolder.getSizeView() != null) {
            // -1 marks an unknown size and blanks the view; any other size, including 0, shows the
            // given text.
            if (size != -1) {
                viewHolder.getSizeView().setText(text);
            } else {
                viewHolder.getSizeView().setText("");
            }
        }
    }

    private static void setDateText(final ContainersViewHolder viewHolder, final String date) {
        if (viewHolder.getDateView() != null) {
            viewHolder.getDateView().setText(date);
        }
    }

    private static void setCountText(final ContainersViewHolder viewHolder, final String text) {
        if (viewHolder.getCountView() != null) {
            viewHolder.getCountView().setText(text);
        }
    }

    /**
     * Fills a slide or grid cell for one group of resources in a share; a count of 0 or less
     * leaves the holder untouched. The title is the sample's name for a single resource and the
     * group title otherwise. Playlists load a playlist thumbnail tagged with the given content
     * token. Videos and folders load a 300 by 300 server thumbnail using the sample's own token.
     * Every other type shows its icon at once. The badge shows only for the overlay kinds of video
     * and playlist.
     */
    @Override
    public final void visit(final ResourceSummaryGroup resourceGroup,
            final ContainersViewHolder viewHolder, final String contentToken) {
        setHolderBackgroundColor(viewHolder, Color.BLACK);
        final int count = resourceGroup.getCount();
        if (count > 0) {
            if (count == 1) {
                ShareResourceDescriptionItem itemSample = resourceGroup.getSample();
                if (viewHolder.getTitleView() != null) {
                    viewHolder.getTitleView().setText(itemSample.getName());
                }
            } else if (count > 1) {
                if (viewHolder.getTitleView() != null) {
                    viewHolder.getTitleView().setText(stringsHelper.getGroupTitle(resourceGroup));
                }
            }
            ShareResourceDescriptionItem resourceSample = resourceGroup.getSample();
            final String summaryContentToken = resourceSample.getContentToken();

            Drawable drawable;
            // The checks run in order, so a group that matches several type checks takes the first
            // branch it matches.
            if (CsDtoBuilder.isPlaylist(resourceGroup) || CsDtoBuilder.isPlaylistWithOverlay(resourceGroup)) {
                String sampleUid = resourceGroup.getSample().getUid();
                ThumbnailCacheManager$SharePlaylistRequestTag tagKey =
                        buildPlaylistTag(contentToken, resourceGroup.getSample());
                // All four sizes are thumbnailSize; the type icon passed in is what the method
                // returns when no thumbnail is ready yet.
                drawable = loadPlaylistThumbnail(sampleUid, tagKey, viewHolder,
                        this.thumbnailSize, thumbnailSize, thumbnailSize, thumbnailSize,
                        getIconDrawable(resourceGroup, false));
            } else if (CsDtoBuilder.isVideoItem(resourceGroup) || CsDtoBuilder.isVideoItemWithOverlay(
                    resourceGroup) || CsDtoBuilder
                    .isFolder(resourceGroup)) {
                String thumbnailUrl = getThumbnailUrl(resourceGroup);
                ThumbnailLinkBuilderImpl thumbnailLink =
                        buildThumbnailLink(thumbnailUrl, summaryContentToken, 300, 300);
                String sampleUid = resourceGroup.getSample().getUid();
                drawable = loadThumbnail(sampleUid, thumbnailLink, viewHolder,
                        this.thumbnailSize, thumbnailSize, thumbnailSize, thumbnailSize,
                        getIconDrawable(resourceGroup, false));
            } else {
                // These types never start a load; the icon is final, shadowed when shadows are on.
                drawable = getIconDrawable(resourceGroup, false);
                if (shadowEnabled) {
                    drawable = shadowsUtils.createShadowDrawable(drawable, false);
                }
            }

            // This may be a placeholder; a thumbnail that arrives later replaces it through
            // ShowThumbnail if the view still carries this request's key.
            setThumbnail(viewHolder, drawable);

            setOverlayVisible(viewHolder, false);
            setBadgeVisible(viewHolder, CsDtoBuilder.isVideoItemWithOverlay(resourceGroup)
                    || CsDtoBuilder.isPlaylistWithOverlay(resourceGroup));
        }
    }

    /**
     * Chooses an icon for the group's type and returns it through loadDrawable; forGrid picks the
     * grid variant of each icon. The checks run in order, so the first matching type wins, and a
     * type that matches none keeps the default icon. For a file group holding exactly one
     * resource, iconsHelper picks an icon from the sample's extension, with the type icon as
     * fallback. A null group gives null.
     */
    private BitmapDrawable getIconDrawable(ResourceGroup resourceGroup, boolean forGrid) {
        BitmapDrawable drawable = null;
        if (resourceGroup != null) {
            int iconId = R.drawable.K;
            if (CsDtoBuilder.isPhotoFolder(resourceGroup)) {
                iconId = forGrid ? R.drawable.x : R.drawable.w;
            } else if (CsDtoBuilder.isMusicFolder(resourceGroup)) {
                iconId = forGrid ? R.drawable.v : R.drawable.u;
            } else if (CsDtoBuilder.isVideoItem(resourceGroup)) {
                iconId = forGrid ? R.drawable.cP : R.drawable.cO;
            } else if (CsDtoBuilder.isVideoItemWithOverlay(resourceGroup)) {
                iconId = forGrid ? R.drawable.dm : R.drawable.dl;
            } else if (CsDtoBuilder.isFolder(resourceGroup)) {
                iconId = forGrid ? R.drawable.cI : R.drawable.cH;
            } else if (CsDtoBuilder.isFile(resourceGroup)) {
                iconId = forGrid ? R.drawable.aY : R.drawable.K;
                if (resourceGroup.getCount() == 1) {
                    ShareResourceDescriptionItem resourceSample = resourceGroup.getSample();
                    iconId = iconsHelper.getIconResource(resourceSample.getExtension(), iconId, forGrid);
                }
            } else if (CsDtoBuilder.isPlainLink(resourceGroup)) {
                iconId = forGrid ? R.drawable.aw : R.drawable.O;
            } else if (CsDtoBuilder.isPlaylist(resourceGroup)) {
                iconId = forGrid ? R.drawable.cS : R.drawable.cR;
            } else if (CsDtoBuilder.isPlaylistWithOverlay(resourceGroup)) {
                iconId = forGrid ? R.drawable.dq : R.drawable.dp;
            } else if (CsDtoBuilder.isCollection(resourceGroup)) {
                iconId = forGrid ? R.drawable.cL : R.drawable.cK;
            }
            if (iconId != -1) {
                drawable = loadDrawable(iconId);
            }
        }
        return drawable;
    }

    /**
     * Returns an icon from the cache manager's resource cache, decoding and caching it on a miss.
     * Icons wider than thumbnailWidth are scaled to that width, keeping their aspect ratio. For
     * example, an 800x600 icon with thumbnailWidth 400 becomes 400 by (400*600)/800 = 300. The
     * scaled bitmap is what gets cached, so later hits skip both the decode and the scaling.
     */
    private BitmapDrawable loadDrawable(int id) {
        Bitmap bitmap = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadCachedBitmap(id);
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                if (bitmap.getWidth() > thumbnailWidth) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, thumbnailWidth,
                            (thumbnailWidth * bitmap.getHeight()) / bitmap.getWidth(), true);
                }
                thumbnailCacheManagerProvider.getThumbnailCacheManager().cacheBitmapAsResource(id, bitmap);
            } catch (Exception e) {
            }
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden overlay or badge takes no layout space.
     */
    private static void setOverlayVisible(ContainersViewHolder viewHolder, boolean visible) {
        if (viewHolder.getOverlayView() != null) {
            viewHolder.getOverlayView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static void setBadgeVisible(ContainersViewHolder viewHolder, boolean visible) {
        if (viewHolder.getBadgeView() != null) {
            viewHolder.getBadgeView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the thumbnail server link from the API config plus the resource's thumbnail href, its
     * content token and the requested size. loadThumbnail treats a link whose content token is
     * null as unusable and falls back to the icon.
     */
    private ThumbnailLinkBuilderImpl buildThumbnailLink(String thumbnailUrl, String contentToken,
            int width, int height) {
        return new ShareThumbnailLinkBuilder(apiConfigManager.getThumbnailServerUrl(),
                apiConfigManager.getUserAgent(), apiConfigManager.getClientIdentifier(),
                apiConfigManager.getApplicationVersion(),
                apiConfigManager.getThumbnailPath(),
                apiConfigManager.getThumbnailQuality(),
                apiConfigManager.getThumbnailFormat(), thumbnailUrl, contentToken,
                width, height, null);
    }

    /**
     * Null when the group, its sample or the sample's links are missing, or when no link has the
     * thumbnail rel.
     */
    private String getThumbnailUrl(final ResourceSummaryGroup resourceGroup) {
        String thumbnailUrl = null;
        if (resourceGroup != null &&
                resourceGroup.getSample() != null &&
                resourceGroup.getSample().getLinks() != null) {
            thumbnailUrl = findThumbnailHref(resourceGroup.getSample().getLinks());
        }
        return thumbnailUrl;
    }

    /**
     * Returns the href of the first link whose rel is thumbnail; later matches are ignored, and a
     * null or empty list gives null.
     */
    private static String findThumbnailHref(List<Link> linkList) {
        if (linkList != null) {
            for (Link link : linkList) {
                if ("thumbnail".equals(link.getRel())) {
                    return link.getHref();
                }
            }
        }
        return null;
    }

    /**
     * Tag that describes a playlist thumbnail request: the content token, the href of the first
     * link with rel dvx (null if there is none), and the sample's location. The sample's link list
     * is iterated directly, so it must not be null.
     */
    private static ThumbnailCacheManager$SharePlaylistRequestTag buildPlaylistTag(String contentToken,
            ShareResourceDescriptionItem resourceSample) {
        String playlistUrl = null;
        for (Link link : resourceSample.getLinks()) {
            if ("dvx".equals(link.getRel())) {
                playlistUrl = link.getHref();
                break;
            }
        }
        return new ThumbnailCacheManager$SharePlaylistRequestTag(contentToken, playlistUrl,
                resourceSample.getLocation());
    }

    /**
     * Fills a full share row with its creation date, the sharer's name and photo, the resources,
     * and the unread background. With two or more resource groups, the resources are shown through
     * a slides or grid adapter. With one group, they are shown as a single large 16:9 preview of
     * its sample. The preview requests use uids prefixed share_large_, so they differ from the
     * small requests for the same resource, which use the bare uid.
     */
    @Override
    public final void visit(final ShareDescriptionItem item, final CursorViewHolder viewHolder) {
        viewHolder.getCreationDateView().setText(displayedDate(item.getCreationDate()));

        // The name from the share data is set first, and a matching phone contact may then replace
        // it.
        if (item.getSharer() != null) {
            viewHolder.getSharerNameView().setText(item.getSharer().getDisplayedName(
                    context.getString(R.string.do_),
                    context.getString(R.string.dn)));
        }

        // False means there is no sharer, no phone number, no matching contact or a failed lookup;
        // the share data's name and the default photo are then used.
        if (!loadContactPhoto(item, viewHolder)) {
            if (item.getSharer() != null) {
                viewHolder.getSharerNameView().setText(item.getSharer().getDisplayedName(
                        context.getString(R.string.do_),
                        context.getString(R.string.dn)));
            }
            viewHolder.getSharerPhotoView().setImageResource(R.drawable.bm);
        }

        int summaryCount = item.getResourceSummaryGroupCount();

        if (summaryCount > 0) {
            // A slides view and a grid view each get an adapter with their own cell layout and
            // click listener; any other kind of view gets no adapter.
            if (summaryCount > 1) {
                ResourceSummaryGroup[] summaries =
                        item.getResourceSummaryGroups().toArray(new ResourceSummaryGroup[0]);
                View v = viewHolder.getSlidesView();
                if (v instanceof SlidesView) {
                    SlidesView slidesView = (SlidesView) v;
                    slidesView.setAdapter(slidesAdapterFactory
                            .create(pagingActivity, summaries, this, item.getContentToken(),
                                    R.layout.cG));

                    slidesView.setOnSlideClickListener(new ShareVisitorImpl$SlideClickListener(this, item));
                } else if (v instanceof GridView) {
                    GridView gridView = (GridView) v;
                    gridView.setAdapter(slidesAdapterFactory
                            .create(pagingActivity, summaries, this, item.getContentToken(),
                                    R.layout.cH));

                    gridView.setOnItemClickListener(new ShareVisitorImpl$GridItemClickListener(this, item));
                }

                viewHolder.getSingleItemContainer().setVisibility(View.GONE);
                viewHolder.getMultipleItemsContainer().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getSingleItemContainer().setVisibility(View.VISIBLE);
                viewHolder.getMultipleItemsContainer().setVisibility(View.GONE);

                if (summaryCount == 1) {
                    ResourceSummaryGroup summary = item.getResourceSummaryGroups().get(0);
                    // A group of several resources shows the group title. A single resource shows
                    // its name only when the name is non-empty and its type is in the list below;
                    // otherwise the title bar is hidden, as it is for a single video.
                    if (summary.getCount() > 1) {
                        viewHolder.getTitleContainer().setVisibility(View.VISIBLE);
                        if (viewHolder.getSubtitleView() != null) {
                            viewHolder.getSubtitleView().setText("");
                        }
                        if (viewHolder.getItemTitleView() != null) {
                            viewHolder.getItemTitleView().setText(stringsHelper
                                    .getGroupTitle(item.getResourceSummaryGroups().get(0)));
                        }
                    } else {
                        ShareResourceDescriptionItem resource = summary.getSample();
                        if (!TextUtils.isEmpty(resource.getName()) &&
                                (CsDtoBuilder.isPlaylist(resource) ||
                                CsDtoBuilder.isPlaylistWithOverlay(resource) ||
                                CsDtoBuilder.isCollection(resource) ||
                                CsDtoBuilder.isFolder(resource) ||
                                CsDtoBuilder.isPlainLink(resource) ||
                                CsDtoBuilder.isFile(resource) ||
                                CsDtoBuilder.isPhotoFolder(resource) ||
                                        CsDtoBuilder.isMusicFolder(resource))) {
                            viewHolder.getTitleContainer().setVisibility(View.VISIBLE);
                            if (viewHolder.getSubtitleView() != null) {
                                viewHolder.getSubtitleView().setText("");
                            }
                            if (viewHolder.getItemTitleView() != null) {
                                viewHolder.getItemTitleView().setText(resource.getName());
                            }
                        } else {
                            viewHolder.getTitleContainer().setVisibility(View.GONE);
                        }
                    }
                } else {
                    viewHolder.getTitleContainer().setVisibility(View.GONE);
                }


                // The preview and the play overlay always describe the sample of the first group.
                final ShareResourceDescriptionItem resourceSample =
                        item.getResourceSummaryGroups().get(0).getSample();

                boolean videoOverlay =
                        CsDtoBuilder.isVideoItemWithOverlay(resourceSample)
                        || CsDtoBuilder.isPlaylistWithOverlay(resourceSample);

                viewHolder.getPlayOverlayView().setVisibility(videoOverlay ? View.VISIBLE : View.GONE);

                String summaryContentToken = resourceSample.getContentToken();

                Drawable drawable = null;
                if (CsDtoBuilder.isPlaylist(resourceSample) || CsDtoBuilder.isPlaylistWithOverlay(resourceSample)) {
                    // The prefix keeps this large request's uid apart from the thumbnailSize
                    // requests that use the sample's bare uid.
                    String uid = "share_large_" + resourceSample.getUid();
                    ThumbnailCacheManager$SharePlaylistRequestTag tagKey =
                            buildPlaylistTag(item.getContentToken(), resourceSample);
                    // The request and the size it loads at are both the full preview size,
                    // thumbnailWidth by thumbnailHeight.
                    int maxWidth = thumbnailWidth;
                    int maxHeight = thumbnailHeight;
                    int width = thumbnailWidth;
                    int height = thumbnailHeight;

                    BitmapDrawable iconDrawable =
                            getIconDrawable(item.getResourceSummaryGroups().get(0), true);

                    if (!TextUtils.isEmpty(uid)) {
                        if (thumbnailCacheManagerProvider != null) {
                            ThumbnailCacheManagerImpl$CloudLoadRequest cloudRequest =
                                    ThumbnailCacheManagerImpl$CloudLoadRequest.create(log);
                            cloudRequest.setup(uid, "fake", null, maxWidth, maxHeight,
                                    loadResponseListener);
                            cloudRequest.setSize(width, height);
                            // The request key in the view's tag lets ShowThumbnail accept the
                            // result only while this view is still bound to this request.
                            viewHolder.getPreviewImageView().setTag(cloudRequest.getKey());
                            cloudRequest.setFadeIn(false);
                            cloudRequest.setTarget(new WeakReference<ImageView>(viewHolder.getPreviewImageView()));
                            // The shadow flag and no_stretch true travel as extras and are read
                            // back in transformDrawable when the drawable arrives.
                            cloudRequest.putExtra("create_shadow", Boolean.valueOf(shadowEnabled));
                            cloudRequest.putExtra("no_stretch", Boolean.valueOf(true));
                            // The playlist tag describes the source, since no link is passed to
                            // setup for playlists.
                            cloudRequest.putExtra("share_playlist_key", tagKey);
                            cloudRequest.setCacheToDisk(true);
                            // Needs pagingActivity to be set, as with every load started by this
                            // visitor.
                            cloudRequest.setScrolling(pagingActivity.isScrolling());
                            cloudRequest.setPosition(viewHolder.getItemPosition());
                            cloudRequest.setCropEnabled(false);
                            drawable = thumbnailCacheManagerProvider.getThumbnailCacheManager()
                                    .load(cloudRequest);
                        }
                        // A null result means the thumbnail is not ready yet, and the type icon
                        // shows until the listener delivers the thumbnail.
                        if (drawable == null) {
                            if (shadowEnabled) {
                                drawable = shadowsUtils
                                        .createShadowDrawable(iconDrawable, false);
                            } else {
                                drawable = iconDrawable;
                            }
                        }
                    } else {
                        if (shadowEnabled) {
                            drawable = shadowsUtils.createShadowDrawable(iconDrawable, false);
                        } else {
                            drawable = iconDrawable;
                        }
                    }
                } else if (CsDtoBuilder.isVideoItem(resourceSample) ||
                        CsDtoBuilder.isVideoItemWithOverlay(resourceSample) ||
                        CsDtoBuilder.isFolder(resourceSample)) {
                    String uid = "share_large_" + resourceSample.getUid();
                    // Here the link asks the server for the same thumbnailWidth by thumbnailHeight
                    // that the request is sized to.
                    ThumbnailLinkBuilderImpl thumbnailLink =
                            buildThumbnailLink(getThumbnailUrl(item.getResourceSummaryGroups().get(0)),
                                    summaryContentToken, this.thumbnailWidth, this.thumbnailHeight);
                    int maxWidth = thumbnailWidth;
                    int maxHeight = thumbnailHeight;
                    int width = thumbnailWidth;
                    int height = thumbnailHeight;

                    BitmapDrawable iconDrawable =
                            getIconDrawable(item.getResourceSummaryGroups().get(0), true);
                    // No request is made when the link's content token is null, and the icon is
                    // shown instead.
                    if (!TextUtils.isEmpty(uid) &&
                            thumbnailLink != null && !thumbnailLink.isContentTokenNull()) {
                        if (thumbnailCacheManagerProvider != null) {
                            ThumbnailCacheManagerImpl$CloudLoadRequest cloudRequest =
                                    ThumbnailCacheManagerImpl$CloudLoadRequest.create(log);
                            cloudRequest.setup(uid, null, thumbnailLink, maxWidth, maxHeight,
                                    loadResponseListener);
                            cloudRequest.setSize(width, height);
                            viewHolder.getPreviewImageView().setTag(cloudRequest.getKey());
                            cloudRequest.setFadeIn(false);
                            cloudRequest.setTarget(new WeakReference<ImageView>(viewHolder.getPreviewImageView()));
                            cloudRequest.putExtra("create_shadow", Boolean.valueOf(shadowEnabled));
                            cloudRequest.putExtra("no_stretch", Boolean.valueOf(true));
                            cloudRequest.setCacheToDisk(true);
                            cloudRequest.setScrolling(pagingActivity.isScrolling());
                            cloudRequest.setPosition(viewHolder.getItemPosition());
                            cloudRequest.setCropEnabled(false);
                            drawable = thumbnailCacheManagerProvider.getThumbnailCacheManager()
                                    .load(cloudRequest);
                        }
                        if (drawable == null) {
                            if (shadowEnabled) {
                                drawable = shadowsUtils
                                        .createShadowDrawable(iconDrawable, false);
                            } else {
                                drawable = iconDrawable;
                            }
                        }
                    } else {
                        if (shadowEnabled) {
                            drawable = shadowsUtils.createShadowDrawable(iconDrawable, false);
                        } else {
                            drawable = iconDrawable;
                        }
                    }
                }
                else {
                   // Types other than playlist, video and folder never load a preview; their grid
                   // icon is final.
                   drawable = getIconDrawable(item.getResourceSummaryGroups().get(0), true);
                    if (shadowEnabled) {
                        drawable = shadowsUtils.createShadowDrawable(drawable, false);
                    }
                }
                setThumbnail(viewHolder, drawable);
            }
        }
        // This runs for every row, whatever its resource count.
        if (viewHolder.getContainerView() != null) {
            // A row not viewed since the share last changed gets backgroundResId. Resource 0
            // removes any background left from an earlier binding of the same view.
            if (!item.isViewedSinceShareLastModified()) {
                viewHolder.getContainerView().setBackgroundResource(backgroundResId);
            } else {
                viewHolder.getContainerView().setBackgroundResource(0);
            }
        }
    }

    private static void setHolderBackgroundColor(ContainersViewHolder viewHolder, int color) {
        if (viewHolder.getBackgroundView() != null) {
            viewHolder.getBackgroundView().setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * The container holder draws into its thumbnail view, while the overload below draws into the
     * cursor holder's preview image.
     */
    private static void setThumbnail(ContainersViewHolder viewHolder, Drawable drawable) {
        if (viewHolder.getThumbnailView() != null) {
            viewHolder.getThumbnailView().setImageDrawable(drawable);
        }
    }

    private static void setThumbnail(CursorViewHolder viewHolder, Drawable drawable) {
        if (viewHolder.getPreviewImageView() != null) {
            viewHolder.getPreviewImageView().setImageDrawable(drawable);
        }
    }

    private static void setThumbnailResource(ContainersViewHolder viewHolder, int icon) {
        if (viewHolder.getThumbnailView() != null) {
            viewHolder.getThumbnailView().setImageResource(icon);
        }
    }

    private static void setThumbnailDrawable(ContainersViewHolder viewHolder, Drawable drawable) {
        if (viewHolder.getThumbnailView() != null) {
            viewHolder.getThumbnailView().setImageDrawable(drawable);
        }
    }

    /**
     * Starts a cache load for a server thumbnail into the holder's thumbnail view and returns what
     * can be shown now. That is the drawable the cache returns at once, if it is not null;
     * otherwise it is defaultDrawable, shadowed when shadows are on. An empty uid, a null link or
     * a link with no content token starts no load and returns the same fallback. The request key
     * is written to the view's tag, so a later result is shown only on a view that still carries
     * that key.
     */
    private Drawable loadThumbnail(String uid, ThumbnailLinkBuilderImpl thumbnailLink,
            ContainersViewHolder viewHolder, int desiredWidth, int desiredHeight,
            int maxWidth, int maxHeight, BitmapDrawable defaultDrawable) {
        Drawable drawable;
        if (!TextUtils.isEmpty(uid) &&
                thumbnailLink != null && !thumbnailLink.isContentTokenNull()) {
            drawable = null;

            if (thumbnailCacheManagerProvider != null) {
                ThumbnailCacheManagerImpl$CloudLoadRequest request =
                        ThumbnailCacheManagerImpl$CloudLoadRequest.create(log);
                request.setup(uid, null, thumbnailLink, maxWidth, maxHeight,
                        this.loadResponseListener);
                request.setSize(desiredWidth, desiredHeight);
                viewHolder.getThumbnailView().setTag(request.getKey());
                request.setFadeIn(viewHolder.shouldFadeIn());
                request.setTarget(new WeakReference<ImageView>(viewHolder.getThumbnailView()));
                request.putExtra("create_shadow", Boolean.valueOf(shadowEnabled));
                request.setCacheToDisk(true);
                request.setScrolling(pagingActivity.isScrolling());
                request.setPosition(viewHolder.getPosition());
                // The view's bounds do not follow each drawable's aspect ratio, so the placeholder
                // and the final thumbnail fill the same bounds.
                viewHolder.getThumbnailView().setAdjustViewBounds(false);
                request.setCropEnabled(false);

                drawable = thumbnailCacheManagerProvider.getThumbnailCacheManager().load(request);
            }
            if (drawable != null) {
                // A drawable the cache returns at once is passed back without further wrapping
                // here.
                return drawable;
            }
            if (shadowEnabled) {
                drawable = shadowsUtils.createShadowDrawable(defaultDrawable, false);
            } else {
                drawable = defaultDrawable;
            }
        } else {
            if (shadowEnabled) {
                drawable = shadowsUtils.createShadowDrawable(defaultDrawable, false);
            } else {
                drawable = defaultDrawable;
            }
        }
        return drawable;
    }

    /**
     * Same flow as loadThumbnail, but for a playlist: the source is described by the
     * share_playlist_key tag instead of a link, so only an empty uid skips the load.
     */
    private Drawable loadPlaylistThumbnail(String uid,
            ThumbnailCacheManager$SharePlaylistRequestTag tagKey, ContainersViewHolder viewHolder,
            int desiredWidth, int desiredHeight, int maxWidth, int maxHeight,
            BitmapDrawable defaultDrawable) {
        Drawable drawable;
        if (!TextUtils.isEmpty(uid)) {
            drawable = null;

            if (thumbnailCacheManagerProvider != null) {
                ThumbnailCacheManagerImpl$CloudLoadRequest request =
                        ThumbnailCacheManagerImpl$CloudLoadRequest.create(log);
                request.setup(uid, "fake", null, maxWidth, maxHeight,
                        this.loadResponseListener);
                request.setSize(desiredWidth, desiredHeight);
                viewHolder.getThumbnailView().setTag(request.getKey());
                request.setFadeIn(viewHolder.shouldFadeIn());
                request.setTarget(new WeakReference<ImageView>(viewHolder.getThumbnailView()));
                request.putExtra("create_shadow", Boolean.valueOf(shadowEnabled));
                request.putExtra("share_playlist_key", tagKey);
                request.setCacheToDisk(true);
                request.setScrolling(pagingActivity.isScrolling());
                request.setPosition(viewHolder.getPosition());
                viewHolder.getThumbnailView().setAdjustViewBounds(false);
                request.setCropEnabled(false);

                drawable = thumbnailCacheManagerProvider.getThumbnailCacheManager().load(request);
            }
            if (drawable != null) {
                return drawable;
            }
            if (shadowEnabled) {
                drawable = shadowsUtils.createShadowDrawable(defaultDrawable, false);
            } else {
                drawable = defaultDrawable;
            }
        } else {
            if (shadowEnabled) {
                drawable = shadowsUtils.createShadowDrawable(defaultDrawable, false);
            } else {
                drawable = defaultDrawable;
            }
        }
        return drawable;
    }

    /**
     * Fills a row for one resource inside a share, choosing by type in the order video, playlist,
     * folder or collection, file, plain link, music folder and photo folder. An item of none of
     * these types only gets its selection overlay. After the ContainersViewHolder check the holder
     * is cast to ShareResourceViewHolder, so it must be one.
     */
    @Override
    public final void visit(final ShareResourceDescriptionItem item, ResourceViewHolder viewHolder) {
        if (viewHolder instanceof ContainersViewHolder) {
            ShareResourceViewHolder shareViewHolder = (ShareResourceViewHolder) viewHolder;
            final boolean videoItem = CsDtoBuilder.isVideoItem(item);
            final boolean videoItemWithOverlay = CsDtoBuilder.isVideoItemWithOverlay(item);
            final boolean folder = CsDtoBuilder.isFolder(item);
            final boolean file = CsDtoBuilder.isFile(item);
            final boolean plainLink = CsDtoBuilder.isPlainLink(item);
            final boolean playlist = CsDtoBuilder.isPlaylist(item);
            final boolean playlistWithOverlay = CsDtoBuilder.isPlaylistWithOverlay(item);
            final boolean collection = CsDtoBuilder.isCollection(item);
            final boolean photoFolder = CsDtoBuilder.isPhotoFolder(item);
            final boolean musicFolder = CsDtoBuilder.isMusicFolder(item);

            // Videos load a square thumbnail of thumbnailSize, using the item's own content token
            // for the link.
            if (videoItem || videoItemWithOverlay) {
                setThumbnail((ContainersViewHolder) shareViewHolder, loadThumbnail(item.getUid(),
                        buildThumbnailLink(findThumbnailHref(item.getLinks()),
                                item.getContentToken(), this.thumbnailSize, this.thumbnailSize),
                        shareViewHolder, this.thumbnailSize, thumbnailSize, thumbnailSize,
                        thumbnailSize, getIconDrawable(item, false)));
                setBadgeVisible(shareViewHolder, videoItemWithOverlay);
            } else if (playlist || playlistWithOverlay) {
                setHolderBackgroundColor(shareViewHolder, Color.BLACK);
                setTitle(shareViewHolder, item.getName());
                setCountText(shareViewHolder, String.valueOf(item.getCount()));

                BitmapDrawable iconDrawable =
                        getIconDrawable(item, false);

                String uid = item.getUid();
                // The tag uses the visitor's contentToken field, not the item's token, so
                // setContentToken must run before these rows bind.
                Drawable drawable = loadPlaylistThumbnail(uid, buildPlaylistTag(contentToken, item),
                        shareViewHolder, thumbnailSize, thumbnailSize, thumbnailSize, thumbnailSize,
                        iconDrawable);

                // The holder is read as a CursorViewHolder here; a holder with a preview image
                // gets the drawable there, and any other holder gets it in its thumbnail view.
                if (((CursorViewHolder) viewHolder).getPreviewImageView() != null) {
                    setThumbnail((CursorViewHolder) shareViewHolder, drawable);
                } else {
                    setThumbnailDrawable(shareViewHolder, drawable);
                }
                setBadgeVisible(shareViewHolder, false);
            } else if (folder || collection) {
                setTitle(shareViewHolder, item.getName());
                setSecondaryText(shareViewHolder, "");
                if (shareViewHolder.getSizeView() != null) {
                    shareViewHolder.getSizeView().setText("");
                }
                if (collection) {
                    // A collection shows its item count, formatted into a string resource, in the
                    // date view; a folder leaves that view blank.
                    setDateText(shareViewHolder,
                            String.format(context.getString(R.string.nh), item.getCount()));
                } else {
                    setDateText(shareViewHolder, "");
                }
                setCountText(shareViewHolder, "");
                // Folders and collections show no image; the thumbnail view is then given width 0,
                // a height and a left margin from dimension resources.
                setThumbnailDrawable((ContainersViewHolder) shareViewHolder, (Drawable) null);

                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(0, resourcesHelper.getDimensionPixelSize(R.dimen.e));
                layoutParams.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.f), 0, 0, 0);

                shareViewHolder.getThumbnailView().setLayoutParams(layoutParams);
            } else if (file) {
                setTitle(shareViewHolder, item.getName());
                setSecondaryText(shareViewHolder, displayedDate(item.getLastModifiedDate()));
                setSizeText(shareViewHolder, item.getSize(),
                        detailFormatter.truncateSize(item.getSize()));
                setDateText(shareViewHolder, "");
                setCountText(shareViewHolder, "");

                int resId = R.drawable.K;
                if (shareViewHolder.getThumbnailView() != null && item != null) {
                    // The default file icon is passed as the fallback for extensions without an
                    // icon of their own.
                    resId = SyncDrive.getFileIconResource(item.getExtension(), resId);
                }

                setThumbnailResource(shareViewHolder, resId);
            } else if (plainLink) {
                setTitle(shareViewHolder, item.getName());
                setSecondaryText(shareViewHolder, displayedDate(item.getLastModifiedDate()));
                setSizeText(shareViewHolder, item.getSize(),
                        detailFormatter.truncateSize(item.getSize()));
                setDateText(shareViewHolder, "");
                setCountText(shareViewHolder, "");

                int resId = R.drawable.O;

                setThumbnailResource(shareViewHolder, resId);
            } else if (musicFolder) {
                setCountText(shareViewHolder, "");

                setTitle(shareViewHolder, item.getName());
                // These views are reached as fields without the helpers' null checks, so a music
                // folder holder must have all three.
                shareViewHolder.badgeView.setVisibility(View.GONE);
                shareViewHolder.countView.setVisibility(View.GONE);
                shareViewHolder.dateView.setVisibility(View.GONE);
            } else if (photoFolder) {
                setTitle(shareViewHolder, item.getName());
                shareViewHolder.countView.setVisibility(View.GONE);
                shareViewHolder.dateView.setVisibility(View.GONE);
                int icon = R.drawable.C;
                setThumbnailResource(shareViewHolder, icon);
            }
            // Every holder that passes the type check shows the overlay only while the item is
            // selected.
            setOverlayVisible(shareViewHolder, item.isSelected());
        }
    }

    /**
     * Looks up the sharer's phone number in the device contacts. On a match it sets the contact's
     * name, or the share data's name when the contact name is the literal "Unknown". It then loads
     * the contact's thumbnail with Picasso, or sets the default photo when there is none, and
     * returns true. No sharer, no phone number, no match, or any exception in the lookup gives
     * false, and the caller falls back. A cursor that was returned is closed on every path.
     */
    private boolean loadContactPhoto(final ShareDescriptionItem item,
            final CursorViewHolder viewHolder) {
        try {
            User user = item.getSharer();
            if (user != null) {
                String phoneNumber = user.getPhoneNumber();
                if (phoneNumber != null) {
                    // The number is URL-encoded before it is appended to the lookup URI as a path
                    // segment.
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            URLEncoder.encode(phoneNumber, "UTF-8"));
                    Cursor cursor = context.getContentResolver().query(uri,
                            contactProjection, null, null, null);
                    try {
                        if (cursor != null && cursor.getCount() > 0) {
                            // Only the first matching contact is used.
                            cursor.moveToFirst();
                            String senderName = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                            if (senderName.equals("Unknown")) {
                                viewHolder.getSharerNameView().setText(item.getSharer()
                                        .getDisplayedName(context.getString(R.string.do_),
                                                        context.getString(R.string.dn)));
                            } else {
                                viewHolder.getSharerNameView().setText(senderName);
                            }

                            String photoUri = cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                            if (photoUri != null) {
                                // fit() scales the photo to the view's size, and the default photo
                                // shows while it loads.
                                picasso.load(photoUri).placeholder(
                                        R.drawable.bm).fit().into(viewHolder.getSharerPhotoView());
                            } else {
                                viewHolder.getSharerPhotoView().setImageResource(R.drawable.bm);
                            }
                            return true;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {}

        return false;
    }

    /**
     * A row whose share could not be read from the cache: it shows no share.
     */
    @Override
    public final void visit(NullCursorDescriptionItem nullCursorDescriptionItem, ContainersViewHolder viewHolder) {
        // A null subtitle and a null drawable clear both views, so no earlier share stays visible
        // in a reused view.
        setTitle(viewHolder, "");
        setSecondaryText(viewHolder, null);
        setThumbnailDrawable(viewHolder, null);
    }

    @Override
    public final void visit(NullCursorDescriptionItem nullCursorDescriptionItem, CursorViewHolder viewHolder) {
        // Only views the holder has are touched; hiding both containers leaves the row with no
        // resources shown.
        if (viewHolder.getSharerNameView() != null) {
            viewHolder.getSharerNameView().setText("");
        }
        if (viewHolder.getCreationDateView() != null) {
            viewHolder.getCreationDateView().setText("");
        }
        if (viewHolder.getSingleItemContainer() != null) {
            viewHolder.getSingleItemContainer().setVisibility(View.GONE);
        }
        if (viewHolder.getMultipleItemsContainer() != null) {
            viewHolder.getMultipleItemsContainer().setVisibility(View.GONE);
        }
    }

    /**
     * A share as a plain cell: its name, its date and the icon of what it holds first.
     */
    @Override
    public final void visit(ShareDescriptionItem item, ContainersViewHolder viewHolder) {
        setTitle(viewHolder, item.getName());
        setSecondaryText(viewHolder, displayedDate(item.getCreationDate()));
        if (item.getResourceSummaryGroupCount() > 0) {
            Drawable drawable = getIconDrawable(item.getResourceSummaryGroups().get(0), false);
            // getIconDrawable gives null only for a null group, and that null is set without a
            // shadow.
            if (shadowEnabled && drawable != null) {
                drawable = shadowsUtils.createShadowDrawable(drawable, false);
            }
            setThumbnail(viewHolder, drawable);
        }
    }

    /**
     * A member of a share: the name it is shown with.
     */
    @Override
    public final void visit(ShareMemberDescriptionItem shareMemberDescription, MemberViewHolder viewHolder) {
        if (viewHolder instanceof ContainersViewHolder) {
            // A temporary User is built only to reuse getDisplayedName, with the same two fallback
            // strings used for sharers.
            User member = new User();
            member.setFirstName(shareMemberDescription.getFirstName());
            member.setLastName(shareMemberDescription.getLastName());
            member.setEmail(shareMemberDescription.getEmail());
            member.setPhoneNumber(shareMemberDescription.getPhoneNumber());
            setTitle((ContainersViewHolder) viewHolder, member.getDisplayedName(
                    context.getString(R.string.do_), context.getString(R.string.dn)));
        }
    }

    /**
     * The date as the share screens show it, "" when unknown.
     */
    private String displayedDate(java.util.Date date) {
        return date != null ? detailFormatter.formatAsDate(date) : "";
    }

    /**
     * Takes effect on rows bound after the call; resource 0 means unread rows get no background.
     */
    public final void setBackgroundResId(final int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    /**
     * One listener is shared by every request this visitor starts. As a field initializer it is
     * assigned before the constructor body runs, so it exists before any visit.
     */
    private ThumbnailCacheManager$OnLoadResponseListener loadResponseListener =
            new ShareVisitorImpl$LoadResponseListener(this);
}
