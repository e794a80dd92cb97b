/*
 * Drives the home screen. onCreate builds the layout, picks one of two home-screen fragments, and
 * shows a progress dialog while auth or provisioning is pending. It also starts the first-run
 * sync, the storage meter task and NAB service calls. NAB calls report back through
 * onNabCallSuccess and onNabCallFail, and pendingNabAction records the last call started so
 * onActivityResult can tell whether a result belongs to the GET_GOOGLE_ENDPOINT flow. The
 * homeScreen fragment is shared state refreshed from onResume, onNewIntent, setUpViews,
 * refreshViews and share updates. The local broadcast receiver is registered in onResume and
 * removed in onPause, and "applicationCrashed" is set true in onCreate and false in onDestroy.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gcm.GcmNotification;
import com.bridato.syncdrive.android.ui.gcm.GcmNotificationCreator;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractHomeScreen;
import com.bridato.syncdrive.android.ui.gui.fragments.HomeScreenFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.SlidesHomeScreenFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.WaitingForWifiFragment;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.minonia.android.ui.widgets.QuickStartView;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Acts as its own NabResultHandler, PagingActivity and sync-dialog host, passing itself to the
 * request handler and helpers. Several interface methods here return fixed values (null, false or
 * true) or have empty bodies.
 */
public final class MainMenuActivity extends MainActivity implements com.bridato.syncdrive.android.model.Constants, NabResultHandler, PagingActivity, SyncAllNowMenuHelper.ShowDialog
{
    public static boolean sCrashRecoveryPending;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    BaInstalledHelper mBaInstalledHelper;
    @Inject
    LogOutTaskFactory mLogOutTaskFactory;
    @Inject
    NabManager mNabManager;
    @Inject
    NabUiUtils mNabUiUtils;
    @Inject
    NabUtil mNabUtil;
    @Inject
    PreferenceManager mPreferenceManager;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    StorageMeterTaskFactory mStorageMeterTaskFactory;
    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject
    SyncUtils mSyncUtils;
    /**
     * Starts false and is reset to false by clearNabCallPending.
     */
    protected boolean nabCallPending;
    /**
     * Last NAB action this activity started. It is set before each makeServiceCall so callbacks
     * and onActivityResult can compare against it. Later calls overwrite it: once
     * GET_CLOUD_CONTACTS or GET_BUDDIES starts, results no longer reach the GET_GOOGLE_ENDPOINT
     * branches.
     */
    NabActions pendingNabAction;
    /**
     * Holds the onCreate bundle only for the rest of that method. Non-null means the activity is
     * being recreated, so the home fragment is looked up instead of created.
     */
    private Bundle savedState;
    private final int requestCodeBase;
    /**
     * May stay null if the layout lacks home_screen_container or a restored fragment is neither
     * known type; refreshHomeScreen guards against that.
     */
    private AbstractHomeScreen homeScreen;
    private boolean useHomeScreenFragment;
    private BroadcastReceiver broadcastReceiver; 
    
