/*
 * Shows unviewed shares as slides with a count message, and keeps a stored new-shares count in
 * step with it. onCreate builds a list query sorted newest first. ensureProgressDialog binds a
 * slides adapter to the view; when the view does not exist yet it defers through
 * pendingSlidesRefresh, and onCreateView completes the binding. Counts arrive through
 * onQueryCountReceived, which posts a show or hide runnable to the UI thread, persists the count
 * under the share-info lock and refreshes the host's sliding menu when the stored value changed.
 * Slide taps go to SlideItemClickListener, which reads slidesAdapter directly.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.SlidesViewAdapter;
import com.bridato.syncdrive.android.ui.adapters.SlidesViewAdapter$SlidesViewAdapterListener;
import com.bridato.syncdrive.android.ui.adapters.SlidesViewAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.minonia.android.ui.widgets.SlidesView;
import com.minonia.android.ui.widgets.SnapshotView;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

import javax.inject.Inject;

public class NewSharesFragment extends CursorDataViewFragment<ShareDescriptionItem> implements Constants,
        SlidesViewAdapter$SlidesViewAdapterListener, PagingActivity {

    private final String logTag = "WaitingForWifiFragment";

    @Inject
    ShareStateManager mShareStateManager;

    @Inject
    SlidesViewAdapterFactory mSlidesViewAdapterFactory;

    SlidesViewAdapter<ShareDescriptionItem> slidesAdapter;

    SnapshotView snapshotView;

    /**
     * One instance is reused for every hide request, since it carries no per-call data.
     */
    private Runnable hideRunnable = new HideRunnable(this);

    /**
     * Set when a binding is asked for before onCreateView, and cleared once ensureProgressDialog
     * has bound the slides.
     */
    private boolean pendingSlidesRefresh = false;

    @Override
    public final void onQueryCountReceived(Object data, String from, int queryListCount) {
        // The data and source arguments are ignored; only the count drives the message, the stored
        // value and the badge refresh.
        updateBadgeCount(queryListCount);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Sorts by versionCreated in descending order so the newest shares come first, and asks
        // only for the SHARE_UNVIEWED item type with one query at a time.
        SortInfoDto sort = new SortInfoDto();
        sort.setField("versionCreated");
        sort.setSortType("desc");
        queryDto = new ListQueryDto();
        queryDto = new ListQueryDto();
        queryDto.setSorting(sort);
        queryDto.setMode(1);
        queryDto.setMaxAllowedConcurrentQueries(1);
        queryDto.setTypeOfItem("SHARE_UNVIEWED");
        // The slides are bound as soon as the view exists, so updateCount finds them.
        ensureProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to its
        // container.
        snapshotView = (SnapshotView) inflater.inflate(R.layout.new_shares_view, null);
        snapshotView.setImages(new int[]{R.drawable.new_shares_image});
        snapshotView.setId(R.id.new_shares_snapshot);
        snapshotView.setIcon(R.drawable.new_shares_icon);
        snapshotView.setImage(R.drawable.new_shares_image);
        snapshotView.setMessage("");
        snapshotView.setSnapshotListener(new SnapshotViewCallback(this));
        // If a binding was asked for before the view existed, or the adapter was bound to an
        // earlier view, it is done here now that snapshotView is set.
        if (pendingSlidesRefresh || slidesAdapter != null) {
            ensureProgressDialog();
        }
        return snapshotView;
    }

    // Binds the slides adapter to the view, or defers the binding until the view exists.
    void ensureProgressDialog() {
        // Before onCreateView there is no slides_view to bind, so the request is only remembered.
        if (snapshotView == null) {
            pendingSlidesRefresh = true;
            return;
        }
        SlidesView slides = (SlidesView) snapshotView.findViewById(R.id.slides_view);
        // The first binding creates the adapter and the visitor that uses it. Later bindings reuse
        // the adapter and rebind it to the SlidesView found in the current view.
        if (slidesAdapter == null) {
            slidesAdapter = mSlidesViewAdapterFactory.createSlidesViewAdapter(this, this, slides, queryDto, false);
            mDescriptionFilesVisitor = mDescriptionFilesVisitorFactory.create(this, 1, -1,
                    slidesAdapter, mInstrumentationManager);
        } else {
            slidesAdapter.bind(this, slides);
        }
        // The page size and click listener are set on every binding because the SlidesView may be
        // a new instance.
        slidesAdapter.setPageSize(10);
        slides.setOnSlideClickListener(new SlideItemClickListener(this));
        snapshotView.setSlidesAdapter(slidesAdapter);
        pendingSlidesRefresh = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content stays hidden until a positive count arrives and CountMessageRunnable makes
        // it visible.
        setContentVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected final void setContentVisibility(int vis) {
        // getView is null before the view is created and after it is destroyed; in both cases the
        // call does nothing, because the posted runnables may run at either time.
        View fragment = getView();
        if (fragment != null) {
            fragment.setVisibility(vis);
        }
    }

    /**
     * The slides are bound from onCreate on. A count of zero or less keeps the current message
     * but still refreshes the slides.
     */
    final void updateCount(int count) {
        if (count > 0) {
            showCountMessage(count);
        }
        slidesAdapter.refresh();
    }

    @Override
    public final void onDataRefreshed() {
    }

    @Override
    public final String getTitleOverride() {
        return null;
    }

    @Override
    public final void onListStop() {
    }

    @Override
    public final void onListReset() {
    }

    @Override
    public final String getSubtitleOverride() {
        return null;
    }

    @Override
    public final QueryDto getQueryDto(String uri) {
        // The same query is returned for every uri, including null.
        return queryDto;
    }

    @Override
    public final boolean handleFileAction(FileAction file) {
        return false;
    }

    @Override
    public final void onFileActionProgress(FileAction action, long current, long total) {
    }

    @Override
    public final boolean shouldAllowLoadMore() {
        return true;
    }

    @Override
    public final void onLoadingFinished(boolean success) {
    }

    @Override
    public final void onSearchQueryChanged(String query) {
    }

    private void updateBadgeCount(int count) {
        // The message is updated on every call, while the stored count and the sliding menu change
        // only when the value differs.
        showCountMessage(count);
        boolean changed = storeNewSharesCount(count);
        if (changed) {
            // The menu is refreshed only when the host is a RootActivity that shows new-item
            // badges on its sliding menu.
            FragmentActivity a = getActivity();
            if (a instanceof RootActivity) {
                RootActivity rootA = (RootActivity) a;
                if (rootA.isNewItemsCountBadgesVisibleOnSlidingMenu()) {
                    rootA.refreshSlidingMenu();
                }
            }
        }
    }

    private boolean storeNewSharesCount(int newSharesCount) {
        boolean changed = false;
        // The read, compare and write all run under the manager's share-info lock, so two counts
        // arriving together cannot both compare against the same old value.
        synchronized (mShareStateManager.getShareInfoAccessLock()) {
            Bundle data = mShareStateManager.getShareInfo();
            // -1 marks a missing bundle or key, so a new count of -1 with nothing stored writes
            // nothing.
            int currentNewSharesCount = -1;
            if (data != null) {
                if (data.containsKey("new_shares_count")) {
                    currentNewSharesCount = data.getInt("new_shares_count", -1);
                }
            }
            // Example: stored 3 and new 3 returns false with no write; stored 3 and new 5 writes 5
            // and returns true; nothing stored and new 0 writes 0.
            if (currentNewSharesCount != newSharesCount) {
                changed = true;
                if (data == null) {
                    data = new Bundle();
                } else {
                    // The stored bundle is copied before putInt, so the bundle that getShareInfo
                    // returned is not changed in place.
                    data = new Bundle(data);
                }
                data.putInt("new_shares_count", newSharesCount);
                mShareStateManager.persistShareInfo(data);
            }
        }
        return changed;
    }

    private void showCountMessage(int count) {
        Activity activity = getActivity();
        // A detached fragment has no activity to post to and no resources for getString, so
        // nothing is shown.
        if (activity == null) {
            return;
        }
        if (count > 0) {
            final String text;
            // Example: a count of 1 uses the singular string; a count of 4 formats the plural
            // string with 4.
            if (count == 1) {
                text = getString(R.string.new_share_count_single);
            } else {
                text = getString(R.string.new_shares_count_multiple, count);
            }
            // runOnUiThread runs the runnable at once when already on the UI thread, and queues it
            // from any other thread.
            activity.runOnUiThread(new CountMessageRunnable(this, text));
        } else {
            activity.runOnUiThread(hideRunnable);
        }
    }

    @Override
    protected final PagingAdapter<ShareDescriptionItem> getPagingAdapter() {
        // Null until ensureProgressDialog has bound the slides.
        return (PagingAdapter<ShareDescriptionItem>) slidesAdapter;
    }

    @Override
    public final void openContactCard(String contentToken) {
        // Resets the count to zero: hides the content, stores 0 and refreshes the menu if the
        // stored count was not already 0.
        updateBadgeCount(0);
    }

    public final void handleFilterIntent(Intent intent) {
        // A null intent, or a missing or empty filter_uid, leaves the view unchanged.
        String filterUID = intent == null ? null : intent.getStringExtra("filter_uid");
        if (!TextUtils.isEmpty(filterUID)) {
            int count = slidesAdapter.getCount();
            // Only items the adapter already holds are searched. The first item whose content
            // token matches is shown; if none matches, nothing happens.
            for (int i = 0; i < count; i++) {
                ShareDescriptionItem item = slidesAdapter.getItemAt(i);
                if ((item != null) && filterUID.equals(item.getContentToken())) {
                    showItem(item, true);
                    break;
                }
            }
        }
    }
}
