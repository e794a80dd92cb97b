/*
 * Shows cloud shares and the resources inside one share, backed by a cursor adapter that sits in a
 * list, a square grid or a two-column staggered recycler view, chosen by the view-mode byte in the
 * fragment arguments. onCreate turns the arguments into a query DTO, onCreateView picks the view,
 * and setupAdapter builds the adapter once and registers the fragment as its listener. Taps from
 * all three views end in openCursorItem or openShareResourceAt, which launch ShareActivity with a
 * bundle from populateBundleForGroup, open a file through the visitor, or show and download shared
 * contacts and groups through NAB actions. Contacts and groups to download collect in four pending
 * collections that classifyContact and classifyGroup fill and sendDownloadRequest reads and
 * resets, after a share token is fetched when any of them is not stored locally. Paging is driven
 * by the scroll callbacks through maybeLoadNextPage, gated by mLoadingMore and a one-second
 * throttle.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fusionone.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.AbstractDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.CursorDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.RecycleCursorDescriptionAdapter;
import com.bridato.syncdrive.android.ui.adapters.ShareDescriptionItemAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareListPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareResourceDescriptionItemAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.ShareResourceListPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitorFactory;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveSharedPlaylistInfoActionFactory;
import com.bridato.syncdrive.android.ui.gui.views.Files;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactory;
import com.bridato.syncdrive.android.ui.homescreen.SpacesItemDecoration;
import com.bridato.syncdrive.android.ui.nab.ContactCardActivity;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.bridato.syncdrive.android.ui.util.ShareStringsHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.ui.widgets.ItemsListView;
import com.minonia.android.ui.widgets.SquareItemsGridView;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareRequest;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareRequestParams;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareRequestResult;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareResultHandler;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.visitors.ShareVisitor$OnResourceClickListener;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.syncdrive.android.nab.NabManager;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The fragment is its own touch, scroll, click, loading, share-click, resource-click and list/grid
 * action listener, so the views and adapters wired in onCreateView and setupAdapter call back into
 * the methods below. Items from the adapter are cast to T without a check at several call sites,
 * so T must match what the adapter holds.
 */