    public MainMenuActivity()
    {
        super();
        this.nabCallPending = false;
        this.pendingNabAction = null;
        this.requestCodeBase = 10;
        // Handles the send-finish local broadcast. It first disables the smart album feature if
        // the config says it is disabled, then starts a sync only when the status extra is true.
        this.broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                if ("com.vcast.mediamanager.SendFinishAction".equals(intent.getAction())) {
                    if (MainMenuActivity.this.mApiConfigManager.isSmartAlbumDisabled()) {
                        MainMenuActivity.this.mSyncUtils.disableSmartAlbumFeature();
                    }
                    // A missing extra reads as false, so a broadcast without it never triggers a
                    // sync.
                    if (intent.getBooleanExtra("cmd_data_operation_status", false)) {
                        // The backup is marked running before the sync starts, so the menu helper
                        // already shows the running state while checkUpdatesThenSync works.
                        MainMenuActivity.this.mSyncAllNowMenuHelper.markBackupRunning();
                        MainMenuActivity.this.mSyncUtils.checkUpdatesThenSync(MainMenuActivity.this.getApplicationContext(), 10);
                    }
                }
            }
        };
    }
    
    @Override
    public final String getPagingTag() {
        return null;
    }
    
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        // The sync item is hidden only when the resource flag requires configuration and sync is
        // not yet configured. Help is hidden only when offline mode is enabled and the app is
        // currently offline.
        this.mSyncAllNowMenuHelper.updateMenu(menu);
        if (this.getResources().getBoolean(R.bool.check_sync_configuration) && !this.mSyncConfigurationPrefHelper.isSyncConfigured()) {
            menu.findItem(R.id.sync_menu_item).setVisible(false);
        }
        if (this.mOfflineModeManager.isOfflineModeEnabled()) {
            final boolean offline = this.mOfflineModeManager.isOffline();
            final MenuItem item = menu.findItem(R.id.help);
            if (item != null) {
                item.setVisible(!offline);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @SuppressLint({ "NewApi" })
    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        boolean handled = true;
        // The sync helper gets first chance at every item. If it consumed the item, the menu is
        // invalidated so onPrepareOptionsMenu redraws the sync state. invalidateOptionsMenu exists
        // from API 11, which is why NewApi is suppressed.
        if (this.mSyncAllNowMenuHelper.onItemSelected(this, menuItem)) {
            if (Build.VERSION.SDK_INT >= 11) {
                this.invalidateOptionsMenu();
            }
        }
        else if (itemId == R.id.search) {
            this.onSearchRequested();
        }
        else if (itemId == R.id.help) {
            this.startActivity(new Intent(this, HelpActivity.class));
        }
        else if (itemId == R.id.upload) {
            // With the dialog theme, the sliding menu is closed and extra launch flags are set
            // before UploadMediaActivity starts. Otherwise the intent carries only the
            // use_dialog_theme extra.
            final boolean useDialogTheme = this.mBaseActivityUtils.useDialogTheme();
            final Intent intent = new Intent(this, UploadMediaActivity.class);
            intent.putExtra("use_dialog_theme", useDialogTheme);
            if (useDialogTheme) {
                if (this.mSlidingMenu != null) {
                    this.mSlidingMenu.closeMenu(true);
                }
                intent.setFlags(268435456);
                intent.addFlags(603979776);
            }
            this.startActivity(intent);
        }
        else {
            // Unrecognised items go to the superclass, and its answer becomes this method's return
            // value.
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }
    
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // When getExited() is true, the whole setup below is skipped and only the superclass
        // onCreate has run.
        if (!this.getExited()) {
            this.savedState = bundle;
            // Stays true for the whole life of the activity until onDestroy writes false.
            this.mPreferencesEndPoint.putBoolean("applicationCrashed", true);
            this.mApiConfigManager.configRefreshed = false;
            this.mSyncAllNowMenuHelper.setPendingSync();
            this.mSyncAllNowMenuHelper.registerListeners();
            this.setContentView(R.layout.main_menu);
            this.setActionBarTitle(R.string.home_screen_title);
            // The waiting-for-wifi fragment is added only in layouts that contain its container.
            if (this.findViewById(R.id.waiting_for_wifi_container) != null) {
                final WaitingForWifiFragment waitingForWifiFragment = new WaitingForWifiFragment();
                this.getSupportFragmentManager().beginTransaction().replace(R.id.waiting_for_wifi_container, waitingForWifiFragment).commit();
            }
            this.enableSlidingMenu(R.string.sliding_menu_title);
            super.setTouchModeForSlidingMenu(0);
            final QuickStartView quickStartView = (QuickStartView)this.findViewById(R.id.quick_start_view);
            if (quickStartView != null && quickStartView.isShowing()) {
                this.visitScreen("QuickStartOverlayView");
            }
            // Worked example: waiting for auth on a second visit gives true. On a first visit the
            // offline state decides. With the provisioning check on, provisioned gives false, and
            // not provisioned gives true unless provisioning was skipped.
            boolean showProgress = this.mWaitForAuth;
            if (this.isFirstHomeScreenVisit()) {
                showProgress = this.mOfflineModeManager.isOffline();
            }
            // With the provisioning check on, the progress dialog depends only on the provisioning state
            if (this.mApiConfigManager.isProvisioningCheckEnabled()) {
                showProgress = !this.mPreferenceManager.isProvisioned();
                if (showProgress && this.mPreferenceManager.isProvisioningSkipped()) {
                    showProgress = false;
                }
            }
            if (showProgress) {
                this.createProgressDialogIfNeeded();
                if (quickStartView != null) {
                    quickStartView.setOverlayVisibility(4);
                }
                this.displayProgressDialog();
            }
            // On OK, pendingNabAction is set before the call so a later onActivityResult
            // recognises the endpoint flow. A non-cancelable progress dialog is then shown until
            // hideProgressDialog dismisses it. On Cancel, the never-show flag is written with a
            // synchronous commit.
            if (this.getIntent().getBooleanExtra("show_google_confirmation_dialog", false)) {
                this.mNabUiUtils.showAlertDialog(this, DialogDetails.MessageType.INFORMATION, this.getString(R.string.google_confirmation_title), this.getString(R.string.google_confirmation_message), this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        MainMenuActivity.this.pendingNabAction = NabActions.GET_GOOGLE_ENDPOINT;
                        final String message = MainMenuActivity.this.getActivity().getString(R.string.google_endpoint_progress);
                        MainMenuActivity.this.progressDialog = new ProgressDialog(MainMenuActivity.this.getActivity());
                        MainMenuActivity.this.progressDialog.setProgressStyle(0);
                        MainMenuActivity.this.progressDialog.setCancelable(false);
                        if (message != null) {
                            MainMenuActivity.this.progressDialog.setMessage(message);
                        }
                        MainMenuActivity.this.progressDialog.show();
                        MainMenuActivity.this.mNabManager.getRequestHandler().makeServiceCall(NabActions.GET_GOOGLE_ENDPOINT, null, MainMenuActivity.this);
                    }
                }, this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        MainMenuActivity.this.mNabUtil.getNabPreferences().edit().putBoolean("user_never_show_google_disclosure", true).commit();
                    }
                });
            }
            // Set before the fragment is attached; setUpViews only initialises views for ALL_PASS
            // once this is true.
            this.mUIInitialised = true;
            this.useHomeScreenFragment = this.getResources().getBoolean(R.bool.use_home_screen_fragment);
            if (this.findViewById(R.id.home_screen_container) != null) {
                // On a fresh start, the resource flag chooses the fragment type and passes
                // waiting_for_auth as an argument. On recreation, the fragment manager has already
                // restored the fragment, so it is reused rather than adding a second one.
                if (this.savedState == null) {
                    if (this.useHomeScreenFragment) {
                        this.homeScreen = new HomeScreenFragment();
                    }
                    else {
                        this.homeScreen = new SlidesHomeScreenFragment();
                    }
                    final Bundle arguments = new Bundle();
                    arguments.putBoolean("waiting_for_auth", this.mWaitForAuth);
                    this.homeScreen.setArguments(arguments);
                    this.getSupportFragmentManager().beginTransaction().replace(R.id.home_screen_container, this.homeScreen).commit();
                }
                else {
                    final Fragment fragmentById = this.getSupportFragmentManager().findFragmentById(R.id.home_screen_container);
                    if (fragmentById instanceof SlidesHomeScreenFragment) {
                        this.homeScreen = (SlidesHomeScreenFragment)fragmentById;
                    }
                    else if (fragmentById instanceof HomeScreenFragment) {
                        this.homeScreen = (HomeScreenFragment)fragmentById;
                    }
                }
            }
            // The storage meter task runs only when auth is not pending and the device is online.
            if (!this.mWaitForAuth && !this.mOfflineModeManager.isOffline()) {
                this.mStorageMeterTaskFactory.create(null).execute(new Void[0]);
            }
            this.mSyncAllNowMenuHelper.refreshBackupState();
            this.mSyncConfigurationPrefHelper.init();
            // Resumes a stored wait-for-wifi state, with flags defaulting to 0 when none were
            // saved.
            if (this.mPreferencesEndPoint.getBoolean("waiting_for_wifi")) {
                this.mSyncUtils.waitForWifi(this.mPreferencesEndPoint.getInt("waiting_for_wifi_flags", 0));
            }
            // The cloud contacts request carries group_feature_check. On success, onNabCallSuccess
            // may chain a GET_BUDDIES call.
            if (this.mApiConfigManager.isCloudContactsEnabled()) {
                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("group_feature_check", this.mApiConfigManager.isGroupFeatureEnabled());
                this.pendingNabAction = NabActions.GET_CLOUD_CONTACTS;
                this.mNabManager.getRequestHandler().makeServiceCall(NabActions.GET_CLOUD_CONTACTS, hashMap, this);
            }
            // isFirstHomeScreenVisit was already read earlier for showProgress, and both reads see
            // true. Storing the flag here makes every later visit return false.
            if (this.isFirstHomeScreenVisit()) {
                this.mPreferencesEndPoint.putBoolean("home_screen_ever_shown", true);
                // Every exit from this dialog ends in handleFirstRunSync. The positive button and
                // cancel call it directly, and the negative button opens a confirmation whose only
                // button also calls it. Touch-outside cancel is off, so tapping outside does not
                // dismiss it.
                if (this.mBaInstalledHelper.isBaInstalled() && !this.mBaseActivityUtils.useDialogTheme()) {
                    final DialogInterface.OnClickListener syncListener = new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            MainMenuActivity.this.handleFirstRunSync();
                        }
                    };
                    final DialogInterface.OnClickListener declineListener = new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            final CustomAlertDialog confirmDialog = MainMenuActivity.this.mDialogFactory.createDialog(new DialogDetails(MainMenuActivity.this, DialogDetails.MessageType.INFORMATION, MainMenuActivity.this.getString(R.string.ba_installed_confirm_title), MainMenuActivity.this.getString(R.string.ba_installed_confirm_message), MainMenuActivity.this.getString(R.string.ok), syncListener, null, null));
                            confirmDialog.setOwnerActivity(MainMenuActivity.this.getActivity());
                            confirmDialog.show();
                        }
                    };
                    final CustomAlertDialog dialog = this.mDialogFactory.createDialog(new DialogDetails(this, DialogDetails.MessageType.INFORMATION, this.getString(R.string.ba_installed_title), this.getString(R.string.ba_installed_message), this.getString(R.string.ba_installed_positive), syncListener, this.getString(R.string.ba_installed_negative), declineListener));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOwnerActivity(this);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(final DialogInterface dialogInterface) {
                            MainMenuActivity.this.handleFirstRunSync();
                        }
                    });
                    dialog.show();
                }
                else {
                    this.handleFirstRunSync();
                }
            }
            // The logout flag is consumed: it is cleared with a synchronous commit before the sync
            // starts, so the next onCreate does not repeat this branch.
            if (this.mBaseActivityUtils.useDialogTheme() && this.mNabUtil.getNabPreferences().getBoolean("logout", false)) {
                final SharedPreferences.Editor edit = this.mNabUtil.getNabPreferences().edit();
                edit.putBoolean("logout", false);
                edit.commit();
                this.handleFirstRunSync();
            }
            // Cleared because savedState only matters for the restore check above.
            this.savedState = null;
            // Same routing as onNewIntent: a smart album notification resets the album counter and
            // opens the gallery grid, and any other push click resets the share counter and opens
            // the shared grid.
            if (this.getIntent().getBooleanExtra("push_notification_click_event", false)) {
                if (this.getIntent().getBooleanExtra("smart_album", false)) {
                    GcmNotificationCreator.setAlbumCount(0);
                    GcmNotification.clearPendingKeys();
                    this.openGalleryGrid();
                }
                else {
                    GcmNotificationCreator.setShareCount(0);
                    GcmNotification.clearDisplayTexts();
                    this.openSharedGrid();
                }
            }
            // An explicit permission error from the intent takes priority. Otherwise the
            // permission dialog opens when any primary permission is missing.
            if (this.getIntent().getBooleanExtra("permission_notification_error", false)) {
                this.showPermissionError(this.getIntent());
            }
            else if (!this.mPermissionManager.hasAllPermissions(this, this.mPermissionConstants.getPrimaryPermissions())) {
                this.startActivity(new Intent(this, PermissionDialogActivity.class));
            }
        }
    }
    
    /**
     * Forwards the requested_permissions string array from the incoming intent unchanged to the
     * permission dialog.
     */
    private void showPermissionError(final Intent intent) {
        final Intent permissionIntent = new Intent(this, PermissionDialogActivity.class);
        permissionIntent.putExtra("requested_permissions", intent.getStringArrayExtra("requested_permissions"));
        this.startActivity(permissionIntent);
    }
    
    /**
     * Called after a GET_GOOGLE_ENDPOINT success, on every NAB failure and at the start of every
     * onActivityResult, so the dialog is dismissed whichever way a flow ends.
     */
    public final void hideProgressDialog() {
        this.mDialogFactory.dismissDialog(this, this.progressDialog);
    }
    
    @Override
    public final void showEmptyView(final String message) {
    }
    
    @Override
    public final void finishScreen() {
        this.finish();
    }
    
    @Override
    public final Activity getActivity() {
        return this;
    }
    
    @Override
    public final void clearNabCallPending() {
        this.nabCallPending = false;
    }
    
    @Override
    public final void onDestroy() {
        // Sends the stop-if-paused action to MusicService before teardown. It then writes the
        // crash flag back to false and unregisters the listeners registered in onCreate.
        this.startService(new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.STOP_IF_PAUSED").setClass(this.getApplicationContext(), MusicService.class));
        this.mPreferencesEndPoint.putBoolean("applicationCrashed", false);
        this.mSyncAllNowMenuHelper.unregisterListeners();
        super.onDestroy();
    }
    
    public final void onAuthStateChanged(final boolean authenticated) {
    }

    @Override
    public final boolean isScrolling() {
        return false;
    }
    
    @Override
    public final String getScreenTag() {
        return null;
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        this.refreshHomeScreen(false);
        // Registered while resumed; onPause unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter("com.vcast.mediamanager.SendFinishAction"));
        // When offline with an auth response still pending, the stored stage is replayed through
        // setUpViews in offline mode.
        if (this.mOfflineModeManager.isOffline() && this.mIntentActivityManager.hasPendingAuthResponse()) {
            this.setUpViews(this.mIntentActivityManager.getAuthResponseStage(), true);
        }
        this.visitScreen("HomeScreen");
    }
    
    @Override
    public final void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
        super.onPause();
    }

    /**
     * The forceRefresh value is passed straight to the fragment; callers here pass false except
     * through refreshViews.
     */
    private void refreshHomeScreen(final boolean forceRefresh) {
        if (this.homeScreen != null) {
            this.homeScreen.refresh(forceRefresh);
        }
    }
    
    /**
     * Handles the same push-click and permission-error extras as onCreate, plus backup-settings
     * and logout requests delivered to the running activity.
     */
    @Override
    protected final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.refreshHomeScreen(false);
        if (intent.getBooleanExtra("push_notification_click_event", false)) {
            if (intent.getBooleanExtra("smart_album", false)) {
                GcmNotificationCreator.setAlbumCount(0);
                GcmNotification.clearPendingKeys();
                this.openGalleryGrid();
            }
            else {
                GcmNotificationCreator.setShareCount(0);
                GcmNotification.clearDisplayTexts();
                this.openSharedGrid();
            }
        }
        if (intent.getBooleanExtra("launch_backup_settings", false)) {
            this.startActivity(new Intent(this, NabSettingsActivity.class));
            // Writes false back into the delivered Intent object, so a later read of this same
            // instance will not relaunch settings.
            intent.putExtra("launch_backup_settings", false);
        }
        if (intent.getBooleanExtra("logout.app.requested", false)) {
            // The logout task is created with this activity, false and no listener, then executed
            // asynchronously.
            this.mLogOutTaskFactory.create(this, false, null).execute(new Void[0]);
        }
        if (intent.getBooleanExtra("permission_notification_error", false)) {
            this.showPermissionError(intent);
        }
    }
    
    /**
     * The shared grid opens with the SHARE adapter at page_index 0.
     */
    private void openSharedGrid() {
        final Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "SHARE");
        bundle.putInt("page_index", 0);
        final Intent intent = new Intent(this, GridListViewPager.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }
    
    private void openGalleryGrid() {
        // The key formats to "glvp_GALLERY_1" and gets value 2 before GridListViewPager starts
        // with the GALLERY adapter.
        this.mPreferencesEndPoint.putInt(String.format("glvp_%s_%d", new Object[] { "GALLERY", 1 }), 2);
        final Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "GALLERY");
        final Intent intent = new Intent(this, GridListViewPager.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }
    
    @Override
    public final boolean onSearchRequested() {
        return false;
    }
    
    @Override
    public final QueryDto getQuery(final String query) {
        return null;
    }
    
    /**
     * Runs only when auto sync is enabled and the provision_hybrid_hux flag in ch_prefs is false.
     * If auto-sync-ready is supported, it calls onWifiDisconnected and returns, so
     * checkUpdatesThenSync with 8 runs only on the other path.
     */
    final void handleFirstRunSync() {
        if (this.mSyncConfigurationPrefHelper.isAutoSyncEnabled() && !this.getSharedPreferences("ch_prefs", 0).getBoolean("provision_hybrid_hux", false)) {
            this.mSyncAllNowMenuHelper.markBackupRunning();
            if (this.mApiConfigManager.isAutoSyncReadySupported()) {
                this.mSyncUtils.onWifiDisconnected();
                return;
            }
            this.mSyncUtils.checkUpdatesThenSync(this.getApplicationContext(), 8);
        }
    }
    
    @Override
    public final boolean isPagingEnabled() {
        return true;
    }
    
    /**
     * With ALL_PASS after onCreate finished, the fragment is refreshed if its views exist and
     * initialised otherwise, and the quick-start overlay is shown. In offline mode, the first call
     * initialises views, the next refreshes once and sets mOfflineModeRefreshed, and later calls
     * do nothing.
     */
    @Override
    protected final void setUpViews(final Constants.AuthResponseStage stage, final boolean offlineMode) {
        if (this.mUIInitialised && stage == Constants.AuthResponseStage.ALL_PASS) {
            if (this.homeScreen.isViewsInitialised()) {
                this.refreshHomeScreen(false);
            }
            else {
                this.homeScreen.initViews();
            }
            final QuickStartView quickStartView = (QuickStartView)this.findViewById(R.id.quick_start_view);
            if (quickStartView != null) {
                quickStartView.setOverlayVisibility(0);
            }
        }
        else if (offlineMode) {
            if (!this.homeScreen.isViewsInitialised()) {
                this.homeScreen.initViews();
            }
            else if (!this.mOfflineModeRefreshed) {
                this.mOfflineModeRefreshed = true;
                this.refreshHomeScreen(false);
            }
        }
    }
    
    @Override
    public final String getActionTag() {
        return this.mIntentActivityManager.getActionTag();
    }
    
    @Override
    public final void onNabCallSuccess(final NabActions nabActions, final Map<String, Object> map) {
        switch (nabActions) {
            // A successful cloud contacts fetch chains the buddies call when buddies are enabled.
            // The endpoint call dismisses its spinner. Every other action is ignored.
            case GET_GOOGLE_ENDPOINT: {
                this.hideProgressDialog();
                break;
            }
            case GET_CLOUD_CONTACTS: {
                // The home screen is refreshed so it reflects the fetched contacts before the
                // buddies call is chained.
                this.refreshHomeScreen(false);
                if (this.mApiConfigManager.isBuddiesEnabled()) {
                    this.pendingNabAction = NabActions.GET_BUDDIES;
                    this.mNabManager.getRequestHandler().makeServiceCall(NabActions.GET_BUDDIES, null, this);
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public final void onNabCallFail(final NabException ex) {
        // The progress dialog is dismissed for any failure. Only error code 37 goes further, with
        // onAuthFailed posted to the UI thread through runOnUiThread.
        this.hideProgressDialog();
        final Activity actvity = this.getActivity();
        if (actvity != null && ex.getErrorCode() == 37) {
            actvity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainMenuActivity.this.onAuthFailed();
                }
            });
        }
    }
    
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        this.hideProgressDialog();
        // The first two branches are keyed on request code, the second also needs RESULT_OK (-1).
        // The remaining branches handle the result of the Google endpoint call only.
        if (requestCode == 24405) {
            if (this.homeScreen != null && intent != null) {
                this.homeScreen.handleActivityResult(intent);
            }
        }
        else if (requestCode == 37 && resultCode == RESULT_OK) {
            // Re-issues the NAB action named by the service_call extra, converted back with
            // valueOf.
            final NabActions action = NabActions.valueOf(intent.getStringExtra("service_call"));
            this.mNabManager.getRequestHandler().makeServiceCall(action, null, this);
        }
        else if (resultCode == 2000 && this.pendingNabAction == NabActions.GET_GOOGLE_ENDPOINT) {
            this.mNabUtil.updateGoolgeEnpointSettings(1);
            this.mSyncAllNowMenuHelper.markBackupRunning();
            this.mSyncUtils.checkUpdatesThenSync(this.getApplicationContext(), 1);
        }
        // Result codes other than these failure codes only reset the endpoint setting on cancel
        else if (this.pendingNabAction != NabActions.GET_GOOGLE_ENDPOINT) {
            // not the endpoint call's result
        }
        else if (resultCode != 2002 && resultCode != 2003 && resultCode != 2004 && resultCode != 2001 && resultCode != 800) {
            if (resultCode == RESULT_CANCELED) {
                this.mNabUtil.updateGoolgeEnpointSettings(0);
            }
        }
        else {
            // Trace: a result of 2003 lands here, stores setting 0 and shows an error dialog. Its
            // OK button sets RESULT_OK and finishes the activity.
            this.mNabUtil.updateGoolgeEnpointSettings(0);
            // The message is the error text, then the prefix, then the numeric code, then a
            // closing ")".
            this.mNabUiUtils.showAlertDialog(this, DialogDetails.MessageType.INFORMATION, this.getString(R.string.error_title), this.getString(R.string.google_endpoint_error) + this.getString(R.string.error_code_prefix) + resultCode + ")", null, null, this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    MainMenuActivity.this.setResult(RESULT_OK);
                    MainMenuActivity.this.finish();
                    dialogInterface.dismiss();
                }
            });
        }
    }
    
    /**
     * Reads home_screen_ever_shown, which onCreate stores as true on the first visit.
     */
    private boolean isFirstHomeScreenVisit() {
        return !this.mPreferencesEndPoint.getBoolean("home_screen_ever_shown");
    }
    
    @Override
    protected final void refreshViews(final boolean forceRefresh) {
        // Dismisses the progress dialog and restores the quick-start overlay before refreshing,
        // undoing what onCreate did while progress was shown.
        this.dismissProgressDialog();
        final QuickStartView quickStartView = (QuickStartView)this.findViewById(R.id.quick_start_view);
        if (quickStartView != null) {
            quickStartView.setOverlayVisibility(0);
        }
        this.refreshHomeScreen(forceRefresh);
    }
    
    @Override
    protected final boolean isInterestedInShareInfoUpdates() {
        return true;
    }
    
    @Override
    protected final void onShareInfoUpdated(final Bundle bundle) {
        // Acts only when the bundle has new_shares_count, so the -1 default is never used. The
        // count goes to the fragment, then the sliding menu is asked to refresh.
        if (this.homeScreen != null && bundle != null && bundle.containsKey("new_shares_count")) {
            final int newSharesCount = bundle.getInt("new_shares_count", -1);
            this.getSupportActionBar();
            this.homeScreen.updateNewSharesCount(newSharesCount);
            this.getSupportActionBar();
            super.mSlidingMenuFragment.postRefresh();
        }
    }
     
}
