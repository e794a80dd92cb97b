package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.ui.adapters.AbstractDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.views.ItemDetailsDialog;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Base of the listings of description items (shares, a share's resources, ...). It holds the
 * query, the adapter and the list, grid or recycler that shows it (viewMode 0, 1 or 2), pages
 * through the query, lets the user select items with a long press (an action mode whose menu the
 * subclass fills) and takes the results of the file actions it starts. As a PagingActivity it
 * gives its adapters the host activity and whether the list is being scrolled.
 *
 * @param <T> the type of the listed items
 */
public abstract class AbstractDataFragment<T extends AbstractDescriptionItem> extends AbstractBaseFragment implements
        PagingActivity, FileActionListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Decides whether a further page may be loaded (see shouldAllowLoadMore).
     */
    public interface LoadMoreFilter {
        boolean accept(Object argument);
    }

    @Inject
    protected OfflineModeManager mOfflineModeManager;

    @Inject
    protected QueryLogicHelper mQueryLogicHelper;

    @Inject
    protected FragmentMenuHelper mFragmentMenuHelper;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected QueryDto queryDto;
    protected AbstractDescriptionItemAdapter<T> itemAdapter;
    protected ListView listView;
    protected GridView gridView;
    protected TextView emptyView;
    /**
     * 0 list, 1 grid, 2 staggered recycler.
     */
    protected byte viewMode;
    /**
     * Menu resource of the options menu, -1 for none.
     */
    protected int optionsMenuResId = -1;
    /**
     * The MODE the listing was opened in (passed on to the actions it starts).
     */
    protected int menuMode = 1;
    protected boolean offlineModeState;
    protected LoadMoreFilter loadMoreFilter;
    protected Object loadMoreArg;
    /**
     * Position of the item last long-pressed, -1 for none.
     */
    protected int selectedPosition = -1;
    protected ActionMode selectionMode;
    protected boolean progressDialogPending;
    /**
     * Position to scroll to once loading finishes, -1 for none.
     */
    protected int pendingScrollPosition = -1;

    private boolean inSelectionMode;
    private boolean scrolling;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return AbstractDataFragment.this.onCreateActionMode(mode, menu, mode.getMenuInflater());
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            AbstractDataFragment.this.onPrepareActionMode(mode, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return AbstractDataFragment.this.onActionItemClicked(item, selectedPosition);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectionMode = null;
            setSelectionMode(false);
        }
    };

    /**
     * Scrolls the listing to a position once it is posted.
     */
    protected class ScrollToRunnable implements Runnable {
        private final int position;
        private final boolean smooth;

        public ScrollToRunnable(int position, boolean smooth) {
            this.position = position;
            this.smooth = smooth;
        }

        @Override
        public void run() {
            if (getActivity() != null) {
                onScrolledTo(position, smooth);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // ---------------------------------------------------------------- what the subclass provides

    /**
     * Creates the adapter for the query and binds it to the view the listing uses.
     */
    protected abstract void setupAdapter(View view);

    public abstract QueryDto getQueryDto(String action);

    public abstract boolean shouldAllowLoadMore();

    public abstract String getTitleOverride();

    public abstract String getSubtitleOverride();

    /**
     * The listing's data was refreshed from the server.
     */
    public abstract void onDataRefreshed();

    /**
     * A page finished loading (or failed).
     */
    public abstract void onLoadingFinished(boolean success);

    /**
     * Shows what can be done with the item (a long press without selection).
     */
    public abstract void showItemOptionsDialog(AbstractDescriptionItem item);

    /**
     * Fills the menu of the selection action mode; false keeps the action mode from starting.
     */
    public abstract boolean onCreateActionMode(ActionMode mode, Menu menu, MenuInflater menuInflater);

    /**
     * A menu item of the selection action mode was chosen; positionInAdapter is the item last
     * long-pressed.
     */
    public abstract boolean onActionItemClicked(MenuItem menuItem, int positionInAdapter);

    /**
     * Offers a file action's result to the listing; true when it took it.
     */
    public abstract boolean handleFileAction(FileAction action);

    public abstract void onFileActionProgress(FileAction action, long processed, long total);

    /**
     * Opens the item at its position in the listing.
     */
    protected abstract void openItem(T item, int index);

    protected abstract void onDescriptionItemSelected(DescriptionItem item);

    protected abstract void onActivityResultHandled(int requestCode, int resultCode, Intent intent);

    protected abstract boolean canHandleFileAction(FileAction action);

    protected abstract boolean canRetryFileAction(FileAction action);

    protected abstract boolean isSelectionEnabled();

    protected abstract boolean canShowPreview();

    protected abstract boolean canShowHeader();

    /**
     * The back key was pressed while the listing shows; true when it was used.
     */
    public abstract boolean handleBackPressed();

    // ---------------------------------------------------------------- hooks with a default

    /**
     * The query of the listing changed to the search text.
     */
    public void onSearchQueryChanged(String query) {
    }

    /**
     * The listing stopped loading further pages.
     */
    public void onListStop() {
    }

    /**
     * The listing was emptied for a new load.
     */
    public void onListReset() {
    }

    /**
     * The server reported how many items the query has.
     */
    public void onQueryCountReceived(Object data, String from, int queryListCount) {
    }

    /**
     * The paging adapter of the listing: by default its item adapter when it pages.
     */
    @SuppressWarnings("unchecked")
    protected PagingAdapter getPagingAdapter() {
        return itemAdapter instanceof PagingAdapter ? (PagingAdapter) itemAdapter : null;
    }

    // ---------------------------------------------------------------- loading

    /**
     * Loads the listing again from its first page.
     */
    public void refresh() {
        PagingAdapter adapter = getPagingAdapter();
        if (adapter != null) {
            adapter.refresh();
        } else if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops waiting for the page being loaded.
     */
    protected void cancelPendingLoad() {
        if (itemAdapter != null) {
            itemAdapter.cancelPendingLoad();
        }
    }

    /**
     * Scrolls the list or grid to the position.
     */
    protected void onScrolledTo(int position, boolean smooth) {
        if (viewMode == 0 && listView != null) {
            if (smooth) {
                listView.smoothScrollToPosition(position);
            } else {
                listView.setSelection(position);
            }
        } else if (viewMode == 1 && gridView != null) {
            if (smooth) {
                gridView.smoothScrollToPosition(position);
            } else {
                gridView.setSelection(position);
            }
        }
    }

    /**
     * Shows the item: scrolls to it and, with open, opens it.
     */
    protected void showItem(T item, boolean open) {
        if (itemAdapter == null) {
            return;
        }
        int position = itemAdapter.getPosition(item);
        if (position < 0) {
            return;
        }
        onScrolledTo(position, false);
        if (open) {
            openItem(item, position);
        }
    }

    // ---------------------------------------------------------------- PagingActivity

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Remembers whether the user is scrolling the listing (thumbnails wait meanwhile).
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public boolean isPagingEnabled() {
        return shouldAllowLoadMore();
    }

    @Override
    public String getPagingTag() {
        return queryDto != null ? queryDto.getTypeOfItem() : null;
    }

    @Override
    public QueryDto getQuery(String typeOfItem) {
        return getQueryDto(typeOfItem);
    }

    @Override
    public void showEmptyView(final String message) {
        if (emptyView == null || getView() == null) {
            return;
        }
        emptyView.setText(message);
        View list = viewMode == 1 ? gridView : listView;
        if (list instanceof AdapterView && emptyView.getParent() == null && list.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) list.getParent()).addView(emptyView);
            ((AdapterView<?>) list).setEmptyView(emptyView);
        }
    }

    @Override
    public void finishScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void clearNabCallPending() {
        progressDialogPending = false;
    }

    // ---------------------------------------------------------------- FileActionListener

    @Override
    public boolean onFileActionResult(FileAction action, Object result) {
        if (handleFileAction(action)) {
            return true;
        }
        if (result instanceof DescriptionItem) {
            onDescriptionItemSelected((DescriptionItem) result);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldCancel(FileAction action) {
        return !canHandleFileAction(action);
    }

    @Override
    public boolean shouldRetry(FileAction action) {
        return canRetryFileAction(action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultHandled(requestCode, resultCode, data);
    }

    // ---------------------------------------------------------------- clicks and selection

    /**
     * A tap on an item: a selectable listing toggles it while selecting, any other tap opens it.
     */
    protected void handleItemClick(AdapterView<?> parent, View view, int position) {
        if (itemAdapter == null) {
            return;
        }
        int index = parent instanceof ListView ? position - ((ListView) parent).getHeaderViewsCount() : position;
        T item = itemAdapter.getDescriptionItem(index);
        if (item == null) {
            return;
        }
        if (isInSelectionMode() && isSelectable(view, item)) {
            toggleItemSelection(index, item);
            refreshSelectionState();
            onSelectionUpdated(selectionMode);
        } else {
            openItem(item, index);
        }
    }

    /**
     * A long press selects the item: the selection action mode starts, or, where the listing has
     * no selection, the item's options show.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemAdapter == null) {
            return false;
        }
        if (selectionMode == null) {
            Activity activity = getActivity();
            if (activity instanceof AppCompatActivity) {
                selectionMode = ((AppCompatActivity) activity).startSupportActionMode(actionModeCallback);
            }
            if (selectionMode == null && !isInSelectionMode()) {
                int index = parent instanceof ListView ? position - ((ListView) parent).getHeaderViewsCount() : position;
                T item = itemAdapter.getDescriptionItem(index);
                if (item != null) {
                    item.setSelected(false);
                    itemAdapter.notifyDataSetChanged();
                    showItemOptionsDialog(item);
                }
                return true;
            }
        }
        refreshSelectionState();
        onSelectionUpdated(selectionMode);
        return true;
    }

    /**
     * A long press no listener took (the share lists, registered for a context menu): the item's
     * options show.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (itemAdapter != null && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            T item = itemAdapter.getDescriptionItem(
                    v instanceof ListView ? position - ((ListView) v).getHeaderViewsCount() : position);
            if (item != null) {
                showItemOptionsDialog(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public boolean isInSelectionMode() {
        return inSelectionMode;
    }

    /**
     * Turns the selection on or off; turning it off unselects every item.
     */
    public void setSelectionMode(boolean on) {
        inSelectionMode = on;
        if (!on) {
            clearSelection();
            if (selectionMode != null) {
                ActionMode mode = selectionMode;
                selectionMode = null;
                mode.finish();
            }
        }
    }

    /**
     * The action mode now shows the selection.
     */
    protected void startSelectionMode(ActionMode mode) {
        selectionMode = mode;
        inSelectionMode = true;
    }

    protected void onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(String.valueOf(getSelectedCount()));
    }

    protected boolean isSelectable(View view, T item) {
        return isInSelectionMode() && item != null && (itemAdapter == null || !itemAdapter.isSelectionDisabled());
    }

    protected void toggleItemSelection(int position, T item) {
        itemAdapter.setSelected(item, !item.isSelected());
    }

    /**
     * Redraws the items with their selection.
     */
    protected void refreshSelectionState() {
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The selection changed: the action mode's title and menu follow it; with nothing selected the
     * action mode ends.
     */
    protected void onSelectionUpdated(ActionMode mode) {
        if (mode == null) {
            return;
        }
        if (getSelectedCount() == 0) {
            setSelectionMode(false);
        } else {
            mode.invalidate();
        }
    }

    protected void hideSelectionMenu() {
        if (selectionMode != null) {
            selectionMode.invalidate();
        }
    }

    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<T>();
        if (itemAdapter != null) {
            for (int i = 0; i < itemAdapter.getCount(); i++) {
                T item = itemAdapter.getDescriptionItem(i);
                if (item != null && item.isSelected()) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    public void clearSelection() {
        if (itemAdapter == null) {
            return;
        }
        for (T item : getSelectedItems()) {
            itemAdapter.setSelected(item, false);
        }
        selectedPosition = -1;
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the item's details in a dialog.
     */
    protected void showItemDetails(AbstractDescriptionItem item, String title) {
        Activity activity = getActivity();
        if (activity != null && item != null) {
            new ItemDetailsDialog(activity, item, title).show();
        }
    }
}
