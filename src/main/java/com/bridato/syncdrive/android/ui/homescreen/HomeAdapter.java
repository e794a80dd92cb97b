/*
 * A RecyclerView adapter that shows the items of an OrderedIntervals. getItemViewType turns each
 * item into its ContainerType ordinal, and onCreateViewHolder maps that ordinal back to the type,
 * inflates the matching layout and builds a holder whose click listener passes the holder's
 * current model to HomeAdapterClickListener. onBindViewHolder picks a branch by the model's class
 * and gives the item to the holder. setIntervals swaps in new data and redraws every row. A
 * spanCount above zero makes album rows use animated holders.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Base;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.Heading;
import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.homescreen.views.AlbumView;
import com.bridato.syncdrive.android.ui.homescreen.views.AnimatedAlbumView;
import com.bridato.syncdrive.android.ui.homescreen.views.CountView;
import com.bridato.syncdrive.android.ui.homescreen.views.HeadingView;
import com.bridato.syncdrive.android.ui.homescreen.views.SharesView;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;

public class HomeAdapter extends RecyclerView.Adapter {

    final Context context;
    final HomeAdapterClickListener clickListener;
    final ShareIconsHelper shareIconsHelper;
    OrderedIntervals intervals;
    /**
     * values() builds a new array on each call, so it is cached once here; view type ordinals
     * index straight into it.
     */
    final ContainerType[] containerTypes = ContainerType.values();
    final int spanCount, albumWidth;

    public HomeAdapter(Context context, ShareIconsHelper shareIconsHelper, int spanCount, int albumWidth,
                       HomeAdapterClickListener clickListener){
        this.context = context;
        this.shareIconsHelper = shareIconsHelper;
        this.clickListener = clickListener;
        this.spanCount = spanCount;
        this.albumWidth = albumWidth;
    }

    /**
     * Both onCreateViewHolder and onBindViewHolder use this test, so an albums item is always
     * bound as the same holder class it was created as. For example, spanCount 2 gives
     * AnimatedAlbumView and spanCount 0 gives AlbumView.
     */
    private boolean useAnimatedAlbums() {
        return spanCount > 0;
    }

    @Override
    public int getItemViewType(int position) {
        // This reads intervals with no null check. RecyclerView asks only for positions below
        // getItemCount, which is zero while intervals is null.
        return intervals.getItem(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GenericViewHolder gvh;
        // viewType comes from getItemViewType as an ordinal, so it is always in range for
        // containerTypes.
        ContainerType containerType = containerTypes[viewType];

        switch (containerType) {
            case interval:
                LayoutInflater from = LayoutInflater.from(context);
                final View view = from.inflate(R.layout.aW, parent, false);
                final HeadingView hvh = new HeadingView(view);
                gvh = hvh;

                // The listener reads the holder's heading when the tap happens, not when the
                // holder is made, so a recycled holder reports whatever it is bound to now.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onHeadingClick(hvh.getHeading());
                    }
                });
                break;

            // All seven count types share one layout and a CountView.
            case calls:
            case contacts:
            case messages:
            case documents:
            case music:
            case images:
            case videos:
                from = LayoutInflater.from(context);
                View itemView = from.inflate(R.layout.aU, parent, false);
                final CountView cvh = new CountView(itemView);
                gvh = cvh;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onCountClick(cvh.getCount());
                    }
                });
                break;

            case albums:
                // This break skips the plain-album code below. Without spanCount the case falls
                // through to AlbumView.
                if (useAnimatedAlbums()) {
                    from = LayoutInflater.from(context);
                    itemView = from.inflate(R.layout.aT, parent, false);
                    final AnimatedAlbumView avh = new AnimatedAlbumView(itemView, spanCount, albumWidth);
                    gvh = avh;

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onAnimatedAlbumClick(avh.getAlbum());
                        }
                    });
                    break;
                }

                from = LayoutInflater.from(context);
                itemView = from.inflate(R.layout.aS, parent, false);
                final AlbumView albumViewHolder = new AlbumView(itemView);
                gvh = albumViewHolder;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onAlbumClick(albumViewHolder.getAlbum());
                    }
                });
                break;

            // Playlists reuse AlbumView with their own layout. The click handler casts the bound
            // album to Playlist, so only Playlist items may reach this holder.
            case playlist:
                from = LayoutInflater.from(context);
                itemView = from.inflate(R.layout.aV, parent, false);
                final AlbumView playlistViewHolder = new AlbumView(itemView);
                gvh = playlistViewHolder;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onPlaylistClick((Playlist) playlistViewHolder.getAlbum());
                    }
                });
                break;

            case shares:
                from = LayoutInflater.from(context);
                itemView = from.inflate(R.layout.aX, parent, false);
                final SharesView shvh = new SharesView(itemView, shareIconsHelper);
                gvh = shvh;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onShareClick(shvh.getShare());
                    }
                });
                break;

            // Any other type gets a bare TextView. The final else in onBindViewHolder writes the
            // item's toString into it.
            default:
                // use a default layout

                TextView t = new TextView(context);
                gvh = new GenericViewHolder(t);
                break;
        }

        return gvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Every holder made above is a GenericViewHolder or a subclass, so this cast holds. The
        // casts below rely on the item's class matching the holder built for its type.
        GenericViewHolder gvh = (GenericViewHolder) vh;
        Base base;
        if (intervals != null) {
            base = intervals.getItem(position);

            if (base != null) {
                if (base instanceof Heading) {
                    Heading heading = (Heading) base;
                    HeadingView hvh = (HeadingView) gvh;

                    // This cast assumes a StaggeredGridLayoutManager lays out the list. Any other
                    // manager throws ClassCastException here.
                    StaggeredGridLayoutManager.LayoutParams layoutParams =
                            (StaggeredGridLayoutManager.LayoutParams) hvh.itemView.getLayoutParams();

                    hvh.setHeading(heading);
                    hvh.textView.setText(hvh.getHeadingText());
                    // Full span stretches the heading across all columns of the staggered grid.
                    layoutParams.setFullSpan(true);

                } else if (base instanceof Count) {
                    Count count = (Count) base;
                    CountView cvh = (CountView) gvh;
                    cvh.setCount(count);

                } else if (base instanceof Album) {
                    // Only albums-type items with animation on go to AnimatedAlbumView. Other
                    // Album items, such as playlists, or any album when spanCount is 0, use
                    // AlbumView, matching onCreateViewHolder.
                    if (useAnimatedAlbums() && base.getType() == ContainerType.albums) {
                        Album album = (Album) base;
                        AnimatedAlbumView avh = (AnimatedAlbumView) gvh;
                        avh.bindAlbum(album);
                    } else {
                        Album album = (Album) base;
                        AlbumView avh = (AlbumView) gvh;
                        avh.bindAlbum(album);
                    }
                } else if (base instanceof Share) {
                    Share share = (Share) base;
                    SharesView shvh = (SharesView) gvh;
                    shvh.bindShare(share);
                } else {
                    // For default types itemView is the bare TextView built in onCreateViewHolder.
                    TextView tv = (TextView) gvh.itemView;
                    if (tv != null) {
                        tv.setText(base.toString());
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return intervals == null ? 0 : intervals.getItemCount();
    }

    public final void setIntervals(final OrderedIntervals intervals) {
        this.intervals = intervals;
        // This replaces the whole data set and rebinds every visible row; a null argument empties
        // the list.
        notifyDataSetChanged();
    }
}
