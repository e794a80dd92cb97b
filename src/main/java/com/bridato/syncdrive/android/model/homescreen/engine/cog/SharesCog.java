/*
 * Loads the shares others sent to this user over the last month from ShareDataEndPoint, turns each
 * one into a Share with a thumbnail, and sorts them into lists keyed by TimeInterval. loadShares
 * builds the query and passes an anonymous callback to the endpoint. It then waits on a latch that
 * the callback's onSuccess or onError releases. The callback fills the map read through
 * getSharesByInterval and sets loadFailed, and it calls Cog$Callback.onCogUpdated once for each
 * share it builds. Callers check isLoadFailed and the map after loadShares returns.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl$MediaType;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SharesCog
        extends Cog {
    static final String TAG = SharesCog.class.getSimpleName();
    /**
     * Keys come from Utils.getIntervalOf, and each list is created when the first share for its
     * interval arrives. Nothing here clears the map, so calling loadShares again adds to the lists
     * already there.
     */
    final Map<TimeInterval, List<Share>> sharesByInterval;
    final int timeoutSeconds;
    final int pageSize;
    final ShareDataEndPoint endPoint;
    /**
     * Set to true by onError, by an interrupt during the wait, or by any other exception while
     * building or sending the query. Nothing here resets it to false, so once set it stays set for
     * later loads.
     */
    boolean loadFailed;

    public SharesCog(Context context, ApiConfigManager configManager, ShareDataEndPoint endPoint,
                     ThumbnailCacheManager thumbnailCacheManager, int numInitRows, int timeoutSeconds, Log log) {
        super(context, configManager, thumbnailCacheManager, log);
        sharesByInterval = new HashMap<TimeInterval, List<Share>>();
        loadFailed = false;
        this.endPoint = endPoint;
        this.pageSize = numInitRows;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Blocks the calling thread until the endpoint answers or timeoutSeconds pass. After a
     * timeout it returns with whatever was grouped so far, and loadFailed stays false.
     */
    public final void loadShares(final Cog$Callback callback) {
        // The count is one, so whichever of onSuccess or onError runs first releases the wait. A
        // later countDown on a latch already at zero has no effect.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            final ShareDefinitionParameters shareParameters = new ShareDefinitionParameters();
            final ShareQueryDto shareDto = new ShareQueryDto();
            shareParameters.setFilter("inbound");
            shareParameters.setCount(pageSize);
            shareParameters.setUntil(new Date());
            // The query covers the span from the start of the month interval given by Utils up to
            // the moment the request is built.
            shareParameters.setSince(Utils.getIntervalStart(TimeInterval.month).getTime());
            shareParameters.setLoadingType(ShareDefinitionParameters.LoadingType.MARK_ALL_DIRTY);
            shareDto.setShareDefinitionParameters(shareParameters);
            shareDto.setTypeOfItem("SHRE_WITH_ME");
            // Asks only for items 1 to pageSize.
            shareDto.setStartItem(1);
            shareDto.setPageSize(pageSize);
            shareDto.setEndItem(pageSize);

            endPoint.getShares(shareDto, new AbstractListGuiCallback(log) {
                @Override
                public final void onSuccess(Object result) {
                    final DescriptionContainer<ShareDescriptionItem> shares =
                            (DescriptionContainer<ShareDescriptionItem>) result;
                    if (shares.getResultList() != null) {
                        for (final ShareDescriptionItem shareItem : shares.getResultList()) {
                            try {
                                Share share = null;
                                // Only the first resource group is read. An empty or null group
                                // list throws here, the catch below takes it, and only that share
                                // is skipped.
                                final ResourceSummaryGroup group = shareItem.getResourceSummaryGroups().get(0);
                                if (group != null) {
                                    final ShareResourceDescriptionItem rdi = group.getSample();
                                    final String contentToken = rdi.getContentToken();
                                    final String id = rdi.getUid();
                                    final User creator = shareItem.getSharer();
                                    final String subType = group.getSubType();
                                    final Date sharedDate = shareItem.getCreationDate();
                                    // The item count is passed as an empty string.
                                    final String numberOfItems = "";
                                    final String type = rdi.getType();

                                    share = new Share(id, sharedDate, contentToken, creator, rdi, type, numberOfItems,
                                        createThumbnail(contentToken, subType));
                                }
                                if (share != null) {
                                    // If getIntervalOf returns null, the share is left out of the
                                    // map, but onCogUpdated is still called for it.
                                    final TimeInterval interval = Utils.getIntervalOf(share.getDate());
                                    if (interval != null) {
                                        if (!getSharesByInterval().containsKey(interval)) {
                                            getSharesByInterval().put(interval, new ArrayList<Share>());
                                        }
                                        getSharesByInterval().get(interval).add(share);
                                    }
                                    if (callback != null) {
                                        callback.onCogUpdated();
                                    }
                                }
                            } catch (Exception e2) {
                                // a broken share is skipped, the others are still loaded
                            }
                        }
                    }
                    // This count-down comes after the whole result list is processed. Unless the
                    // timeout runs out first, loadShares returns only after every share has been
                    // grouped.
                    latch.countDown();
                }

                @Override
                public final void onError(final Exception e) {
                    loadFailed = true;
                    latch.countDown();
                }
            });
            // If the endpoint calls onSuccess or onError before getShares returns, the latch is
            // already at zero and await returns at once.
            latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            loadFailed = true;
            // Sets the interrupt flag again so code further up the stack can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            loadFailed = true;
        }
    }

    /**
     * Maps the sub-type to a media type: "image" becomes PHOTO, "video" becomes VIDEO and
     * "playlist" becomes AUDIO. Any other sub-type gives null. A null subType makes equals throw,
     * the catch takes it, and the result is also null, as it is when a Thumbnail constructor
     * throws.
     */
    final Thumbnail createThumbnail(final String cT, final String subType) {
        Thumbnail thumbnail = null;
        try {
            if (subType.equals("image")) {
                thumbnail =
                        new Thumbnail(cT, ThumbnailLinkBuilderImpl$MediaType.PHOTO, thumbnailCacheManager,
                                configManager, log);
            }
            if (subType.equals("video")) {
                thumbnail =
                        new Thumbnail(cT, ThumbnailLinkBuilderImpl$MediaType.VIDEO, thumbnailCacheManager,
                                configManager, log);
            }
            if (subType.equals("playlist")) {
                thumbnail =
                        new Thumbnail(cT, ThumbnailLinkBuilderImpl$MediaType.AUDIO, thumbnailCacheManager,
                                configManager, log);
            }
        } catch (Exception e) {
        }
        return thumbnail;
    }


    /**
     * Returns the live map itself, not a copy, so shares added by a later load show up in a map a
     * caller already holds.
     */
    public synchronized final Map<TimeInterval, List<Share>> getSharesByInterval() {
        return sharesByInterval;
    }

    public final boolean isLoadFailed() {
        return loadFailed;
    }
}