public class CursorDataViewFragment<T extends AbstractDescriptionItem> extends AbstractDataFragment<T> implements View.OnTouchListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, Constants,
        CursorDescriptionItemAdapter.OnLoadingListener, CursorDescriptionItemAdapter.OnShareClickListener,
        RecycleCursorDescriptionAdapter.OnItemClickListener, ItemsListView.OnListViewActionListener,
        SquareItemsGridView.OnGridViewActionListener, ShareVisitor$OnResourceClickListener {

    /**
     * Only the display name column is requested because isPhoneNumberInContacts looks only at the
     * row count of the lookup.
     */
    private static final String[] PHONE_LOOKUP_PROJECTION = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };

    @Inject
    CsDtoBuilder mCsDtoBuilder;

    @Inject
    RetrieveDetailsActionFactory mRetrieveDetailsActionFactory;

    @Inject
    RetrieveSharedPlaylistInfoActionFactory mRetrieveSharedPlaylistInfoActionFactory;

    @Inject
    InstrumentationManager mInstrumentationManager;

    @Inject
    FilesFactory mFilesFactory;

    @Inject
    SyncListener mSynclistener;

    @Inject
    RemoteDescriptionFactory mRemoteDescriptionFactory;

    @Inject
    protected DescriptionFilesVisitorFactory mDescriptionFilesVisitorFactory;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    NabManager mNabManager;

    @Inject
    ShareListPagingMechanismFactory mShareListPagingMechanismFactory;

    @Inject
    ShareResourceListPagingMechanismFactory mShareResourceListPagingMechanismFactory;

    /**
     * Handed to each ViewShareResultHandler that markShareViewed creates.
     */
    @Inject
    ShareStateManager mShareStateManager;

    /**
     * Used both to fetch share tokens in GetSharedToken and to send view-share requests in
     * markShareViewed.
     */
    @Inject
    CloudShareController mShareManager;

    @Inject
    ShareDescriptionItemAdapterFactory mShareDescriptionItemAdapterFactory;

    @Inject
    ShareResourceDescriptionItemAdapterFactory mShareResourceDescriptionItemAdapterFactory;

    @Inject
    ShareStringsHelper mShareStringsHelper;

    @Inject
    ShareOptionsHelper mShareOptionsHelper;

    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;

    @Inject
    DialogFactory mDialogFactory;

    /**
     * Downloads the non-contact resources, either one at a time from downloadShareResource or as a
     * batch from onActionItemClicked.
     */
    @Inject
    DownloadHelper mDownloadHelper;

    /**
     * Set to null in list and grid modes once it is removed from the layout, so every use outside
     * staggered mode must check for null.
     */
    protected RecyclerView mRecyclerView;
    /**
     * Footer spinner made visible when a page is requested and hidden when loading finishes or
     * scrolling starts.
     */
    ProgressBar mProgressBar;
    private Files mFiles;
    /**
     * The initializer only matters when the fragment has no arguments; onCreate otherwise
     * overwrites it with the argument, which defaults to false.
     */
    private boolean mAutoInitOnCreate = true;
    /**
     * Written only by setScrolling; while true, onScroll never requests a page.
     */
    private boolean mScrolling;
    /**
     * True from the page request in maybeLoadNextPage until onLoadingFinished, setScrolling(true),
     * onRecyclerScrolled upward or hideProgressOnUi clears it, so at most one page request is
     * outstanding.
     */
    boolean mLoadingMore = false;
    /**
     * Created lazily by ensureProgressDialog and dismissed by ViewNabResultHandler on both success
     * and failure of a NAB call.
     */
    Dialog mDialog;
    /**
     * The share whose resources this fragment lists, read from the arguments only for share
     * resource types; it stays null for the share lists themselves.
     */
    private ShareDescriptionItem mShareItem;
    /**
     * Wall-clock time of the last page request, compared against a 1000 ms gap in
     * maybeLoadNextPage.
     */
    long mLastLoadTime = 0;
    /**
     * Groups whose guid already has local membership rows, keyed by group name with the resource
     * id as value; a second group with the same name replaces the first entry.
     */
    Map<String, String> mGroupsDirectDownload = null;
    /**
     * Groups with no local membership rows, keyed by name like the map above; their download needs
     * a share token.
     */
    Map<String, String> mGroupsGetAndDownload = null;
    /**
     * Resource ids of shared contacts already present in the local contacts data; null means
     * nothing is pending.
     */
    List<String> mContactsDirectDownload = null;
    /**
     * Resource ids of shared contacts absent locally; a non-empty list makes downloadSharedItems
     * fetch a share token before sending.
     */
    List<String> mContactsGetAndDownload = null;
    /**
     * Holds the retrieve-details action last started by openShareResource; the playlist branch
     * there does not set it.
     */
    protected FileAction mFileAction;
    /**
     * Created in setupAdapter only for the share list types and the share resource types, and
     * otherwise left null; openShareResourceAt dereferences it when it opens a plain file.
     */
    protected DescriptionFilesVisitor mDescriptionFilesVisitor;
    /**
     * Attached in onResume and removed in onPause, only in staggered mode, and hands each event to
     * mGestureDetector. Every callback of the shown gesture listener returns false, so
     * interception normally returns false and the child views still receive the events while taps
     * are routed through onSingleTapUp.
     */
    private RecyclerView.OnItemTouchListener mItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The detector is null whenever the fragment is paused or not in staggered mode.
            if (mGestureDetector != null) {
                if (mGestureDetector.onTouchEvent(e)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The adapter type selects the query DTO class, the page size and, for share
            // resources, which extra arguments are read.
            String type = getArguments().getString("adapter_type");
            if (QueryLogicHelper.isShareByMeResourceType(type) ||
                    QueryLogicHelper.isShareWithMeResourceType(type)) {
                // The share uid binds the resource query to one share; the serialized share item
                // is kept for visibility checks, downloads and opening resources.
                String shareUid = getArguments().getString("share_uid");
                mShareItem = (ShareDescriptionItem)getArguments().getSerializable("share_item_dto");
                // -1 means no options menu, as onCreateOptionsMenu checks; for other types the
                // field keeps whatever value it already had.
                optionsMenuResId = getArguments().getInt("options_menu_res_id",  -1);

                queryDto = new ShareResourcesQueryDto();
                ((ShareResourcesQueryDto)queryDto).setShareUid(shareUid);
            } else {
                queryDto = new ListQueryDto();
            }
            queryDto.setTypeOfItem(type);
            // Every query built here uses mode 1.
            queryDto.setMode(1);
            // 0 is list, 1 is grid and 2 is the staggered recycler, as onCreateView reads it;
            // getByte returns 0 when the key is missing, so a fragment without it shows a list.
            viewMode = getArguments().getByte("adapter_view_mode");
            // Worked values: "CONTACTS_SHARE_WITH_ME" or "GROUPS_SHARE_WITH_ME" gives 10, any type
            // QueryLogicHelper counts as a share list gives 10, and a resource type such as
            // "PICTURE_SHARE_WITH_ME" gives 40 unless it is also a share list type.
            queryDto.setPageSize("CONTACTS_SHARE_WITH_ME".equals(type) ||
                    "GROUPS_SHARE_WITH_ME".equals(type) ?  10
                    : QueryLogicHelper.isShareListType(type) ? 10
                            : 40);

            // The filter uid is set only when the key exists, so an absent key leaves the DTO's
            // own default.
            if (getArguments().containsKey("filter_uid")) {
                queryDto.setFilterUid(getArguments().getString("filter_uid"));
            }

            // Default false, so with arguments the adapter is only built in onCreateView when the
            // caller asks for it.
            mAutoInitOnCreate = getArguments().getBoolean("auto_init_data_on_create", false);
        }
        // Created after the arguments are read so the files helper is bound to this fragment.
        mFiles = mFilesFactory.create(this);
    }

    public static void noop() {
    }

    /**
     * Builds the progress dialog once and reuses it on later calls, so ViewNabResultHandler can
     * dismiss the same instance; cancelling it tells the sync listener the NAB action was
     * cancelled.
     */
    private void ensureProgressDialog() {
        if (mDialog == null) {
            mDialog = mDialogFactory.createProgressDialog(getActivity(), false, null, new DialogFactory.IProgressCancellationListener() {
                @Override
                public void onCancel() {
                    mSynclistener.onNabActionCancelled();
                }
            });
            // Touches outside the dialog do not dismiss it, so it stays up until the NAB call
            // finishes or it is cancelled.
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment has no view, and no list, grid or adapter is set up.
        if (container == null) {
            return null;
        }

        // Inflated without a parent, so the returned view is attached by the fragment machinery.
        View v = inflater.inflate(R.layout.cy, null);
        listView = (ListView) v.findViewById(R.id.gJ);
        gridView = (GridView) v.findViewById(R.id.eH);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.iS);
        // Grid mode: the grid is shown, the recycler is taken out of the hierarchy and its field
        // nulled, and the grid reports scroll, touch, item clicks and grid actions to this
        // fragment.
        if (viewMode == 1) {
            ((SquareItemsGridView)gridView).setOnGridViewActionListener(this);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (v instanceof ViewGroup) {
                ((ViewGroup)v).removeView(mRecyclerView);
                mRecyclerView = null;
            }
            gridView.setSelector(R.color.r);
            gridView.setOnScrollListener(this);
            gridView.setOnTouchListener(this);
            gridView.setOnItemClickListener(this);
        } else if (viewMode == 0) {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            if (v instanceof ViewGroup) {
                ((ViewGroup)v).removeView(mRecyclerView);
                mRecyclerView = null;
            }
            listView.setSelector(R.drawable.l);
            ((ItemsListView)listView).setOnListViewActionListener(this);
            listView.setOnTouchListener(this);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
        } else if (viewMode == 2) {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            // GAP_HANDLING_NONE keeps items in the span they were laid out in instead of moving
            // them to close gaps.
            manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mRecyclerView.setLayoutManager(manager);
            // 20 pixels, passed as is without density scaling.
            final int spacingInPixels = 20;
            mRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        }

        mProgressBar = (ProgressBar) v.findViewById(R.id.jG);
        // Both branches call setupAdapter, but setupAdapter returns at once when itemAdapter is
        // already set; with auto-init off and no adapter, none is attached here.
        if (mAutoInitOnCreate) {
            setupAdapter(v);
        } else if (itemAdapter != null) {
            setupAdapter(v);
        }

        // The empty view is inflated without a parent through the activity's inflater, so
        // getActivity() must be non-null at this point.
        emptyView = (TextView) ((LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aD, null);

        return v;
    }

    @Override
    protected final void setupAdapter(View v) {
        // Returns without work when there is no query or an adapter already exists, so the first
        // adapter built is kept for the fragment's lifetime.
        if (queryDto == null || itemAdapter != null) {
            return;
        }

        // The adapter receives the list view for list and share list types, the grid for grid
        // types and null for a type that matches neither.
        AbsListView list = null;
        if (QueryLogicHelper.isShareListType(queryDto.getTypeOfItem()) ||
                QueryLogicHelper.isListResourceType(queryDto.getTypeOfItem())) {
            list = listView;
        } else if (QueryLogicHelper.isGridResourceType(queryDto.getTypeOfItem())) {
            list = (AbsListView) gridView;
        }

        // the staggered view mode is backed by the recycler view instead
        if (viewMode == 2) {
            list = null;
        }
        // One factory builds the adapter for every type; the trailing true and the view mode are
        // passed through unchanged.
        CursorDescriptionItemAdapter adapter = mShareDescriptionItemAdapterFactory.create(this, list, queryDto, true, viewMode);
        // The files visitor exists only for these share list and share resource types, in share
        // mode, and with this fragment as its owner.
        if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem()) || "SHARE_BY_ME".equals(queryDto.getTypeOfItem()) ||
                "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem()) ||
                QueryLogicHelper.isShareByMeResourceType(queryDto.getTypeOfItem()) ||
                QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem())) {
            mDescriptionFilesVisitor = mDescriptionFilesVisitorFactory.create(
                    this, 1, -1, adapter, mInstrumentationManager);
            mDescriptionFilesVisitor.setShareMode(true);
        }

        // The adapter is attached only to the view that matches viewMode, and long clicks are
        // registered only when isLongClickAllowed agrees.
        if (viewMode == 1) {
            gridView.setOnItemClickListener(this);
            if (isLongClickAllowed()) {
                gridView.setOnItemLongClickListener(this);
            }
            gridView.setAdapter(adapter);
            registerForContextMenu(gridView);
        } else if (viewMode == 0) {
            listView.setOnItemClickListener(this);
            if (isLongClickAllowed()) {
                listView.setOnItemLongClickListener(this);
            }
            listView.setAdapter(adapter);
            registerForContextMenu(listView);
        } else if (viewMode == 2) {
            // The wrapper adapter turns item clicks into onRecycleItemClick calls on this
            // fragment.
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(new RecycleCursorDescriptionAdapter(mRecyclerView, adapter, this));
                registerForContextMenu(mRecyclerView);
            }
        }

        // Listeners are set after the adapter is attached, so no callback reaches the fragment
        // before setup completes.
        adapter.setOnLoadingListener((CursorDescriptionItemAdapter.OnLoadingListener) this);
        adapter.shareVisitor.setOnResourceClickListener(this);
        adapter.setOnShareClickListener((CursorDescriptionItemAdapter.OnShareClickListener)this);
        // Assigning itemAdapter last is what makes later calls to this method return early.
        itemAdapter = adapter;
        // The offline state is recorded together with the adapter.
        offlineModeState = mOfflineModeManager.getState();
    }

    /**
     * Worked cases: mShareItem null gives true; a share-by-me resource list whose share visibility
     * is "private" gives true; the same list with visibility "public" gives false; other list
     * types give true.
     */
    private boolean isLongClickAllowed() {
        if (mShareItem != null) {
            boolean isOwnShare = "private".equals(mShareItem.getVisibility());
            if (QueryLogicHelper.isShareByMeResourceType(queryDto.getTypeOfItem()) && !isOwnShare) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDataRefreshed() {
    }

    @Override
    public void showItemOptionsDialog(final AbstractDescriptionItem item) {
        // Two dialog families: share-by-me lists and the share-with-me or unviewed lists; any
        // other list type shows nothing.
        final AbstractDescriptionItem abstractItem = item;
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
                // Default for share-by-me: whatever row is chosen, a share item gets the remove
                // warning.
                SelectionDialog.OnItemSelectionListener listener = new SelectionDialog.OnItemSelectionListener() {

                    @Override
                    public void onItemSelected(SelectionDialog who, int index) {
                        if (abstractItem instanceof ShareDescriptionItem) {
                            showRemoveWarning(activity, (T) abstractItem);
                        }
                    }
                };

                // Used only for public shares, where row 0 opens the share options and any other
                // row asks to remove the share.
                SelectionDialog.OnItemSelectionListener selectionListener = new SelectionDialog.OnItemSelectionListener() {

                    @Override
                    public void onItemSelected(SelectionDialog who, int index) {
                        if (index == 0) {
                            mShareOptionsHelper.openShareOptions(activity, contentTokenOf(abstractItem), abstractItem);
                        } else {
                            showRemoveWarning(activity, (T) abstractItem);
                        }
                    }
                };

                SelectionDialog dialog = new SelectionDialog(activity, mLog);
                dialog.setTitle(R.string.qL);
                int arrayRes = R.array.x;
                // Only a ShareDescriptionItem with visibility "public" gets the second row array
                // and the two-action listener.
                if (abstractItem instanceof ShareDescriptionItem
                        && ((ShareDescriptionItem)abstractItem).getVisibility().equals("public")) {
                    arrayRes = R.array.y;
                    listener = selectionListener;
                }
                dialog.setItems(arrayRes, -1);
                dialog.setOwnerActivity(activity);
                dialog.setOnItemSelectionListener(listener);
                dialog.show();
            } else if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem()) ||
                    "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem())) {
                final SelectionDialog dialog = new SelectionDialog(activity, mLog);
                // Row 0 opens the share, row 1 downloads its contacts and groups through
                // loadShareResources, and any other row asks to remove the share; the dialog is
                // dismissed before acting.
                SelectionDialog.OnItemSelectionListener listener = new SelectionDialog.OnItemSelectionListener() {

                    @Override
                    public void onItemSelected(SelectionDialog who, int index) {
                        dialog.dismiss();
                        if (index == 0) {
                            openCursorItem(activity, abstractItem, 0);
                        } else if (index == 1) {
                            if (abstractItem instanceof ShareDescriptionItem) {
                                loadShareResources((ShareDescriptionItem) abstractItem);
                            }
                        } else {
                            showRemoveWarning(activity, (T) abstractItem);
                        }
                    }
                };
                dialog.setTitle(R.string.qL);

                if (abstractItem instanceof ShareDescriptionItem) {
                    ShareDescriptionItem shareItem = (ShareDescriptionItem)abstractItem;
                    shareItem.getResourceSummaryGroups().get(0).getSample();
                    // The row array depends on whether the sharer's phone number is found in the
                    // device contacts or the boolean resource is set.
                    if (isPhoneNumberInContacts((T) abstractItem) || getResources().getBoolean(R.bool.o)) {
                        dialog.setItems(R.array.B, -1);
                    } else {
                        dialog.setItems(R.array.z, -1);
                    }
                } else {
                    if (isPhoneNumberInContacts((T) abstractItem) || getResources().getBoolean(R.bool.o)) {
                        dialog.setItems(R.array.B, -1);
                    } else {
                        dialog.setItems(R.array.z, -1);
                    }
                }
                dialog.setOwnerActivity(activity);
                dialog.setOnItemSelectionListener(listener);
                dialog.show();
            }
        }
    }

    @Override
    public String getTitleOverride() {
        return null;
    }

    @Override
    public String getSubtitleOverride() {
        return null;
    }

    /**
     * The same query DTO is returned whatever action is asked for.
     */
    @Override
    public QueryDto getQueryDto(final String action) {
        return queryDto;
    }

    @Override
    public boolean shouldAllowLoadMore() {
        // Without a filter, loading more is always allowed.
        return loadMoreFilter != null ? loadMoreFilter.accept(loadMoreArg) : true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated when no menu was passed in or the fragment is detached.
        if (optionsMenuResId != -1) {
            if (getActivity() != null) {
                inflater.inflate(optionsMenuResId, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (getActivity() == null) {
            return false;
        }

        // The three refresh item ids all reload the list and consume the event; other items go to
        // the base class.
        if (menuItem.getItemId() == R.id.ju || menuItem.getItemId() == R.id.jt ||
                menuItem.getItemId() == R.id.jr) {
            refresh();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean handleFileAction(FileAction action) {
        // Returns false for every action.
        return false;
    }

    @Override
    public void onFileActionProgress(FileAction action, long processed,
            long total) {
    }

    @Override
    public void onLoadingFinished(boolean success) {
        // The spinner and mLoadingMore are reset whenever a load finishes, so a failed page can
        // be requested again.
        if (mProgressBar != null) {
            // The flag is reset only when the progress bar exists, so before onCreateView the flag
            // keeps its value.
            mLoadingMore = false;
            mProgressBar.setVisibility(View.GONE);
        }

        // Dismisses a progress dialog that was left waiting for this load.
        if (progressDialogPending) {
            mDialogFactory.dismissProgressDialog(true);
            progressDialogPending = false;
        }

        // The pending scroll is posted with a 100 ms delay and then cleared to -1, so it runs once
        // per load.
        if (pendingScrollPosition != -1) {
            mHandler.postDelayed(new ScrollToRunnable(pendingScrollPosition, true), 100);
            pendingScrollPosition = -1;
        }

        // In staggered mode the recycler observes the wrapper adapter, so the wrapper is told that
        // the cursor data changed.
        if (viewMode == 2) {
            if (mRecyclerView != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onScrolledTo(int position, boolean smooth) {
        // The recycler jumps to the position without animation, whatever smooth says; the base
        // class then handles its own views.
        if (viewMode == 2) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position);
            }
        }

        super.onScrolledTo(position, smooth);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the list or grid still processes the touch itself.
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu, MenuInflater menuInflater) {
        // Refuses to start a second action mode while selection mode is on.
        if (isInSelectionMode()) {
            return false;
        }

        // A negative selectedPosition means no single item was long-pressed.
        AbstractDescriptionItem item = (selectedPosition < 0) ? null : itemAdapter.getDescriptionItem(selectedPosition);

        // Without an item, only multi-select types may open an action mode.
        if (item == null && !mQueryLogicHelper.isMultiSelectType(queryDto.getTypeOfItem())) {
            return false;
        }

        int menuId = FragmentMenuHelper.getActionMenuResId(queryDto.getTypeOfItem(),
                null, menuMode, false);

        // -1 from the menu helper means no action menu is inflated.
        if (menuId != -1) {
            menuInflater.inflate(menuId, menu);
        }

        // Multi-select types switch into selection mode together with the action mode.
        if (mQueryLogicHelper.isMultiSelectType(queryDto.getTypeOfItem())) {
            setSelectionMode(true);
            startSelectionMode(mode);
        }

        return true;
    }

    @Override
    protected final void onPrepareActionMode(final ActionMode mode,
            final Menu menu) {
        super.onPrepareActionMode(mode, menu);
        // The action menu is prepared from the items selected at this moment.
        mFragmentMenuHelper.prepareActionMenu(mLog, menu, queryDto.getTypeOfItem(), getSelectedItems(), null, null, menuMode);
    }

    @Override
    public final boolean onActionItemClicked(MenuItem menuItem, int positionInAdapter) {

        // Shares the selected resources of this share, then clears the selection.
        if (menuItem.getItemId() == R.id.cQ) {
            mShareOptionsHelper.shareResources(getActivity(), this, (ShareResourcesQueryDto)queryDto, getSelectedItems());
            clearSelection();
            return true;
        } else if (menuItem.getItemId() == R.id.cP) {
            if (QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem())) {
                int selected = getSelectedCount();
                List<T> items = getSelectedItems();
                // With several items, contacts and groups are sorted into the pending collections
                // and sent in one NAB request, and other resources are converted and handed to the
                // download helper as one batch.
                if (selected > 1) {
                    List<DescriptionItem> descriptionItems = new ArrayList<DescriptionItem>();
                    boolean hasContacts = false;
                    boolean hasGroups = false;
                    try {
                        for (final T item : items) {
                            ShareResourceDescriptionItem resource =
                                    (ShareResourceDescriptionItem) item;
                            if (CsDtoBuilder.isContact(resource)) {
                                classifyContact(resource);
                                hasContacts = true;
                            } else if (CsDtoBuilder.isContactGroup(resource)) {
                                classifyGroup(resource);
                                hasGroups = true;
                            } else {
                                final DescriptionItem description = mRemoteDescriptionFactory.createDescriptionItem(mShareItem, resource, mCsDtoBuilder);
                                descriptionItems.add(description);
                            }
                        }
                        // mShareItem supplies the content token here; it is set in onCreate for
                        // share resource lists.
                        if (hasContacts || hasGroups) {
                            downloadSharedItems(hasContacts, hasGroups, mShareItem.getContentToken());
                        }
                        // Called even when every selected item was a contact or group and the list
                        // is empty.
                        mDownloadHelper.downloadItems(descriptionItems, false, false);
                    } catch (ModelException e) {
                        mToastFactory.makeToast(R.string.qN, Toast.LENGTH_LONG).show();
                    }
                } else if (selected > 0) {
                    // A single item takes the same per-resource path as the download row of the
                    // single-resource dialog.
                    downloadShareResource(mShareItem, (ShareResourceDescriptionItem) items.get(0));
                }
            }
            clearSelection();
            return true;
        } else if (menuItem.getItemId() == R.id.dv) {
            if (QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem()) &&
                    getSelectedCount() > 0) {
                List<T> items = getSelectedItems();
                boolean hasContacts = false;
                boolean hasGroups = false;
                // Worked case: in a "CONTACTS_SHARE_WITH_ME" list every selected resource is
                // classified as a contact; in a list of any other type neither flag is set and
                // nothing is classified.
                if (queryDto.getTypeOfItem().equals("CONTACTS_SHARE_WITH_ME")) {
                    hasContacts = true;
                } else if (queryDto.getTypeOfItem().equals("GROUPS_SHARE_WITH_ME")) {
                    hasGroups = true;
                }
                for (final T item : items) {
                    ShareResourceDescriptionItem resource = (ShareResourceDescriptionItem)item;
                    if (hasContacts) {
                        classifyContact(resource);
                    } else if (hasGroups) {
                        classifyGroup(resource);
                    }
                }

                downloadSharedItems(hasContacts, hasGroups, mShareItem.getContentToken());
            }
        } else if (menuItem.getItemId() == R.id.cD) {
            int selected = getSelectedCount();
            List<T> items = getSelectedItems();
            if (selected == 1) {
                ShareResourceDescriptionItem resource = (ShareResourceDescriptionItem) items.get(0);
                openShareResource(mShareItem, resource);
            }
        }
        else if (menuItem.getItemId() == R.id.cN) {
            int selected = getSelectedCount();
            List<T> items = getSelectedItems();
            if (selected == 1) {
                ShareResourceDescriptionItem resource = (ShareResourceDescriptionItem) items.get(0);
                if (resource != null) {
                    showItemDetails(resource, null);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Converts the resource to a description item, then starts the retrieve-shared-playlist-info
     * action for group items or the retrieve-details action for single items; nothing happens when
     * the fragment is detached.
     */
    protected final void openShareResource(ShareDescriptionItem shareItem, ShareResourceDescriptionItem resource) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                DescriptionItem item = mRemoteDescriptionFactory.createDescriptionItem(shareItem, resource, mCsDtoBuilder);
                if (item instanceof GroupDescriptionItem) {
                    Bundle bundle = new Bundle();
                    // item_type stays unset when the group matches none of the three subclasses
                    // checked below.
                    bundle.putInt("MODE", menuMode);
                    bundle.putString("path", item.getIdPathFile());
                    if (item instanceof PictureAlbumsDescriptionItem) {
                        bundle.putString("item_type", "PICTURE_ALBUMS");
                    } else if (item instanceof VideoCollectionsDescriptionItem) {
                        bundle.putString("item_type", "COLLECTIONS");
                    } else if (item instanceof SongGroupsDescriptionItem) {
                        bundle.putString("item_type", "PLAYLISTS");
                    }

                    bundle.putString("share_uid", item.getShareUid());
                    bundle.putString("server", item.getServer());
                    bundle.putString("share_location", ((GroupDescriptionItem) item).getShareLocation());
                    // The group branch stores the converted item under "share_item_dto", while the
                    // single-item branch stores the share itself.
                    bundle.putSerializable("share_item_dto", item);

                    // Passes no callback, so this fragment is not notified of the result and
                    // mFileAction is not updated.
                    mRetrieveSharedPlaylistInfoActionFactory.create(getActivity()).execute(bundle, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("MODE", menuMode);
                    bundle.putString("path", item.getIdPathFile());
                    if (item instanceof PictureDescriptionItem) {
                        bundle.putString("item_type", "PICTURE");
                    } else if (item instanceof MovieDescriptionItem) {
                        bundle.putString("item_type", "MOVIE");
                    } else if (item instanceof DocumentDescriptionItem) {
                        bundle.putString("item_type", "DOCUMENT");
                    } else if (item instanceof SongDescriptionItem) {
                        bundle.putString("item_type", "SONG");
                    }

                    bundle.putString("share_uid", item.getShareUid());
                    bundle.putSerializable("share_item_dto", shareItem);
                    bundle.putString("server", item.getServer());

                    mFileAction = mRetrieveDetailsActionFactory.create(activity);
                    // This fragment receives the action's callbacks.
                    mFileAction.execute(bundle, this);
                }
            } catch (Exception e) {
                // the shared resource could not be opened
                mToastFactory.makeToast(R.string.qN, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sorts a shared contact by whether its guid already exists in the local contacts data:
     * present goes to the direct-download list, absent to the get-and-download list. Lists are
     * created lazily, only appended to here, and null means nothing is pending.
     */
    private void classifyContact(ShareResourceDescriptionItem resource) {
        Cursor contactCursor = null;
        try {
            // Looks up the shared contact's guid in the cloud contacts data; one or more rows
            // means it is stored locally.
            contactCursor = getActivity().getContentResolver().query(
                    ContactsCloud.Data.CONTENT_URI, new String[] {"guid"},
                    "guid=?", new String[] {resource.getResourceId()}, null);
            if (contactCursor != null && contactCursor.getCount() > 0) {
                if (mContactsDirectDownload == null) {
                    mContactsDirectDownload = new ArrayList<String>();
                }
                mContactsDirectDownload.add(resource.getResourceId());
            } else {
                if (mContactsGetAndDownload == null) {
                    mContactsGetAndDownload = new ArrayList<String>();
                }
                mContactsGetAndDownload.add(resource.getResourceId());
            }
        } finally {
            // The cursor is closed in finally even when the insert throws.
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
    }

    /**
     * Sorts a shared group like classifyContact sorts a contact, but by membership rows: a group
     * with no local members counts as not stored locally. Entries are keyed by group name with the
     * resource id as value.
     */
    private void classifyGroup(ShareResourceDescriptionItem resource) {
        Cursor groupCursor = null;
        try {
            groupCursor = getActivity().getContentResolver().query(
                    ContactsCloud.GroupsMembership.CONTENT_URI,
                    new String[] {"group_guid"},
                    "group_guid=?", new String[] {resource.getResourceId()}, null);

            if (groupCursor != null && groupCursor.getCount() > 0) {
                if (mGroupsDirectDownload == null) {
                    mGroupsDirectDownload = new HashMap<String, String>();
                }
                mGroupsDirectDownload.put(resource.getName(), resource.getResourceId());
            } else {
                if (mGroupsGetAndDownload == null) {
                    mGroupsGetAndDownload = new HashMap<String, String>();
                }
                mGroupsGetAndDownload.put(resource.getName(), resource.getResourceId());
            }
        } finally {
            if (groupCursor != null) {
                groupCursor.close();
            }
        }
    }

    /**
     * Classifies the samples of all the share's summary groups off the UI thread, then downloads
     * any contacts and groups found.
     */
    private void loadShareResources(ShareDescriptionItem item) {
        List<ResourceSummaryGroup> groups = item.getResourceSummaryGroups();
        new GetShareResourcesTask(item.getContentToken(), groups).execute();
    }

    /**
     * Sends one shared contact or group to the NAB layer as a map of the share uid, the share
     * token and the resource's uid, guid and name; ViewNabResultHandler dismisses the progress
     * dialog when it ends.
     */
    private void requestSharedContactOrGroup(String type, String shareUid, ShareResourceDescriptionItem resource,
            String shareToken) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("type", type);
        dataMap.put("shareUid", shareUid);
        dataMap.put("shareToken", shareToken);
        dataMap.put("itemUid", resource.getUid());
        dataMap.put("resource_guid", resource.getResourceId());
        dataMap.put("resource_name", resource.getName());
        mNabManager.getActionHandler().performAction(NabActions.GET_SHARED_CONTACT_OR_GROUP,
                dataMap, new ViewNabResultHandler());
    }

    /**
     * shareUid is the share's content token and is only sent along with a token. When all pending
     * entries are direct downloads the request goes out at once without a token.
     */
    private void downloadSharedItems(final boolean contacts, final boolean groups, final String shareUid) {
        // contacts or groups that are not stored locally need a share token first
        if ((mGroupsGetAndDownload != null && mGroupsGetAndDownload.size() > 0) ||
                (mContactsGetAndDownload != null && mContactsGetAndDownload.size() > 0)) {
            // This anonymous task passes no resource and replaces onTokenReceived, so the token
            // leads to the batch download instead of a single contact or group request. If the
            // token fetch fails, nothing is sent and the pending collections keep their entries.
            new GetSharedToken(shareUid, null, "contact_group_download") {
                @Override
                void onTokenReceived(String shareToken) {
                    sendDownloadRequest(contacts, groups, shareToken, shareUid);
                }
            }.execute();
        } else {
            sendDownloadRequest(contacts, groups, null, null);
        }
    }

    /**
     * Only the kinds flagged by contact and group are put into the request map, and empty
     * collections are left out.
     */
    private void sendDownloadRequest(boolean contact, boolean group, String token, String uid) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        if (contact) {
            if (mContactsGetAndDownload != null && mContactsGetAndDownload.size() > 0) {
                dataMap.put("CONTACTS_GET_AND_DOWNLOAD", mContactsGetAndDownload);
            }
            if (mContactsDirectDownload != null && mContactsDirectDownload.size() > 0) {
                dataMap.put("CONTACTS_DIRECT_DOWNLOAD", mContactsDirectDownload);
            }
        }

        if (group) {
            if (mGroupsGetAndDownload != null && mGroupsGetAndDownload.size() > 0) {
                dataMap.put("GROUPS_GET_AND_DOWNLOAD", mGroupsGetAndDownload);
            }
            if (mGroupsDirectDownload != null && mGroupsDirectDownload.size() > 0) {
                dataMap.put("GROUPS_DIRECT_DOWNLOAD", mGroupsDirectDownload);
            }
        }

        // All four fields are reset whatever the flags, so pending entries of an unflagged kind
        // are dropped. The map still holds the collections themselves, and the next classify call
        // starts new ones.
        mContactsGetAndDownload = null;
        mContactsDirectDownload = null;
        mGroupsGetAndDownload = null;
        mGroupsDirectDownload = null;

        // Token and uid are added together only when both are present, which happens only after
        // GetSharedToken succeeded.
        if (token != null && uid != null) {
            dataMap.put("shareUid", uid);
            dataMap.put("shareToken", token);
        }
        // Started is reported before the call; completion is reported by ViewNabResultHandler on
        // success.
        mSynclistener.onNabActionStarted();
        mNabManager.getActionHandler().performAction(NabActions.DOWNLOAD_SHARED_CONTACTS,
                dataMap, new ViewNabResultHandler());
    }

    @Override
    public final boolean handleBackPressed() {
        // Leaves selection mode if active, and always returns true, so the back press is consumed
        // in either case.
        if (isInSelectionMode()) {
            setSelectionMode(false);
        }
        return true;
    }

    @Override
    protected final void onDescriptionItemSelected(DescriptionItem item) {
    }

    @Override
    protected final void onActivityResultHandled(int requestCode,
            int resultCode, Intent intent) {
    }

    @Override
    protected final boolean canHandleFileAction(FileAction action) {
        return false;
    }

    @Override
    protected final boolean isSelectionEnabled() {
        return false;
    }

    @Override
    protected final boolean canRetryFileAction(FileAction action) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected final boolean canShowPreview() {
        return false;
    }

    @Override
    protected final boolean canShowHeader() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignored when detached or before setupAdapter has run.
        if (getActivity() == null || itemAdapter == null) {
            return;
        }

        // While a selection action mode is open and the adapter allows selection, a tap toggles
        // selection as a long press would.
        if (selectionMode != null && !itemAdapter.isSelectionDisabled()) {
            onItemLongClick(parent, view, position, id);
        } else {
            handleItemClick(parent, view, position);
        }
    }

    /**
     * Staggered-mode tap from the wrapper adapter or the gesture detector; the position is the
     * adapter position.
     */
    @Override
    public final void onRecycleItemClick(ViewGroup parent, View view, int position) {
        FragmentActivity activity = getActivity();
        if (activity == null || itemAdapter == null) {
            return;
        }

        AbstractDescriptionItem item = itemAdapter.getDescriptionItem(position);
        if (item == null) {
            return;
        }
        // A selectable item has its selection toggled and the selection state and action mode are
        // refreshed instead of opening it.
        boolean isSelectable = isSelectable(view, (T) item);
        if (isSelectable) {
            toggleItemSelection(position, (T) item);
            parent.invalidate();
            refreshSelectionState();
            onSelectionUpdated(selectionMode);
        } else {

            AbstractDescriptionItem abstractItem = itemAdapter.getDescriptionItem(position);
            if (abstractItem == null) {
                return;
            }

            // In the share-by-me list, a private share opens its share options and a public one
            // opens like any share.
            if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
                boolean isOwnShare = abstractItem instanceof ShareDescriptionItem
                        && "private".equals(((ShareDescriptionItem) abstractItem).getVisibility()) ? true : false;
                if (isOwnShare) {
                    mShareOptionsHelper.openShareOptions(activity.getBaseContext(), contentTokenOf(abstractItem), abstractItem);
                } else {
                    openCursorItem(activity.getBaseContext(), abstractItem, position);
                }
            } else if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem()) ||
                    QueryLogicHelper.isShareByMeResourceType(queryDto.getTypeOfItem()) ||
                    QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem())) {
                openCursorItem(activity.getBaseContext(), abstractItem, position);
            }
        }
    }

    /**
     * A share with exactly one resource opens that resource directly; a larger share opens
     * ShareActivity for its first summary group, and only if populateBundleForGroup recognizes
     * that group. Resources in a resource list open with mShareItem as their share.
     */
    private void openCursorItem(Context context, AbstractDescriptionItem item, int index) {
        if (item instanceof ShareDescriptionItem) {
            ShareDescriptionItem shareItem = (ShareDescriptionItem) item;
            // Worked case: a share of one picture opens the picture; a share of three pictures
            // opens ShareActivity with a picture grid type.
            if (shareItem.getTotalResourceCount() == 1) {
                openShareResourceAt(shareItem, shareItem.getResourceSummaryGroups().get(0).getSample(), index);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("share_item_dto", item);
                if (populateBundleForGroup(bundle, ((ShareDescriptionItem) item).getResourceSummaryGroups().get(0))) {
                    startShareActivity(context, (ShareDescriptionItem) item, bundle);
                }
            }
        } else if (item instanceof ShareResourceDescriptionItem) {
            openShareResourceAt(mShareItem, (ShareResourceDescriptionItem) item, index);
        }
    }

    /**
     * Populates bundle with arguments to open share folder(s) in ShareActivity.
     * Different arguments are used for each type of share.
     * @param bundle destination bundle with arguments
     * @param group folder summary
     * @return true if share was recognized, false otherwise.
     */
    private boolean populateBundleForGroup(Bundle bundle, ResourceGroup group) {
        boolean handled = false;
        // Ownership comes from the current list type, not from the item: in the "SHARE_BY_ME" list
        // the types end in BY_ME and no options menu (-1) is passed.
        final boolean isOwnShare = "SHARE_BY_ME".equals(queryDto.getTypeOfItem());
        // The checks run in this order and the first match wins, so a group matching two
        // predicates takes the earlier branch.
        if (CsDtoBuilder.isPicture(group)) {
            bundle.putString("adapter_type",
                    isOwnShare ? "PICTURE_SHARE_BY_ME" : "PICTURE_SHARE_WITH_ME");
            bundle.putByte("adapter_view_mode",
                    ((byte) 1));
            bundle.putInt("options_menu_res_id",
                    isOwnShare ? -1 : R.menu.w);

            handled = true;
        } else if (CsDtoBuilder.isVideo(group)) {
            bundle.putString("adapter_type",
                    isOwnShare ? "VIDEO_SHARE_BY_ME" : "VIDEO_SHARE_WITH_ME");
            bundle.putByte("adapter_view_mode",
                    ((byte) 1));
            bundle.putInt("options_menu_res_id",
                    isOwnShare ? -1 : R.menu.z);

            handled = true;
        } else if (CsDtoBuilder.isPictureAlbum(group)) {
            // Worked case: an album group of count 3 in a share-with-me list gives
            // "PICTURE_ALBUMS_SHARE_WITH_ME" with R.menu.s; count 1 gives the single-album type
            // with the picture menu.
            if (group.getCount() > 1) {
                bundle.putString("adapter_type",
                        isOwnShare ? "PICTURE_ALBUMS_SHARE_BY_ME" : "PICTURE_ALBUMS_SHARE_WITH_ME");
                bundle.putInt("options_menu_res_id",
                        isOwnShare ? -1 : R.menu.s);
            } else {
                bundle.putString("adapter_type",
                        isOwnShare ? "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME" : "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME");
                bundle.putInt("options_menu_res_id", isOwnShare ? -1 : R.menu.w);
            }
            bundle.putByte("adapter_view_mode",
                    ((byte) 1));
            handled = true;
        } else if (CsDtoBuilder.isVideoPlaylist(group)) {
            if (group.getCount() > 1) {
                bundle.putString("adapter_type",
                        isOwnShare ? "VIDEO_PLAYLIST_SHARE_BY_ME" : "VIDEO_PLAYLIST_SHARE_WITH_ME");
                bundle.putInt("options_menu_res_id",
                        isOwnShare ? -1 : R.menu.x);
            } else {
                bundle.putString("adapter_type",
                        isOwnShare ? "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME" : "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME");
                bundle.putInt("options_menu_res_id",
                        isOwnShare ? -1 : R.menu.z);
            }
            bundle.putByte("adapter_view_mode",
                    ((byte) 1));
            handled = true;
        } else if (CsDtoBuilder.isDocument(group)) {
            bundle.putString("adapter_type",
                    isOwnShare ? "DOCUMENT_SHARE_BY_ME" : "DOCUMENT_SHARE_WITH_ME");
            bundle.putByte("adapter_view_mode", ((byte) 0));
            bundle.putInt("options_menu_res_id",
                    isOwnShare ? -1 : R.menu.u);

            handled = true;
        } else if (CsDtoBuilder.isSong(group)) {
            bundle.putString("adapter_type",
                    isOwnShare ? "SONG_SHARE_BY_ME" : "SONG_SHARE_WITH_ME");
            bundle.putByte("adapter_view_mode", ((byte) 0));
            bundle.putInt("options_menu_res_id",
                    isOwnShare ? -1 : R.menu.y);

            handled = true;
        } else if (CsDtoBuilder.isFolder(group)) {
            if (group.getCount() > 1) {
                bundle.putString("adapter_type",
                        isOwnShare ? "FOLDERS_SHARE_BY_ME" : "FOLDERS_SHARE_WITH_ME");
            } else {
                bundle.putString("adapter_type",
                        isOwnShare ? "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME" : "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME");
            }
            bundle.putByte("adapter_view_mode", ((byte) 0));
            bundle.putInt("options_menu_res_id",
                    isOwnShare ? -1 : R.menu.v);

            handled = true;
        } else if (CsDtoBuilder.isSongPlaylist(group)) {
            if (group.getCount() > 1) {
                bundle.putString("adapter_type",
                        isOwnShare ? "SONG_PLAYLIST_SHARE_BY_ME" : "SONG_PLAYLIST_SHARE_WITH_ME");
            } else {
                bundle.putString("adapter_type",
                        isOwnShare ? "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME" : "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME");
            }
            bundle.putByte("adapter_view_mode", ((byte) 0));
            bundle.putInt("options_menu_res_id",
                    isOwnShare ? -1 : R.menu.x);

            handled = true;
        } else if (CsDtoBuilder.isContact(group)) {
            bundle.putString("adapter_type", "CONTACTS_SHARE_WITH_ME");
            bundle.putByte("adapter_view_mode",
                    ((byte) 0));
            bundle.putBoolean("share_contact_edit", true);
            bundle.putInt("options_menu_res_id",
                    R.menu.ak);
            handled = true;
        } else if (CsDtoBuilder.isContactGroup(group)) {
            bundle.putString("adapter_type", "GROUPS_SHARE_WITH_ME");
            bundle.putByte("adapter_view_mode",
                    ((byte) 0));
            bundle.putBoolean("share_groups_edit", true);
            bundle.putInt("options_menu_res_id",
                    R.menu.aj);
            handled = true;
        }
        // Worked cases: count 1 takes the sample's name when there is a sample; count 3 takes the
        // helper's group title; count 0 or an unrecognized group sets no name.
        if (handled) {
            if (group.getCount() == 1) {
                if (group.getSample() != null) {
                    bundle.putString("name",
                            group.getSample().getName());
                }
            } else if (group.getCount() > 1) {
                bundle.putString("name", mShareStringsHelper.getGroupTitle(group));
            }
        }

        return handled;
    }

    private void startShareActivity(Context context, ShareDescriptionItem item,
                                    Bundle bundle) {
        // The bundle is added after "share_uid" is set, so a "share_uid" in the bundle replaces
        // the share's content token.
        Intent shareIntent = new Intent(context, ShareActivity.class);
        shareIntent.putExtra("share_uid", item.getContentToken());
        shareIntent.putExtras(bundle);
        // NEW_TASK lets the activity start from a base context that is not an activity, as several
        // callers pass.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);

        // Starting the activity also marks the share viewed in the share-with-me and unviewed
        // lists.
        markShareViewed(item, true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AbstractDescriptionItem item = null;
        // Share lists never enter selection through a long press.
        if (itemAdapter == null || QueryLogicHelper.isShareListType(queryDto.getTypeOfItem())) {
            return false;
        }

        hideSelectionMenu();
        // Any pending page load is cancelled before the selection changes.
        cancelPendingLoad();
        // The list view's positions include header rows, so the header count is subtracted; grid
        // and recycler positions are used as they are.
        if (listView.getVisibility() == View.VISIBLE) {
            item = itemAdapter.getSelectableItem(position - listView.getHeaderViewsCount());
        } else {
            item = itemAdapter.getSelectableItem(position);
        }

        if (item == null) {
            return false;
        }
        ((AbstractDescriptionItemAdapter) itemAdapter).setSelected((AbstractDescriptionItem) item, true);
        // The raw position is stored, and onCreateActionMode later reads it through
        // getDescriptionItem.
        selectedPosition = position;
        itemAdapter.notifyDataSetChanged();

        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    public final void onShareItemClicked(ShareDescriptionItem share, int index) {
        FragmentActivity activity = getActivity();
        if (activity == null || share == null) {
            return;
        }
        // In the share-by-me list a private share opens its options and a public share opens the
        // tapped summary group; share-with-me and unviewed lists always open the group.
        if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
            if ("private".equals(share.getVisibility())) {
                mShareOptionsHelper.openShareOptions(activity.getBaseContext(), share.getContentToken(), share);
            } else {
                handleShareGroupClick(activity, share, share.getResourceSummaryGroups(), index);
            }
        } else if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem()) ||
                "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem())) {
            handleShareGroupClick(activity, share,
                    share.getResourceSummaryGroups(), index);
        }
    }

    /**
     * Worked case: index 1 of two groups whose second group holds one document shows the
     * open-or-download dialog; a single song opens directly; a group of count 4 opens
     * ShareActivity for that group.
     */
    private void handleShareGroupClick(Activity activity, final ShareDescriptionItem share, List<ResourceSummaryGroup> groups, final int index) {
        if (groups != null && index <= groups.size() - 1 && groups.get(index).getCount() == 1) {
            final ShareResourceDescriptionItem sampleResource = groups.get(index).getSample();
            if (CsDtoBuilder.isDocument(sampleResource)) {
                SelectionDialog.OnItemSelectionListener listener = new SelectionDialog.OnItemSelectionListener() {

                    @Override
                    public void onItemSelected(SelectionDialog who, int which) {
                        // Row 0 opens the document and any other row downloads it.
                        if (which == 0) {
                            openShareResourceAt(share, sampleResource, index);
                        } else {
                            downloadShareResource(share, sampleResource);
                        }
                    }
                };
                SelectionDialog dialog = new SelectionDialog(activity, mLog);
                dialog.setTitle(R.string.qL);
                dialog.setItems(R.array.A, -1);
                dialog.setOwnerActivity(activity);
                dialog.setOnItemSelectionListener(listener);
                dialog.show();
            } else {
                openShareResourceAt(share, sampleResource, index);
            }
        } else {
            // Reached when the group holds more than one resource or the index is past the end;
            // only a recognized group starts ShareActivity.
            Bundle bundle = new Bundle();
            bundle.putSerializable("share_item_dto", share);
            if (populateBundleForGroup(bundle, share.getResourceSummaryGroups().get(index))) {
                startShareActivity(activity.getBaseContext(), share, bundle);
            }
        }
    }

    /**
     * Shows a warning whose positive button removes the share through the share options helper;
     * the negative button has no listener. List types other than the two below return without a
     * dialog.
     */
    protected final void showRemoveWarning(final Activity activity, final T item) {
        final Runnable removeAction = new Runnable() {

            @Override
            public void run() {
                mShareOptionsHelper.removeShare(activity, contentTokenOf(item), item);
            }
        };
        String removeMessage;
        final DialogInterface.OnClickListener preAction;

        if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
            removeMessage = getString(R.string.oR);
            // In the share-by-me list the positive button removes the share at once.
            preAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        removeAction.run();
                    }
                }
            };
        } else if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem())) {
            removeMessage = getString(R.string.jE);
            // In the share-with-me list the progress dialog is prepared before the removal runs.
            preAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ensureProgressDialog();
                        removeAction.run();
                    }
                }
            };
        } else {
            return;
        }

        final DialogDetails dialogDetails = new DialogDetails(activity,
                DialogDetails.MessageType.WARNING,
                getString(R.string.oS),
                removeMessage,
                getString(R.string.oQ),
                preAction,
                getString(R.string.cc), null);
        final AlertDialog warnDialog = DialogFactory.createDialog(dialogDetails);
        warnDialog.setOwnerActivity(activity);
        mDialogFactory.showDialog(activity, warnDialog);
    }

    /**
     * True only for a share item whose sharer has a phone number that the contacts phone lookup
     * matches with at least one row; any other item, a missing number or any exception gives
     * false.
     */
    private boolean isPhoneNumberInContacts(T item) {
        Cursor pc = null;
        try {
            if (item instanceof ShareDescriptionItem) {
                User sharer = ((ShareDescriptionItem)item).getSharer();
                String aParam = sharer != null ? sharer.getPhoneNumber() : null;

                if (aParam != null) {
                    // The number is URL-encoded with UTF-8 before it is appended as the filter
                    // path segment.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, URLEncoder.encode(aParam, "UTF-8"));
                    pc = getActivity().getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, null, null, null);

                    if (pc != null && pc.getCount() > 0) {
                        return true;
                    }

                    return false;
                }
            }
        } catch (Exception e) {
            // continue on exception out of this block
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (pc != null) {
                pc.close();
            }
        }
        return false;
    }

    /**
     * A summary group of a share's row was tapped: it opens as the share's preview does.
     */
    @Override
    public void onResourceClick(ShareDescriptionItem containerItem, ViewGroup containerView, View itemView,
            int position, long id) {
        onShareItemClicked(containerItem, position);
    }

    @Override
    protected void openItem(T item, int index) {
        // Ignored when the fragment is detached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            openCursorItem(activity, item, index);
        }
    }

    /**
     * The content token of a share or of a share's resource (the share uid for a share).
     */
    static String contentTokenOf(AbstractDescriptionItem item) {
        if (item instanceof ShareDescriptionItem) {
            return ((ShareDescriptionItem) item).getContentToken();
        }
        if (item instanceof ShareResourceDescriptionItem) {
            return ((ShareResourceDescriptionItem) item).getContentToken();
        }
        // Any other item type gives null.
        return item instanceof DescriptionItem ? ((DescriptionItem) item).getContentToken() : null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // List and grid paging; the scroll flag comes from setScrolling, not from the scroll
        // state.
        maybeLoadNextPage(mScrolling, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void setScrolling(boolean scrolling) {
        // Starting a scroll hides the spinner and clears mLoadingMore, so a new page can be
        // requested once scrolling stops.
        mScrolling = scrolling;
        if (mScrolling && mLoadingMore) {
            mProgressBar.setVisibility(View.GONE);
            mLoadingMore = false;
        }
    }

    @Override
    public final void onOffsetChanged(float offset) {
    }

    @Override
    public final void hideProgressOnUi() {
        // May be called off the UI thread, so the view change is posted to it; nothing happens
        // when no load is in progress or the fragment is detached.
        if (mLoadingMore && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    mLoadingMore = false;
                }
            });
        }
    }

    @Override
    public final void onRefreshComplete() {
    }

    /**
     * Records the download action, then sends a contact or group through the pending collections
     * at once, or downloads any other resource through the download helper; a conversion failure
     * shows a toast.
     */
    private void downloadShareResource(ShareDescriptionItem share, ShareResourceDescriptionItem item) {
        mInstrumentationManager.trackAction("DownloadSharedContent");
        try {
            if (CsDtoBuilder.isContact(item)) { // download a contact
                classifyContact(item);
                downloadSharedItems(true, false, share.getContentToken());
            } else if (CsDtoBuilder.isContactGroup(item)) { // a group
                classifyGroup(item);
                downloadSharedItems(false, true, share.getContentToken());
            } else {
                 DescriptionItem dItem = mRemoteDescriptionFactory.createDescriptionItem(share, item, mCsDtoBuilder);
                 mDownloadHelper.downloadItem(dItem, false, false);
            }
        } catch (ModelException e) {
            e.printStackTrace();
            mToastFactory.makeToast(R.string.qN,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens one shared resource: contacts and groups stored locally open their screens, missing
     * ones are fetched with a share token, playlists and folders open ShareActivity, and anything
     * else opens as a file. Every path that finishes without an exception marks the share viewed.
     */
    protected final void openShareResourceAt(ShareDescriptionItem item,
            ShareResourceDescriptionItem shareResource, int index) {
        DescriptionItem dItem = null;
        try {
            if (CsDtoBuilder.isContact(shareResource)) {
                Cursor cursor = null;
                try {
                    cursor = getActivity().getContentResolver().query(
                            ContactsCloud.Data.CONTENT_URI, new String[] {"guid"},
                            "guid=?", new String[] {shareResource.getResourceId()}, null);
                    // Worked case: a contact with no local guid row starts GetSharedToken of type
                    // "contacts", which then requests the contact from the NAB layer instead of
                    // opening the card.
                    if (cursor == null || cursor.getCount() <= 0) {
                        new GetSharedToken(item.getContentToken(),
                                shareResource, "contacts").execute();
                    } else {
                        openContactCard(shareResource.getResourceId());
                    }
                } finally {
                    // Closed only when still open.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                markShareViewed(item, true);

                // The contact branch returns here, after its own markShareViewed call.
                return;

            } else if (CsDtoBuilder.isContactGroup(shareResource)) {
                Cursor cursor = null;
                try {
                    cursor = getActivity().getContentResolver().query(
                            ContactsCloud.GroupsMembership.CONTENT_URI,
                            new String[] {"group_guid"},
                            "group_guid=?", new String[] {shareResource.getResourceId()}, null);

                    if (cursor == null || cursor.getCount() <= 0) {
                        // The progress dialog is prepared before the group token fetch so the NAB
                        // result handler can dismiss it.
                        ensureProgressDialog();
                        new GetSharedToken(item.getContentToken(),
                                shareResource, "groups").execute();
                    } else {
                        openGroupContacts(shareResource.getResourceId(), shareResource.getName());
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                markShareViewed(item, true);
                return;
            } else if ("playlist".equalsIgnoreCase(shareResource.getType())
                    || CsDtoBuilder.isFolder(shareResource)) {
                Bundle bundle = new Bundle();
                if (CsDtoBuilder.isFolder(shareResource)) {
                    dItem = mRemoteDescriptionFactory.createFolderItem(item.getContentToken(), shareResource);
                } else {
                    dItem = mRemoteDescriptionFactory.createPlaylistItem(item.getContentToken(), shareResource, mCsDtoBuilder);
                }
                // The resource is passed as the group; an unrecognized playlist or folder opens
                // nothing but still marks the share viewed.
                if (populateBundleForGroup(bundle, shareResource)) {
                    bundle.putString("server", dItem.getServer());
                    // These values go into the bundle, and the bundle's "share_uid" replaces the
                    // one startShareActivity sets from the share.
                    bundle.putString("share_uid", dItem.getShareUid());
                    bundle.putString("share_dv_server", dItem.getDvServer());
                    if (dItem instanceof GroupDescriptionItem) {
                        bundle.putString("share_location", ((GroupDescriptionItem) dItem).getShareLocation());
                    } else if (dItem instanceof FolderDescriptionItem) {
                        bundle.putString("share_location", ((FolderDescriptionItem) dItem).getShareLocation());
                    }

                    bundle.putBoolean("show_header_view", false);
                    bundle.putSerializable("share_item_dto", item);

                    startShareActivity(getActivity(), item, bundle);
                }
            } else {
                DescriptionItem dResourceItem = mRemoteDescriptionFactory.createDescriptionItem(item, shareResource, mCsDtoBuilder);

                // The content number records the tapped index for the opened file.
                dResourceItem.setContentNumber(index);
                // The visitor is given the share before the file opens.
                mDescriptionFilesVisitor.setShareItem(item);
                mFiles.open(dResourceItem, mDescriptionFilesVisitor);
            }
            markShareViewed(item, true);
        } catch (ModelException e) {
            e.printStackTrace();
            mToastFactory.makeToast(R.string.qN, Toast.LENGTH_LONG).show();
        }
    }

    private void openGroupContacts(String guid, String name) {
        Intent intent = new Intent(getActivity(), GroupsContactsListActivity.class);
        intent.putExtra("group_guid", guid);
        intent.putExtra("group_name", name);
        intent.putExtra("title", name);
        intent.putExtra("FROM_SHARE", true);
        // The contact key is an empty string.
        intent.putExtra("contact_key", "");
        intent.putExtra("monitor_group_screen", "groups");
        startActivity(intent);
    }

    public void openContactCard(String id) {
        Intent i = new Intent(getActivity(), ContactCardActivity.class);
        i.putExtra("shared_contact_guid", id);
        startActivity(i);
    }

    /**
     * Sends a view-share request only in the share-with-me and unviewed lists and only when the
     * share has not been viewed since it was last modified; the update argument is not used.
     */
    protected final void markShareViewed(final ShareDescriptionItem item, boolean update) {
        if (("SHRE_WITH_ME".equals(queryDto.getTypeOfItem()) ||
                "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem())) && !item.isViewedSinceShareLastModified()) {
            // The refresh flag is true only in the unviewed list, so only that list reloads once
            // the request succeeds.
            ViewShareResultHandler handler = new ViewShareResultHandler(mShareStateManager, item, getPagingAdapter(), this, true,  "SHARE_UNVIEWED".equals(queryDto.getTypeOfItem()));
            new ShareRequestTask(mLog, new ShareRequest(mShareManager, handler))
                    .execute(ShareRequestParams.getViewShareParams(item.getContentToken(), true));
        }
    }


    /**
     * Staggered mode returns the recycler's wrapper adapter and other modes return itemAdapter; if
     * either is not a PagingAdapter the ClassCastException is caught and null is returned.
     */
    protected PagingAdapter<ShareDescriptionItem> getPagingAdapter() {
        PagingAdapter<ShareDescriptionItem> pagingAdapter = null;
        if (viewMode == 2) {
            if (mRecyclerView != null) {
                try {
                    pagingAdapter = (PagingAdapter) mRecyclerView.getAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                pagingAdapter = (PagingAdapter) itemAdapter;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pagingAdapter;
    }

    @Override
    public void onResume() {
        // The detector is rebuilt on each resume and the item touch listener added, paired with
        // the removal in onPause so it is not added twice.
        super.onResume();
        if (viewMode == 2) {
            if (mRecyclerView != null) {
                mGestureDetector = new GestureDetector(getActivity(), mGestureListener);
                mRecyclerView.addOnItemTouchListener(mItemTouchListener);
            }
        }
    }

    @Override
    public void onPause() {
        // Removing the listener and dropping the detector stops tap routing while paused.
        super.onPause();
        if (viewMode == 2) {
            if (mRecyclerView != null) {
                mRecyclerView.removeOnItemTouchListener(mItemTouchListener);
                mGestureDetector = null;
            }
        }
    }

    /**
     * Forwards the offset only to the wrapper adapter; does nothing in list and grid modes or
     * before an adapter is set.
     */
    protected final void setRecyclerOffset(float viewTop) {
        if (mRecyclerView != null) {
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter != null && adapter instanceof RecycleCursorDescriptionAdapter) {
                ((RecycleCursorDescriptionAdapter) adapter).setOffset(viewTop);
            }
        }
    }

    /**
     * Non-null only between onResume and onPause in staggered mode.
     */
    GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        // Finds the child under the tap and sends its adapter position to onRecycleItemClick;
        // returns false either way, so the tap is not consumed.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mRecyclerView == null) {
                return false;
            }

            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child == null) {
                return false;
            }

            RecyclerView.ViewHolder vh = mRecyclerView.findContainingViewHolder(child);
            if (vh != null) {
                onRecycleItemClick(mRecyclerView, vh.itemView, vh.getAdapterPosition());
            }

            return false;
        }
    };

    /**
     * Staggered-mode paging: a negative viewTop counts as scrolling, marks the adapter as
     * scrolling and cancels a pending spinner; a page is only requested while it is not negative.
     */
    public final void onRecyclerScrolled(float viewTop) {
        if (mRecyclerView == null) {
            return;
        }
        if (itemAdapter != null) {
            itemAdapter.setScrolling(viewTop < 0);
        }

        boolean up = viewTop < 0;
        if (up && mLoadingMore) {
            mProgressBar.setVisibility(View.GONE);
            mLoadingMore = false;
        }

        // The last visible position of each of the two spans is taken and the largest used, passed
        // as the visible count with a first item of 1. Worked case: 40 items with span ends 38 and
        // 39 sorts to 39, and 1 + 39 == 40 requests the next page.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager.getChildCount() > 0) {
            int[] positions = layoutManager.findLastVisibleItemPositions(null);
            if (positions.length > 0) {
                int totalItemCount = mRecyclerView.getAdapter().getItemCount();
                Arrays.sort(positions);
                maybeLoadNextPage(up, 1, positions[positions.length - 1], totalItemCount);
            }
        }
    }

    /**
     * A page is requested only when more than 1000 ms passed since the last request, no scroll is
     * under way, the adapter has items and the end is visible. Worked case: first 30, visible 10,
     * total 40 gives 30 + 10 == 40.
     */
    private void maybeLoadNextPage(boolean scrolling, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((System.currentTimeMillis() - mLastLoadTime > 1000L) && !scrolling &&
                (totalItemCount > 0) && (firstVisibleItem + visibleItemCount) == totalItemCount) {
            ViewGroup aView = null;
            if (viewMode == 1) {
                aView = gridView;
            } else if (viewMode == 0) {
                aView = listView;
            } else if (viewMode == 2) {
                aView = mRecyclerView;
            }
            // The last attached child must end within the view's height, so a row cut off at the
            // bottom does not start a load; with no matching view nothing is loaded.
            boolean isLastVisibleItem = false;
            if (aView != null) {
                final int lastItem = aView.getChildCount() - 1;
                int bottom = aView.getChildAt(lastItem).getBottom();
                int listHeight = aView.getHeight();
                isLastVisibleItem = bottom <= listHeight;
            }

            if (isLastVisibleItem) {
                if (!mLoadingMore) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The next page is requested from the index of the last loaded item, e.g. 39
                    // for 40 items.
                    itemAdapter.loadNextPage(totalItemCount - 1);
                    mLoadingMore = true;
                    mLastLoadTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * NAB callbacks may arrive off the UI thread, so dialog and error handling are posted to it;
     * callbacks after the fragment is detached are dropped.
     */
    class ViewNabResultHandler implements NabResultHandler {

        @Override
        public void onNabCallFail(final NabException t) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    mErrorDisplayFactory.showError(t);
                }
            });
        }

        @Override
        public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
            // Completion is reported to the sync listener before the detached check, so it is
            // reported even when the fragment is gone.
            mSynclistener.onNabActionCompleted();
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Fetches a share token in the background for the share uid and, on success and while the
     * fragment is attached, hands it to onTokenReceived on the UI thread; a failed fetch returns
     * null and nothing follows.
     */
    private class GetSharedToken extends AsyncTask<Void, Void, String> {
        private final String shareUid;
        private final ShareResourceDescriptionItem resource;
        private final String type;

        GetSharedToken(String uid, ShareResourceDescriptionItem item, String type) {
            shareUid = uid;
            resource = item;
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... v) {
            try {
                StringBuilder builder = new StringBuilder();
                if (resource != null) {
                    builder.append(resource.getResourceId());
                } else {
                    if (mGroupsGetAndDownload != null) {
                        for (String guid : mGroupsGetAndDownload.values()) {
                            builder.append(guid).append(",");
                        }
                    }
                    if (mContactsGetAndDownload != null) {
                        for (String guid : mContactsGetAndDownload) {
                            builder.append(guid).append(",");
                        }
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                }

                // The share token opens the share's contacts and groups listed in the builder.
                return mShareManager.getToken(shareUid, false);
            } catch (PDStorageManagerException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String shareToken) {
            if (shareToken != null && getActivity() != null) {
                onTokenReceived(shareToken);
            }
        }

        /**
         * The default requests one contact or group with the token; downloadSharedItems replaces
         * this with the batch download.
         */
        void onTokenReceived(String shareToken) {
            requestSharedContactOrGroup(type, shareUid, resource, shareToken);
        }
    }

    /**
     * Classifies in the background the sample of each summary group of a share, only one resource
     * per group and only contacts and contact groups, then starts the download on the UI thread.
     */
    private class GetShareResourcesTask extends AsyncTask<Void, Void, Void> {
        private final String shareUid;
        private final List<ResourceSummaryGroup> groups;
        private boolean hasContacts;
        private boolean hasGroups;

        GetShareResourcesTask(String shareUid, List<ResourceSummaryGroup> groups) {
            this.shareUid = shareUid;
            this.groups = groups;
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Nothing is classified without groups or once the fragment is detached.
            if (groups == null || getActivity() == null) {
                return null;
            }
            for (ResourceSummaryGroup group : groups) {
                ShareResourceDescriptionItem sample = group.getSample();
                if (sample == null) {
                    continue;
                }
                if (CsDtoBuilder.isContact(sample)) {
                    classifyContact(sample);
                    hasContacts = true;
                } else if (CsDtoBuilder.isContactGroup(sample)) {
                    classifyGroup(sample);
                    hasGroups = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // No download starts when no contact or group sample was found.
            if ((hasContacts || hasGroups) && getActivity() != null) {
                downloadSharedItems(hasContacts, hasGroups, shareUid);
            }
        }
    }

    /**
     * A static class that keeps an explicit reference to the fragment and only its refresh flag;
     * the share state manager, item, paging adapter and viewed flag passed in are not kept.
     */
    static class ViewShareResultHandler implements ShareResultHandler {
        private final CursorDataViewFragment<?> fragment;
        private final boolean refreshList;

        ViewShareResultHandler(ShareStateManager shareStateManager, ShareDescriptionItem item,
                PagingAdapter<ShareDescriptionItem> pagingAdapter, CursorDataViewFragment<?> fragment,
                boolean viewed, boolean refreshList) {
            this.fragment = fragment;
            this.refreshList = refreshList;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(ShareRequestResult response) {
            // the unviewed list has to be reloaded once a share was viewed
            final Activity activity = fragment.getActivity();
            // The refresh is posted to the UI thread only when the fragment is still attached.
            if (refreshList && activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fragment.refresh();
                    }
                });
            }
        }

        @Override
        public void onFail(PDStorageManagerException error) {
        }
    }
}
