package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters of description items that load their items page by page through a
 * PagingMechanism. A page is fetched on a background thread and added on the UI thread; a load
 * that was cancelled or overtaken by a refresh is dropped. Items may be selected (long press) unless
 * selection is disabled.
 *
 * @param <T> the type of the items
 */
public abstract class AbstractDescriptionItemAdapter<T extends AbstractDescriptionItem> extends BaseAdapter
        implements PagingAdapter<T> {

    private static final String TAG = "DescriptionItemAdapter";

    protected final Log log;
    protected final PagingActivity pagingActivity;
    protected final PagingMechanism<T> pagingMechanism;
    protected final List<T> items = new ArrayList<T>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int pageSize = 40;
    private boolean loading;
    private boolean hasMore = true;
    private int generation;
    private boolean selectionDisabled;
    protected boolean scrolling;

    protected AbstractDescriptionItemAdapter(Log log, PagingActivity pagingActivity, PagingMechanism<T> pagingMechanism) {
        this.log = log;
        this.pagingActivity = pagingActivity;
        this.pagingMechanism = pagingMechanism;
    }

    /**
     * A page was added (or failed); total is the number of items of the whole query when the
     * source tells it, else -1.
     */
    protected void onPageLoaded(boolean success, boolean first, int total) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDescriptionItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The item at the position, or null outside the list.
     */
    public T getDescriptionItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public T getItemAt(int position) {
        return getDescriptionItem(position);
    }

    /**
     * The item at the position if it may be selected, else null.
     */
    public T getSelectableItem(int position) {
        return selectionDisabled ? null : getDescriptionItem(position);
    }

    public int getPosition(T item) {
        return items.indexOf(item);
    }

    public boolean isSelectionDisabled() {
        return selectionDisabled;
    }

    public void setSelectionDisabled(boolean selectionDisabled) {
        this.selectionDisabled = selectionDisabled;
    }

    public void setSelected(AbstractDescriptionItem item, boolean selected) {
        if (item != null) {
            item.setSelected(selected);
        }
    }

    /**
     * While the list is scrolled the cells skip their thumbnails.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void setPageSize(int pageSize) {
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }

    @Override
    public void refresh() {
        generation++;
        loading = false;
        hasMore = true;
        pagingMechanism.reset();
        load(true, true);
    }

    /**
     * Loads the first page, keeping what the source caches.
     */
    public void start() {
        if (items.isEmpty() && !loading) {
            load(true, false);
        }
    }

    @Override
    public void loadNextPage(int lastPosition) {
        if (loading || !hasMore || (pagingActivity != null && !pagingActivity.isPagingEnabled())) {
            onPageLoaded(true, false, -1);
            return;
        }
        load(false, false);
    }

    /**
     * Stops waiting for the page being loaded; its result is dropped.
     */
    public void cancelPendingLoad() {
        generation++;
        loading = false;
    }

    private void load(final boolean first, final boolean refresh) {
        loading = true;
        final int loadGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PagingMechanism.Page<T> page = null;
                Exception error = null;
                int total = -1;
                try {
                    page = pagingMechanism.loadPage(pageSize, refresh);
                    if (first) {
                        total = pagingMechanism.getTotalCount();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final PagingMechanism.Page<T> result = page;
                final Exception failure = error;
                final int totalCount = total;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration != generation) {
                            return;
                        }
                        loading = false;
                        if (failure != null || result == null) {
                            log.e(TAG, "page of ", pagingActivity != null ? pagingActivity.getPagingTag() : null,
                                    " not loaded: ", failure);
                            onPageLoaded(false, first, -1);
                            return;
                        }
                        if (first) {
                            items.clear();
                        }
                        items.addAll(result.items);
                        hasMore = result.hasMore && !result.items.isEmpty();
                        notifyDataSetChanged();
                        onPageLoaded(true, first, totalCount >= 0 ? totalCount : (first && !hasMore ? items.size() : -1));
                    }
                };
                Activity activity = pagingActivity != null ? pagingActivity.getActivity() : null;
                if (activity != null) {
                    activity.runOnUiThread(deliver);
                } else {
                    handler.post(deliver);
                }
            }
        }, TAG).start();
    }
}
