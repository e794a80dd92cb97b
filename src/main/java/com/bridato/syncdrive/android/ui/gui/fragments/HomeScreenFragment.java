/*
 * Runs the home screen: a staggered grid filled with ordered intervals from an injected Engine, a
 * backup-status strip, and a "last synced" label. onCreate builds the query helper and file views
 * and registers preference, media, and looper listeners. onCreateView wires the views, configures
 * and starts the engine, and keeps the root invisible until onDataLoaded reveals it. Sync-time
 * sources (call-log and message preferences, the NAB manager, the initial-sync preference, vault
 * creation dates) all feed one lastSyncDate that only moves forward. Shared-preference changes
 * drive the status icon and progress text. Work posted through runOnUi is dropped while the
 * fragment is detached.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.LocalDescriptionTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.LocalDocumentsTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MMCountTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PendingCheckingTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreNotificationTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;
import com.bridato.syncdrive.android.model.homescreen.engine.Engine;
import com.bridato.syncdrive.android.model.homescreen.engine.EngineListener;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.homescreen.utils.Queries;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.mm.CallogsSmsManager;
import com.bridato.syncdrive.android.model.util.sync.mm.MMCountHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoAction;
import com.bridato.syncdrive.android.ui.gui.views.Files;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactory;
import com.bridato.syncdrive.android.ui.homescreen.HomeAdapter;
import com.bridato.syncdrive.android.ui.homescreen.HomeAdapterNavigator;
import com.bridato.syncdrive.android.ui.homescreen.SpacesItemDecoration;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.minonia.android.ui.adapters.SlidesAdapterView;
import com.minonia.android.ui.widgets.SnapshotView;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Besides the swipe-refresh and engine callbacks, it answers many listener methods from its base
 * types; several of them are empty and exist only to satisfy those interfaces.
 */
public class HomeScreenFragment extends AbstractHomeScreen implements SwipeRefreshLayout.OnRefreshListener, EngineListener {

    /**
     * Sentinel for "never synced". lastSyncDate starts here, and updateLastSyncLabel compares
     * against it with equals.
     */
    private static final Date EPOCH_DATE = new Date(0);
    /**
     * Index of the count read from each array that getMediaCounts returns.
     */
    private final static int URI_POS = 0;
    /**
     * Created in onCreateView. onIntervalsLoaded asks it to recompute span assignments after the
     * adapter data changes.
     */
    StaggeredGridLayoutManager gridLayoutManager;
    /**
     * Built in onCreate. It supplies both local paths for checkLocalMedia and QueryDto objects for
     * getQueryDto.
     */
    Queries queries;
    /**
     * Created in onCreate with this fragment as its owner; showDescriptionItem uses it to display
     * an item with a visitor.
     */
    protected Files files;
    @Inject
    CallogsSmsManager mCallogsSmsManager;
    @Inject
    Converter mConverter;
    @Inject
    FilesFactory mFilesFactory;
    @Inject
    GroupDescriptionItemManager mGDIManager;
    @Inject
    LocalDescriptionChecker mLocalDescriptionChecker;
    @Inject
    LocalCacheValidatorFactory mLocalCacheValidatorFactory;
    @Inject
    LocalDocumentsTaskFactory mLocalDocumentsTaskFactory;
    @Inject
    Provider<LocalMediaScanner> mLocalMediaScannerProvider;
    @Inject
    MessageManager mMessageManager;
    @Inject
    NabManager mNabManager;
    @Inject
    MessageLooperThread mMessageLooperThread;
    @Inject
    SyncUtils mSyncUtils;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    PreferencesEndPoint mPep;
    @Inject
    MMCountHandler mMMCountHandler;
    @Inject
    PlaylistDefinitionManager mPlaylistDefinitionManager;
    @Inject
    RemoteDescriptionFactory mRemoteDescriptionFactory;
    @Inject
    OfflineModeManager mOfflineModeManager;
    @Inject
    QueryMapper mQueryMapper;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;
    @Inject
    VaultSyncManager mVaultSyncManager;
    @Inject
    ShareStateManager mShareStateManager;
    @Inject
    RestoreNotificationTaskFactory mRestoreNotificationTaskFactory;
    @Inject
    Engine engine;
    @Inject
    ShareIconsHelper shareIconsHelper;
    @Inject
    VaultContract vaultContract;
    TextView statusText;
    View statusContainer;
    SwipeRefreshLayout swipeRefresh;
    HomeAdapter homeAdapter;
    /**
     * Last code returned by updateBackupStatusIcon (0 to 3). It is passed back into updateProgress
     * from several paths.
     */
    int backupStatus;
    /**
     * Set by setLoading, so onDataLoaded and onRefreshRequested can redraw the progress with the
     * engine's current loading state.
     */
    boolean showProgress = false;
    /**
     * Wall-clock millis of the last accepted refresh. It drives the 1500 ms throttle and is
     * compared with the upload timestamp preference.
     */
    long lastRefreshTime = 0L;
    private View hiddenView;

    /**
     * True once onDataLoaded has run, or from the start when arguments say no auth wait and the
     * device is not offline. Most refresh paths are gated on it.
     */
    private boolean dataLoaded = false;
    private View rootView;
    private View contentView;
    private View placeholderView;

    private RecyclerView recyclerView;
    /**
     * Non-null only between onCreateView and the first onDataLoaded. onDataLoaded uses it as a
     * one-shot guard and then clears it.
     */
    private LayoutInflater layoutInflater;
    private ImageView backupIcon;
    private TextView lastSyncText;

    private ProgressBar progressBar;
    /**
     * Six slots indexed by item position. showDescriptionItem checks the bounds before reading a
     * slot.
     */
    private DescriptionFilesVisitor[] visitors;
    private NewSharesFragment sharesFragment;
    private NabSyncInformations syncInformation;
    /**
     * Read lazily from the initial_sync_key preference and cached once it is non-zero. It serves
     * as the floor for lastSyncDate.
     */
    private Date initialSyncDate = null;
    /**
     * Handles count updates from the engine. While a vault is being created, it can only push
     * lastSyncDate forward to the item's creation date. Otherwise, a DOCUMENT count starts a local
     * documents task.
     */
    @Override
    public final void onCountUpdated(Object description,
                                     final String category,
                                     int count) {
        // The description object is cast without a check, so a caller must pass a DescriptionItem.
        final DescriptionItem item = (DescriptionItem) description;
        // The vault flag is read on the calling thread, before the UI work is posted, so the
        // Runnable sees the value from the time of the callback.
        final boolean isVaultBeingCreated = Utils.isVaultBeingCreated(mPreferencesEndPoint.getSharedPreferences());
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    // Only a later creation date replaces lastSyncDate, which keeps it monotonic.
                    // An older item leaves the label untouched.
                    if (isVaultBeingCreated) {
                        // Vault creation
                        if (lastSyncDate.before(item.getCreationDate())) {
                            lastSyncDate = item.getCreationDate();
                            updateLastSyncLabel();
                        }
                    } else {
                        if ("DOCUMENT".equals(category)) {
                            mLocalDocumentsTaskFactory.create(new AbstractListGuiCallback<Object>(mLog) {
                                @Override
                                public final void onDataReceived(Object docsCount) {
                                    getActivity();
                                }
                            }).execute();
                        }
                    }
                }
            }
        });
    }
    /**
     * Swipe-to-refresh must only trigger when the grid is scrolled to the top. Otherwise the pull
     * gesture would steal upward scrolls from the list.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // recyclerView is assigned in onCreateView only when that method received a non-null
        // container.
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top of the first laid-out child stays >= 0 only while the list sits at its
                // top. For example, a top of -40 after scrolling disables the swipe, and 0
                // re-enables it. An empty list counts as the top.
                int topRowVerticalPosition =
                       (recyclerView == null || recyclerView.getChildCount() == 0) ?
                            0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }
    /**
     * Runs before onCreateView. It sets up the state the views rely on and registers the listeners
     * that onDestroy later removes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queries = new Queries(mSyncConfigurationPrefHelper, mLog);
        // Six empty visitor slots. showDescriptionItem rejects positions outside 0..5.
        visitors = new DescriptionFilesVisitor[6];
        files = mFilesFactory.create(this);
        mPreferencesEndPoint.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        mLocalMediaScannerProvider.get().addListener(this);
        final Bundle args = getArguments();
        Activity activity;
        if (args != null) {
            // With no arguments, dataLoaded keeps its false default. With arguments, it becomes
            // true only when not waiting for auth and not offline, e.g. waiting_for_auth=false and
            // online gives true.
            dataLoaded = !args.getBoolean("waiting_for_auth") && !mOfflineModeManager.isOffline();
        }
        activity = getActivity();
        if (activity != null) {
            hiddenView = new View(activity.getApplicationContext());
        }
        // hiddenView is assigned only when an activity is attached, so this call depends on
        // onCreate running while attached.
        hiddenView.setVisibility(View.INVISIBLE);
        mMessageLooperThread.addListener(this);
        // When restore notifications are enabled, onWifiConnected is called exactly once on every
        // path. It runs after the one-time restore check task finishes (success or error), or
        // right away if the check was already attempted. When the feature is disabled, it is not
        // called here.
        if(mApiConfigManager.isRestoreNotificationEnabled()) {
            if (!mPreferencesEndPoint.getBoolean("restore_notif_chk_attempted"))  {
                mRestoreNotificationTaskFactory.create(new AbstractGuiCallback() {
                    @Override
                    public final void onSuccess(Object result) {
                        mSyncUtils.onWifiConnected();
                    }
                    @Override
                    public final boolean onError(Exception ex) {
                        mSyncUtils.onWifiConnected();
                        // Returning true from onError is this callback's answer to the error; the
                        // wifi hook has already run either way.
                        return true;
                    }
                }).execute();
            } else {
                mSyncUtils.onWifiConnected();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Before the first data load the labels are not refreshed and share updates are not
        // started. onDataLoaded does the initial refresh instead.
        if (dataLoaded) {
    	    updateLastSyncTime();
            updateLastSyncLabel();
            mShareStateManager.startShareInfoUpdate();
        }
    }
    /**
     * Returns null and builds nothing when container is null. Every view field, the adapter, and
     * the engine start below depend on a non-null container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (container != null) {
            // Inflated with a null root, so the container's layout params are not applied to the
            // root view.
            view = inflater.inflate(R.layout.home_screen_fragment, null);
            // The shares child fragment is attached only when the API config enables it, the
            // resource flag allows it, and the layout has a slot for it. Otherwise sharesFragment
            // stays null, and the null checks elsewhere skip it.
            if (mApiConfigManager.isNewSharesEnabled() && getResources().getBoolean(R.bool.show_new_shares)) {
                if (view.findViewById(R.id.new_shares_container) != null) {
                    sharesFragment = new NewSharesFragment();
                    getChildFragmentManager().beginTransaction().replace(R.id.new_shares_container, sharesFragment).commit();
                }
            }
            placeholderView = view.findViewById(R.id.home_placeholder);
            contentView = view.findViewById(R.id.home_content);
            recyclerView = (RecyclerView) view.findViewById(R.id.home_recycler_view);
            backupIcon = (ImageView) view.findViewById(R.id.backup_status_icon);
            lastSyncText = (TextView) view.findViewById(R.id.last_sync_text);
            statusContainer = view.findViewById(R.id.backup_status_container);
            statusText = (TextView) view.findViewById(R.id.backup_status_text);
            progressBar = (ProgressBar) view.findViewById(R.id.backup_progress_bar);
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setColorSchemeResources(
                    android.R.color.holo_blue_dark,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_green_light);
            swipeRefresh.setOnRefreshListener(this);
            // Code 2 (every configured backup done) hides the status strip. Any other code shows
            // it, and updateProgress then fills in its text.
            backupStatus = updateBackupStatusIcon(mPreferencesEndPoint.getSharedPreferences());
            if (backupStatus == 2) {
                statusContainer.setVisibility(View.GONE);
            } else {
                statusContainer.setVisibility(View.VISIBLE);
            }
            // The placeholder shows until onIntervalsLoaded reports non-empty intervals.
            setEmptyState(true);
            mSyncConfigurationPrefHelper.addListener(this);
            // Tablets get three columns and phones two.
            int spanCount = showTabletUI() ? 3 : 2;
            gridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            // GAP_HANDLING_NONE stops the staggered manager from moving items between spans to
            // fill gaps. This is why onIntervalsLoaded must invalidate the span assignments
            // itself.
            gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(gridLayoutManager);
            // On tablets a second, smaller spacing decoration is added, so both spacings apply.
            recyclerView.addItemDecoration(new SpacesItemDecoration(20));
            if (showTabletUI()) {
                recyclerView.addItemDecoration(new SpacesItemDecoration(5));
            }
            layoutInflater = inflater;
            rootView = view;
            // The content stays hidden until onDataLoaded makes rootView visible.
            if (!dataLoaded) {
                rootView.setVisibility(View.INVISIBLE);
            }
            HomeAdapterNavigator homeAdapterNavigator = new HomeAdapterNavigator(mLog, mGDIManager, getActivity());
            homeAdapter = new HomeAdapter(getActivity(), shareIconsHelper, 0, 0, homeAdapterNavigator);
            recyclerView.setAdapter(homeAdapter );

            // Both configs must be set on the data set before loadDataSetConfig reads the raw
            // home_screen_config resource.
            engine.getDataSet().setPrimaryConfig(mApiConfigManager.getHomeScreenPrimaryConfig());
            engine.getDataSet().setSecondaryConfig(mApiConfigManager.getHomeScreenSecondaryConfig());
            engine.loadDataSetConfig(getResources().openRawResource(R.raw.home_screen_config));
            // If the engine already has a matrix, its intervals are shown at once rather than
            // waiting for a listener callback.
            if (engine.getMatrix() != null) {
                OrderedIntervals intervals = engine.getMatrix().toOrderedIntervals();
                engine.getMatrix();
                onIntervalsLoaded(intervals);
            }
            // The listener is added before start, so the engine's first callbacks reach this
            // fragment. onDestroyView removes it.
            engine.addListener(this);
            engine.start();
        }
        return view;
    }
    /**
     * Runs its body once. Clearing layoutInflater blocks repeats, and clearing rootView means
     * onActivityCreated will no longer hide the root.
     */
    @Override
    public final void onDataLoaded() {
        if (getActivity() != null && layoutInflater != null) {
            rootView.setVisibility(View.VISIBLE);
            // Does not force the NAB time read here, because registerNabListener starts an async
            // fetch whose success updates the time.
            updateSyncTimes(false);
            registerNabListener();
            updateProgress(backupStatus, showProgress);

            layoutInflater = null;
            rootView = null;
            dataLoaded = true;
        }
    }
    @Override
    public final boolean isDataLoaded() {
        return dataLoaded;
    }
    /**
     * Checks whether local content of contentType exists (ONLY_CONTAINS). When the result is a
     * Boolean and the sync setting for key is enabled, it starts an MMCountTask.
     */
    private void checkLocalContent(String contentType, final String key) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final LocalDescriptionTask task = new LocalDescriptionTask(
                mLog,
                mLocalDescriptionChecker,
                contentType,
                LocalDescriptionTask.LocalCheckingType.ONLY_CONTAINS, new AbstractListGuiCallback<Object>(
                mLog) {
            @Override
            public final void onDataReceived(Object countObject) {
                final Activity activity = getActivity();
                if (activity != null && countObject instanceof Boolean) {
                    boolean do_request = (Boolean) countObject;
                    // The MMCountTask starts whenever key is enabled, whichever way the local
                    // check came out.
                    if (mSyncConfigurationPrefHelper.isSyncEnabled(key)) {
                        final MMCountTask task = new MMCountTask(
                            mLog,
                            mMessageManager,
                            mMMCountHandler,
                            new AbstractListGuiCallback<MMCountTask.MMCountData>(mLog) {
                                @Override
                                public final void onDataReceived(MMCountTask.MMCountData result) {
                                    getActivity();
                                }
                            });
                        task.execute();
                    }
                }
            }
        });
        task.execute();
    }
    /**
     * Runs the ONLY_CONTAINS check on the category's local path. titleString selects the
     * follow-up: gallery counts, audio counts, or a documents task. Nothing happens unless
     * isEnabled is true and the check returns true.
     */
    private void checkLocalMedia(final String category,
                                 final boolean isEnabled,
                                 final int titleString) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Category to path goes through Queries, which was built from the sync config helper in
        // onCreate.
        String path = queries.getLocalPath(category);
        final LocalDescriptionTask task =
                new LocalDescriptionTask(mLog,
                                         mLocalDescriptionChecker,
                                         path,
                                         LocalDescriptionTask.LocalCheckingType.ONLY_CONTAINS,
                                         new AbstractListGuiCallback<Object>(mLog) {
                    @Override
                    public final void onDataReceived(Object result) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (result instanceof Boolean) {
                            boolean do_request = ((Boolean)result).booleanValue();
                            if (isEnabled && do_request) {
                                final SharedPreferences statusPref = mPreferencesEndPoint.getSharedPreferences();
                                int backupStatus = statusPref.getInt("backup_status", 0);
                                // titleString is compared with string resource ids, so callers
                                // must pass exactly one of the three title ids that
                                // onCategorySelected uses.
                                if (titleString == R.string.gallery_title) {
                                    int[] pictureCounts = mLocalMediaScannerProvider.get().getMediaCounts(
                                            LatestMediaLoader.MediaType.PICTURE);
                                    int[] videoCounts = mLocalMediaScannerProvider.get().getMediaCounts(
                                            LatestMediaLoader.MediaType.VIDEO);
                                    // Each count is multiplied by 1 or 0 depending on its sync
                                    // toggle. For example, 120 pictures with photos on and 30
                                    // videos with videos off give 120 + 0 = 120.
                                    int pictureCount = pictureCounts[URI_POS] * (
                                            mSyncConfigurationPrefHelper.isSyncEnabled(
                                                    "photos.sync") ? 1
                                                                   : 0);
                                    int videoCount = videoCounts[URI_POS] * (
                                            mSyncConfigurationPrefHelper.isSyncEnabled(
                                                    "videos.sync") ? 1
                                                                   : 0);
                                    int localMediaCount = pictureCount + videoCount;

                                } else if (titleString == R.string.music_title) {
                                    mLocalMediaScannerProvider.get().getMediaCounts(
                                            LatestMediaLoader.MediaType.AUDIO);
                                } else if (titleString == R.string.documents_title) {
                                    mLocalDocumentsTaskFactory
                                            .create(new AbstractListGuiCallback<Object>(mLog) {
                                                @Override
                                                public final void onDataReceived(Object result) {
                                                }
                                            }).execute();
                                }
                            }
                        }
                    }
                });
        task.execute();
    }
    /**
     * Pulls the last successful sync time from the NAB manager and advances lastSyncDate if that
     * time is later. The label is redrawn only when a positive time was found, so 0 or a missing
     * sync info leaves it as it is.
     */
    @SuppressLint("StringFormatMatches")
    public final void updateLastSyncTime() {
        boolean updateRequired = false;
        syncInformation = mNabManager.getNabSyncManager().getSyncInformations();
        if (syncInformation != null){
            long syncTime = syncInformation.getLastSyncSuccessTime();
            if (syncTime > 0) {
                updateRequired = true;
                if(syncTime > 0) {
                    Date newSyncDate = new Date(syncTime);
                    // Keeps lastSyncDate monotonic. For example, a stored date of 5000 ms and a
                    // NAB time of 3000 ms leaves 5000 ms in place.
                    if (lastSyncDate.before(newSyncDate)) {
                        lastSyncDate = newSyncDate;
                    }
                }
            }
            if(updateRequired){
                updateLastSyncLabel();
            }
        }
    }
    /**
     * A failure arrives in onNabCallFail, and the label keeps its current value. A successful
     * result arrives in onNabCallSuccess.
     */
    private void registerNabListener() {
        mNabManager.getNabSyncManager().fetchSyncInformations(this, true);
    }
    /**
     * The map value is stored, but updateLastSyncTime then reads the sync info from the manager
     * again and overwrites syncInformation.
     */
    @Override
    public void onNabCallSuccess(NabActions nabAction, Map<String, Object> result) {
        syncInformation = (NabSyncInformations) result.get("nab_sync_informations");
        if (syncInformation != null){
            updateLastSyncTime();
            updateLastSyncLabel();
        }
    }
    @Override
    public void onNabCallFail(NabException exception) {
    }
    @Override
    public final void onDataRefreshed() { }
    @Override
    public final String getTitleOverride() {
        return null;
    }
    @Override
    public final String getSubtitleOverride() {
        return null;
    }
    /**
     * A non-forced refresh, so it is subject to the 1500 ms throttle and the dataLoaded gate.
     */
    public final void refresh() {
        onRefreshRequested(false);
    }
    /**
     * Does nothing while detached or before data is loaded.
     */
    @Override
    public final void onRefreshRequested(boolean force) {
        if (getActivity() == null) {
            return;
        }
        // Passes when forced, or when at least 1500 ms have gone by since the last accepted
        // refresh. For example, last=10000 and now=11000 gives 1000 and is skipped, while
        // now=11600 passes. Math.abs also lets a backwards clock jump through once its size
        // reaches 1500.
        if (dataLoaded && (force || Math.abs(System.currentTimeMillis() - lastRefreshTime) >=
                                    1500L)) {
            lastRefreshTime = System.currentTimeMillis();
            if (sharesFragment != null) {
                // Passes -1 to the shares fragment's updateCount on every accepted refresh.
                sharesFragment.updateCount(-1);
            }
            updateProgress(backupStatus, showProgress);
            // A forced sync-time update, so the NAB last-success time is read again too.
            updateSyncTimes(true);
        }
    }
    @Override
    public final QueryDto getQueryDto(String category) {
        return queries.getQueryDto(category);
    }
    @Override
    public final void onLoadingFinished(boolean success) { } // no-op
    /**
     * Removes the listeners that onCreateView added. The engine itself is stopped only in
     * onDestroy, so it can outlive one view and feed the next.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        engine.removeListener(this);
        mSyncConfigurationPrefHelper.removeListener(this);
    }

    /**
     * Undoes the registrations from onCreate. The preference listener is removed only when the
     * endpoint is present.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        engine.stop();
        if (mPreferencesEndPoint != null) {
            mPreferencesEndPoint.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
        mLocalMediaScannerProvider.get().removeListener(this);
        mMessageLooperThread.removeListener(this);
    }

    @Override
    public final void onSlideClick(SlidesAdapterView<?> adapterView,
                                  View view,
                                  int pos,
                                  long id) {
        // No-op
    }

    /**
     * GALLERY counts as enabled if either photo or video sync is on. SONG and DOCUMENT each check
     * their own toggle, and any other category is ignored.
     */
    @Override
    public final void onCategorySelected(String category) {
        if ("GALLERY".equals(category)) {
            checkLocalMedia(category,
                            mSyncConfigurationPrefHelper.isSyncEnabled("photos.sync") ||
                            mSyncConfigurationPrefHelper.isSyncEnabled("videos.sync"),
                            R.string.gallery_title);
        } else if ("SONG".equals(category)) {
            checkLocalMedia(category,
                            mSyncConfigurationPrefHelper.isSyncEnabled("music.sync"),
                            R.string.music_title);
        } else if ("DOCUMENT".equals(category)) {
            checkLocalMedia(category,
                            mSyncConfigurationPrefHelper.isSyncEnabled("document.sync"),
                            R.string.documents_title);
        }
        else {
            return;
        }
    }
    @Override
    public final void onSnapshotReady(SnapshotView snapshotView, String category) {}  // no-op
    @Override
    public final void onListReset() {}  // no-op

    /**
     * Merges the call-log and message sync times from preferences into lastSyncDate (0 means never
     * synced and is skipped), starts the local content checks, and redraws the label. With
     * forceUpdate, it also pulls the NAB time first.
     */
    private void updateSyncTimes(boolean forceUpdate) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        long lastCallLogsSyncTime = mPreferencesEndPoint.getLong("call_logs_last_sync_key", 0);
        if (lastCallLogsSyncTime != 0) {
            Date date = new Date(lastCallLogsSyncTime);
            if (lastSyncDate.before(date)) {
                lastSyncDate = date;
            }
        }
        // Each check runs on every call, whether or not that type's stored time moved
        // lastSyncDate.
        checkLocalContent("CALL_LOGS", "calllogs.sync");

        long lastMessagesSyncTime = mPreferencesEndPoint.getLong("message_last_sync_key", 0);
        if (lastMessagesSyncTime != 0) {
            Date date = new Date(lastMessagesSyncTime);
            if (lastSyncDate.before(date)) {
                lastSyncDate = date;
            }
        }
        checkLocalContent("MESSAGES", "messages.sync");
        if (forceUpdate) {
            updateLastSyncTime();
        }
        updateLastSyncLabel();
    }

    /**
     * Every assignment in this class first checks that the new date is later, so the value only
     * moves forward for the life of the fragment.
     */
    Date lastSyncDate = EPOCH_DATE;

    /**
     * Skips the work when detached or before onCreateView has set lastSyncText. The date shown is
     * the later of lastSyncDate and the initial sync date.
     */
    final void updateLastSyncLabel() {
        if (getActivity() == null) {
            return;
        }
        if (lastSyncText != null) {
            // Re-reads the preference on each call until it holds a non-zero value, then caches
            // it.
            if (initialSyncDate == null) {
                long initialSync = mPep.getLong("initial_sync_key", 0);
                if (initialSync != 0) {
                    initialSyncDate = new Date(initialSync);
                }
            }
            // For example, initial_sync_key=5000 and lastSyncDate at epoch makes lastSyncDate
            // become Date(5000), which is then shown as a formatted date instead of "never
            // synced".
            if (initialSyncDate != null && lastSyncDate.before(initialSyncDate)) {
                lastSyncDate = initialSyncDate;
            }

            if (!lastSyncDate.equals(EPOCH_DATE)) {
                lastSyncText.setText(getActivity().getString(
                        R.string.last_synced_format, mConverter.formatDate(lastSyncDate)));
            } else {
                lastSyncText.setText(R.string.never_synced);
            }
        }
    }

    // Returns 0 when no backup is configured, 1 while a backup is running, 2 when backups are done, 3 otherwise
    @SuppressLint("NewApi")
    private int updateBackupStatusIcon(SharedPreferences sharedPreferences) {
        // Returns 3 without reading any preferences when the icon view does not exist yet.
        // Otherwise it reads the four statuses, where -1 means the key is absent.
        int backupStatusIcon;
        if (backupIcon == null) {
            backupStatusIcon = 3;
        } else {
            int backupStatus = sharedPreferences.getInt("backup_status", -1);
            int mmBackupStatus = sharedPreferences.getInt("mm_backup_status", -1);
            int settingsBackupStatus = sharedPreferences.getInt("settings_backup_status", -1);
            // With contacts backup disabled in the API config, its status stays -1 and is treated
            // like an unconfigured backup.
            int contactsBackupStatus = -1;
            if (mApiConfigManager.isContactsBackupEnabled()) {
                contactsBackupStatus = sharedPreferences.getInt("contacts_backup_status", -1);
              }
            // Invalidating the options menu makes the activity rebuild its menu on every status
            // evaluation, before the icon branches below.
            if (Build.VERSION.SDK_INT >= 11) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
            // The bitwise OR equals 2 when every status is 0 or 2 and at least one is 2, e.g.
            // 2|0|0|0=2. Any -1 makes the OR -1 and any 1 or 3 makes it 3, so these cases rely on
            // the explicit combinations that follow. For example, backup=2 with the other three at
            // -1 matches the third clause and counts as done.
            if ((backupStatus | mmBackupStatus | settingsBackupStatus | contactsBackupStatus) == 2 ||
                    (mmBackupStatus == 2 && backupStatus == 2 &&
                     contactsBackupStatus == 2 && settingsBackupStatus == -1) ||
                    (backupStatus == 2 && mmBackupStatus == -1 &&
                     contactsBackupStatus == -1 && settingsBackupStatus == -1) ||
                    (contactsBackupStatus == 2 && backupStatus == -1 &&
                     mmBackupStatus == -1 && settingsBackupStatus == -1) ||
                    (mmBackupStatus == 2 && backupStatus == 2 &&
                     contactsBackupStatus == -1 && settingsBackupStatus == -1) ||
                    (contactsBackupStatus == 2 && backupStatus == 2 &&
                     mmBackupStatus == -1 && settingsBackupStatus == -1) ||
                    (settingsBackupStatus == 2 && backupStatus == 2 &&
                     contactsBackupStatus == -1 && mmBackupStatus == -1) ||
                    (contactsBackupStatus == 2 && backupStatus == 2 &&
                     mmBackupStatus == -1 && settingsBackupStatus == 2) ||
                    (contactsBackupStatus == 2 && backupStatus == 2 &&
                     mmBackupStatus == -1 && settingsBackupStatus == -1) ||
                    (mmBackupStatus == 2 && backupStatus == 2 &&
                     contactsBackupStatus == -1 && settingsBackupStatus == 2) ||
                    (contactsBackupStatus == 2 && backupStatus == 2 &&
                     mmBackupStatus == -1 && settingsBackupStatus == 2)) {
                backupStatusIcon = 2;
                backupIcon.setImageResource(R.drawable.backup_status_done);
                statusText.setVisibility(View.GONE);
                 // While a vault is being created, a main backup that is done can advance
                 // lastSyncDate to the last upload timestamp.
                 if (backupStatus == 2) {
                    final boolean isVaultBeingCreated =
                            Utils.isVaultBeingCreated(mPreferencesEndPoint.getSharedPreferences());
                    Date dateChangeDate = new Date(mPep.getLong(
                            "data_change_type_upload_timestamp", 0));
                    if (isVaultBeingCreated && lastSyncDate.before(dateChangeDate)) {
                        lastSyncDate = dateChangeDate;
                        updateLastSyncLabel();
                    }
                }
            } else if (backupStatus == 1 || mmBackupStatus == 1 ||
                       settingsBackupStatus == 1 || contactsBackupStatus == 1) {
                // Reached only when the done test failed. For example, backup=2 with mm=1 gives
                // OR=3, fails every done clause, and lands here as in progress.
                backupStatusIcon = 1;
                backupIcon.setImageResource(R.drawable.backup_status_in_progress);
                statusText.setVisibility(View.VISIBLE);
            } else if (backupStatus == -1 && mmBackupStatus == -1 &&
                    contactsBackupStatus == -1 && settingsBackupStatus == -1) {
                // Every status absent means nothing is configured, which gives code 0 with the
                // idle icon. statusText keeps whatever visibility it had.
                backupStatusIcon = 0;
                backupIcon.setImageResource(R.drawable.backup_status_idle);
            } else {
                // Any other mix falls through to code 3 with the idle icon, e.g. backup=2 and mm=3
                // (OR=3, no 1, not all -1).
                backupStatusIcon = 3;
                backupIcon.setImageResource(R.drawable.backup_status_idle);
                statusText.setVisibility(View.GONE);
            }
        }
        return backupStatusIcon;
    }
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        // Posted to the UI thread because the listener may be called off it, and dropped if
        // detached.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A change to any of the four status keys recomputes the icon and redraws progress
                // without the loading spinner.
                if ("backup_status".equals(key) || "settings_backup_status".equals(key) ||
                        "mm_backup_status".equals(key) || "contacts_backup_status".equals(key)) {
                    backupStatus = updateBackupStatusIcon(sharedPreferences);
                    updateProgress(backupStatus, false);
                    // MM and settings changes re-merge the stored sync times. A contacts change
                    // pulls the NAB time instead. The main backup key only redraws the status.
                    if ("mm_backup_status".equals(key) || "settings_backup_status".equals(key)) {
                        updateSyncTimes(false);
                    } else if ("contacts_backup_status".equals(key)) {
                        updateLastSyncTime();
                    }
                }

                else if ("data_change_type_upload_timestamp".equals(key)) {
                    // Only refresh if the upload happened after the last refresh
                    if (lastRefreshTime < sharedPreferences.getLong("data_change_type_upload_timestamp", 0)) {
                        // Triggered only by uploads newer than the last accepted refresh.
                        // refresh() still applies the dataLoaded gate and the 1500 ms throttle.
                        refresh();
                    }
                } else if ("initial_sync_key".equals(key)) {
                    updateSyncTimes(false);
                }
            }
        });
    }
    /**
     * Drops r silently when no activity is attached. Callers therefore cannot rely on the Runnable
     * ever running.
     */
    protected final void runOnUi(Runnable r) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }
    /**
     * Needs all three status views, so it does nothing before onCreateView. Status 1 shows
     * in-progress text, with the bar only when show is true. Status 2 asks PendingCheckingTask
     * whether pending work remains. Every other code shows the pending text at once.
     */
    private void updateProgress(int backupStatus, boolean show) {
        if (progressBar == null || statusText == null || statusContainer == null) {
            return;
        }
        if (backupStatus == 1) {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.backup_status_loading);
                statusContainer.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                statusText.setText(R.string.backup_status_in_progress);
                statusContainer.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            // The pending text's visibility is decided asynchronously. The callback checks for an
            // activity before posting and again inside the Runnable, because the fragment can
            // detach in between.
            if (backupStatus == 2) {
                PendingCheckingTask checkingTask = new PendingCheckingTask(mLog,
                                                                           mSyncConfigurationPrefHelper,
                                                                           mLocalMediaScannerProvider,
                                                                           mLocalDescriptionChecker,
                                                                           new AbstractListGuiCallback<Boolean>(
                                                                                   mLog) {
                    @Override
                    public final void onDataReceived(final Boolean visible) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                if (visible) {
                                    statusContainer.setVisibility(View.VISIBLE);
                                    statusText.setVisibility(View.VISIBLE);
                                    statusText.setText(R.string.backup_status_pending);
                                } else {
                                    statusContainer.setVisibility(View.GONE);
                                    statusText.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
                checkingTask.execute();
            } else {
                // Codes 0 and 3 both land here, so the strip shows the pending text.
                statusText.setText(R.string.backup_status_pending);
                statusContainer.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Only displays items for file_list_container and positions 0..5. For example, a position of
     * -1 from an action with no Integer data is ignored.
     */
    private void showDescriptionItem(int containerId, DescriptionItem item, int position) {
        if (position < 0 || position >= visitors.length) {
            return;
        }
        if (containerId == R.id.file_list_container) {
            DescriptionFilesVisitor visitor = visitors[position];
            files.showItem(item, visitor);
        } else {
            return;
        }
    }
    /**
     * Handles only action id 7, returning false for all others and when detached. For id 7 it
     * returns true even when the action is not an UpdateAction.
     */
    @Override
    public final boolean onFileActionHandled(FileAction action, Object fileActionData) {
        if (action.getActionId() == 7) {
            if (getActivity() == null) {
                return false;
            }
            if (action instanceof UpdateItemInfoAction.UpdateAction) {
                UpdateItemInfoAction.UpdateAction updateAction =
                        (UpdateItemInfoAction.UpdateAction) action;
                DescriptionItem item = updateAction.getItem();
                int containerId = updateAction.getContainerId();
                // -1 stays as the position unless the action's data is an Integer, and
                // showDescriptionItem then ignores it.
                int position = -1;
                Object data = updateAction.getData();
                if (data instanceof Integer) {
                    position = (Integer) data;
                }

                if (item != null) {
                    if (item.getLinkFound()) {
                        showDescriptionItem(containerId, item, position);
                    } else {
                        // Items without a found link are validated first. The position rides along
                        // as the validator's extra, and the field holds the validator until
                        // onItemAction or onItemOpened clears it.
                        cacheValidator = mLocalCacheValidatorFactory.create(this, containerId);
                        cacheValidator.setExtra(Integer.valueOf(position));
                        cacheValidator.validate(item);
                    }
                }
            }
            return true;
        }
        return false;
    }
    @Override
    public final void onFileActionProgress(FileAction action, long progress, long maxProgress) { }
    @Override
    public final boolean canRetryFileAction(FileAction action) {
        return false;
    }
    @Override
    public final boolean canHandleFileAction(FileAction action) {
        return false;
    }
    @Override
    public final boolean shouldAllowLoadMore() {
        return true;
    }
    /**
     * An Integer extra is used as the grid position, and any other extra shows nothing. The held
     * cache validator is released either way.
     */
    @Override
    public final void onItemAction(int containerId, DescriptionItem descriptionItem, Object extra) {
        if (getActivity() == null) {
            return;
        }
        if (extra instanceof Integer) {
            int position = (Integer) extra;
            showDescriptionItem(containerId, descriptionItem, position);
        }
        cacheValidator = null;
    }
    
    private LocalCacheValidator cacheValidator;
    
    /**
     * Items at or above the configured KB threshold go to the large-item opener. The size is
     * divided by 1024 with integer truncation. For example, 5,242,880 / 1024 = 5120 against a
     * threshold of 5000 opens as large, and 1023 rounds down to 0.
     */
    @Override
    public final void onItemOpened(DescriptionItem descriptionItem, Object tag) {
        if (getActivity() != null) {
            long size =  descriptionItem.getSize();
            if ((size/1024) >= mApiConfigManager.getLargeFileThresholdKb()) {
                mBaseActivityUtils.openLargeItem(descriptionItem );
            }
            else {
                mBaseActivityUtils.openItem(descriptionItem);
            }
        }
        cacheValidator = null;
    }
    @Override
    public final void onMediaCount(LatestMediaLoader.MediaType mediaType, int count, int oldCount) { }
    @Override
    public final void onMediaModified(LatestMediaLoader.MediaType mediaType,
                                      DescriptionItem item,
                                      LocalMediaScanner.MediaModifiedState type) { }
    @Override
    public final void onMediaLoaded(LatestMediaLoader.MediaType mediaType, List<DescriptionItem> items) { }
    @Override
    public final boolean onPathsChecked(List<String> paths) {
        return false;
    }
    @Override
    public final void startLoading() {
        setLoading(true);
    }
    /**
     * The flag is stored on the UI thread together with the redraw, so later calls to
     * updateProgress(backupStatus, showProgress) reuse the same loading state.
     */
    private void setLoading(final boolean loading) {
        if (getActivity() != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    showProgress = loading;
                    updateProgress(backupStatus, loading);
                }
            });
        }
    }
    @Override
    public final void stopLoading() {
        setLoading(false);
    }
    @Override
    public final void onPageSelected(int position) { }
    /**
     * Filter intents are forwarded only when the shares fragment was attached in onCreateView, and
     * dropped otherwise.
     */
    @Override
    public final void handleFilterIntent(Intent filterIntent) {
        if(sharesFragment != null) {
            sharesFragment.handleFilterIntent(filterIntent);
        }
    }
    @Override
    public final void onSearchQueryChanged(String query) { } // no-op
    @Override
    public Bundle getExtras() {
        return getArguments();
    }
    /**
     * When data counts as loaded from the arguments, this does the sync-time merge and NAB fetch
     * that onDataLoaded would otherwise do. If not loaded, the root stays hidden until
     * onDataLoaded clears rootView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (dataLoaded) {
            updateSyncTimes(false);
            registerNabListener();
            return;
        }
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The pull-to-refresh spinner stays on until the engine calls onRefreshFinished.
     */
    @Override
    public void onRefresh() {
        engine.refresh();
    }
    @Override
    public final void onRefreshFinished() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }
    /**
     * Called directly from onCreateView when a matrix already exists, and by the engine
     * afterwards. The adapter update and span reset run on the UI thread, and so does nothing
     * while detached.
     */
    @Override
    public final void onIntervalsLoaded(final OrderedIntervals intervals) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setEmptyState(intervals.isEmpty());
                homeAdapter.setIntervals(intervals);
                // Needed because gap handling is off. Without it, the staggered grid would keep
                // stale span positions for the new interval layout.
                gridLayoutManager.invalidateSpanAssignments();
            }
        });
    }
    @Override
    public final void onRefreshClicked() {
        engine.refresh();
    }
    /**
     * Content and placeholder are always set to opposite visibilities. Each view is skipped if the
     * layout lacks it or the view has not been created yet.
     */
    final void setEmptyState(boolean empty) {
        if (contentView != null) {
            contentView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
