/*
 * Coordinates the whole application. initialize() creates the CloudSDK instance and the Dagger
 * object graph and injects this object's fields. It then sets up instrumentation, receivers, state
 * listeners, API settings, the uncaught-exception handler and content transfer, and rewrites
 * backup states left at 1; release() undoes the registrations. The class implements the sync,
 * error, notification, authentication, repository and thumbnail callback interfaces and passes
 * itself to SyncDriveModule, so backup, contacts and message results end in its notification
 * builders. Wipes chain signOut, clearAllData, message-state clearing and thumbnail release. The
 * injected fields, the application and the static icon map are all set by initialize(), so nearly
 * everything else depends on it having run first.
 */
package com.bridato.syncdrive.android.ui.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.ApplicationUncaughtExceptionHandler;
import com.bridato.syncdrive.android.model.application.DefaultRepositoryManager;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.minonia.cloudsdk.impl.authentication.atp.LcidChangeListener;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.application.TimeChange;
import com.bridato.syncdrive.android.model.application.TimeChangeReceiver;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.application.WifiConnectionStateListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.minonia.cloudsdk.utils.cache.FileCacheManager;
import com.minonia.cloudsdk.utils.cache.ListCacheManager;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.timeline.DateHelper;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.GcmState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils$BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils$BACKUP_STATE;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultDatabase;
import com.bridato.syncdrive.android.model.util.sync.mm.MmSyncValueMigrationListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gcm.GcmRegistrationManager;
import com.bridato.syncdrive.android.ui.gcm.GcmStateListener;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory$NotificationWrapper;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningButtonsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadStatusUiUpdater;
import com.bridato.syncdrive.android.ui.nab.ContactSnapshotFoundActivity;
import com.bridato.syncdrive.android.ui.nab.EmptyNabResultHandler;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.p2p.MCTNetworkService;
import com.bridato.syncdrive.android.ui.util.ActivityStateHandler;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.minonia.android.instrumentation.DataCollectorImplementation;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.countly.CountlyConfiguration;
import com.minonia.android.instrumentation.countly.CountlyImplementation;
import com.minonia.android.transport.http.ConnectionClient;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.utils.DeviceDetails;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.mct.sdk.transfer.dv.DvRemoteStorageManager;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.cloudsdk.utils.FileContentMapper;
import com.minonia.thumbnails.LocalThumbnailsFactory;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.thumbnails.PictureHelper;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$Downloader;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.thumbnails.ThumbnailConfigHelper;
import com.minonia.thumbnails.ThumbnailRetryHash;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import dagger.ObjectGraph;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import ly.count.android.api.Countly;

@Singleton
public class SyncDrive implements DefaultRepositoryManager, ErrorListener, LcidChangeListener, NotificationCreator, SyncListener,
        ThumbnailCacheManagerProvider, MmSyncValueMigrationListener, AuthenticationListener {

    /**
     * Evaluated once, when the class loads, from the external storage directory, and ends with a
     * slash. initialize() deletes this folder on a background thread when no user is provisioned.
     */
    static final String contactsFolderPath = Environment.getExternalStorageDirectory().toString() + "/com.vcast.mediamanager/contacts/";

    /**
     * Static, but assigned only in initialize(), so getFileIconResource and getDrawableResource
     * depend on an instance having been initialized.
     */
    private static HashMap<String, Integer> fileIconMap;

    /**
     * Registered for time and time-zone changes in initialize(). release() unregisters it and sets
     * it back to null, so a repeated release skips it.
     */
    private TimeChangeReceiver timeChangeReceiver;

    @Inject
    OfflineModeManager mOfflineModeManager;

    @Inject
    Log mLog;

    @Inject
    Converter mConverter;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    Client mClient;

    @Inject
    Resources mResources;

    @Inject
    NetworkSwitchingDialogs mNetworkSwitchingDialogs;

    @Inject
    NotificationFactory mNotificationFactory;

    @Inject
    ConnectivityManager mConnectivityManager;

    @Inject
    OfflineModeManager mOfflineAccessManager;

    @Inject
    NotificationUtils mNotificationUtils;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    DateHelper mDateHelper;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    GroupDescriptionItemManager mGroupDescriptionItemManager;

    @Inject
    MessageLooperThread mMessageLooperThread;

    @Inject
    DataStorage mDataStorage;

    @Inject
    ConnectionClient mConnectionClient;

    @Inject
    UploadQueue mUploadQueue;

    @Inject
    DownloadQueue mDownloadQueue;

    @Inject
    VaultDatabase mVaultDatabase;

    @Inject
    Provider<LocalMediaScanner> mLocalMediaScannerProvider;

    @Inject
    Provider<HashtableWrapper> mHashtableWrapperProvider;

    /**
     * Providers rather than instances: each get() asks the graph again, and
     * createDefaultRepositoryAndFolders calls get() each time it needs one.
     */
    @Inject
    @Named("non-sync")
    Provider<RepositoryManager> mRepositoryManagerProvider;

    @Inject
    @Named("non-sync")
    Provider<RemoteFolderManager> mFolderManagerProvider;

    @Inject
    ActivityRuntimeState mActivityRuntimeState;

    @Inject
    ApplicationSettingsMigrationHelper mApplicationSettingsMigrationHelper;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    DeviceDetails mDeviceDetails;

    /**
     * The message manager preferences, which clearAllData empties whole with commit().
     */
    @Inject
    @Named("mm")
    SharedPreferences mMessageManagerSharedPreferences;

    /**
     * The call, SMS and MMS state stores below are cleared together by clearMessageSyncStates,
     * both on a full wipe and when a different user signs in.
     */
    @Inject
    @Named("sms")
    MessageStateStore mSmsMessageSyncStateStore;

    @Inject
    @Named("mms")
    MessageStateStore mMmsMessageSyncStateStore;

    @Inject
    @Named("call")
    MessageStateStore mCallMessageSyncStateStore;

    @Inject
    UploadStatusUiUpdater mUploadStatusUiUpdater;

    @Inject
    FileCacheManager mFileCacheManager;

    @Inject
    ApiConfigUpdater mApiConfigUpdater;

    @Inject
    TimeChange mTimeChange;

    @Inject
    TelephonyState mTelephonyState;

    @Inject
    BatteryState mBatteryState;

    @Inject
    ConnectivityState mConnectivityState;

    @Inject
    RoutersList mRoutersList;

    @Inject
    WifiConnectionStateListener mWifiConnectionStateListener;

    @Inject
    ShareStateManager mShareStateManager;

    @Inject
    NabManager mNabManager;

    @Inject
    @Named("upload")
    TransferStatusActivityUtils mUploadStatusActivityUtils;

    @Inject
    UploadFileActionFactory mUploadFileActionFactory;

    @Inject
    ListCacheManager mListCacheManager;

    @Inject
    DownloadFileActionFactory mDownloadFileActionFactory;

    @Inject
    RepositoryHelperUtils mRepositoryHelperUtils;

    @Inject
    Provider<ActivityStateHandler> mActivityStateHandlerProvider;

    @Inject
    Provider<PlayNowHandler> mPlayNowHandlerProvider;

    /**
     * initialize() takes its thumbnail cache from this provider. getThumbnailCacheManager instead
     * builds a ThumbnailCacheManagerImpl itself whenever the field is null.
     */
    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;

    @Inject
    UncaughtExceptionHelper mUncaughtExceptionHelper;

    @Inject
    ThumbnailCachingConfig mThumbnailCachingConfig;

    /**
     * A provider, passed unresolved to DeferredCloudStorageManager in initialize() as the "cloud"
     * remote storage entry.
     */
    @Inject
    Provider<DvRemoteStorageManager> mCloudRemoteStorageManager;

    @Inject
    MobileContentTransfer mMobileContentTransfer;

    @Inject
    FileOutputStreamFactory mFileOutputStreamFactory;

    @Inject
    ThumbnailRetryHash mThumbnailRetryHash;

    @Inject
    Provider<LogOutTaskFactory> mLogOutTaskFactoryProvider;

    /**
     * An injected NotificationCreator, separate from this object's own NotificationCreator
     * methods. resetStaleSyncFlags uses it to cancel all notifications.
     */
    @Inject
    NotificationCreator mNotificationCreator;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    WarningFactory mWarningFactory;

    @Inject
    NabUtil mNabUtil;

    @Inject
    Provider<PackageSignatureHelper> mPackageSignatureHelperProvider;

    @Inject
    ThumbnailConfigHelper mThumbnailConfigHelper;

    @Inject
    GcmStateListener mDefaultGcmStateListener;

    @Inject
    PreferenceManager mPreferenceManager;

    @Inject
    GcmRegistrationManager mGcmRegistrationManager;

    @Inject
    InstrumentationManager mInstrumentationManager;

    @Inject
    NetworkStatusProvider mNetworkStatusProvider;

    @Inject
    LocalThumbnailsFactory mLocalThumbnailsFactory;

    @Inject
    DeviceProperties mDeviceProperties;

    @Inject
    ThumbnailCacheManager$Downloader mDownloader;

    @Inject
    GcmState mGcmState;

    @Inject
    FileContentMapper mFileContentMapper;

    @Inject
    PictureHelper mPicturesHelper;

    /**
     * Passed through to ThumbnailCacheManagerImpl when getThumbnailCacheManager builds one.
     */
    @Inject
    @Named("isMctStandAlone")
    boolean mIsMctStandalone;

    @Inject
    DebugProperties mDebugProperties;

    @Inject
    PackageNameHelper mPackageNameHelper;

    /**
     * Set first thing in initialize(). It is package-private so LaunchAfterResultReceiver can
     * reach it.
     */
    Application application;

    /**
     * Null until initialize() builds it. isAvailable() treats a non-null graph as proof that
     * initialization ran, and inject() needs it.
     */
    private ObjectGraph objectGraph;

    /**
     * Read from a boolean resource in initialize(). release() and clearAllData touch GCM state
     * only when it is true, matching what was registered.
     */
    private boolean gcmEnabled;

    /**
     * Optional single observer. The NAB error, success and failure callbacks and the contacts
     * backup cancel callback tell it the sync finished when it is set.
     */
    private SyncDrive$NabSyncObserver nabSyncObserver;

    /**
     * volatile because initialize(), getThumbnailCacheManager (under the object lock) and
     * releaseThumbnailCache (without it) all write it, and each thread must see the latest value.
     */
    private volatile ThumbnailCacheManager thumbnailCacheManager;

    /**
     * Fields start at their defaults here; nothing else is usable until initialize().
     */
    public SyncDrive() {
        this.gcmEnabled = false;
        this.nabSyncObserver = null;
    }

    /**
     * Must run once, before anything reads the injected fields, which is why the SDK, the graph
     * and injection come first. Only a CloudSDKException escapes, rethrown unchecked at the end.
     * Other steps that can fail, such as Countly logging, the menu-key reflection, the version
     * check and content transfer setup, each catch their own exception so startup goes on.
     */
    public final void initialize(Application application) {
        this.application = application;
        // A boolean resource chooses parallel (true) or sequential (false) transfers in the static
        // TransferHandler before anything else is set up.
        if (application.getResources().getBoolean(R.bool.ae)) {
            TransferHandler.setSequential(false);
        } else {
            TransferHandler.setSequential(true);
        }
        try {
            CloudSDK.createInstance(this.application, new LogImpl());
            // The graph's only module receives the application and this object. inject(this) then
            // fills every @Inject field, and all later steps read those fields.
            this.objectGraph = ObjectGraph.create(new Object[]{new SyncDriveModule(this.application, this)});
            inject(this);
            // The startup task is given this object and the injected logger right after injection.
            new SyncDriveStartupTask(this, this.mLog).execute(new Void[0]);
            int flags = application.getApplicationInfo().flags;
            String instrumentationKey = this.mResources.getString(R.string.kQ);
            // Without an instrumentation key the data collector implementation is used. With a
            // key, Countly is chosen, its logging is set from a boolean resource, and it is
            // started with a configuration holding the key.
            if (TextUtils.isEmpty(instrumentationKey)) {
                this.mInstrumentationManager.setImplementation(new DataCollectorImplementation());
            } else {
                this.mInstrumentationManager.setImplementation(new CountlyImplementation());
                try {
                    // A failure while setting Countly logging is ignored, so start() still runs.
                    Countly.sharedInstance().setLoggingEnabled(this.mResources.getBoolean(R.bool.T));
                } catch (Exception e) {
                }
                this.mInstrumentationManager.start(new CountlyConfiguration(this.application.getApplicationContext(), instrumentationKey), this.mLog);
            }
            // Settings are migrated first; migratePreferences then converts the stored last-sync
            // dates.
            this.mApplicationSettingsMigrationHelper.migrateSettings();
            migratePreferences();
            // Makes the overflow menu show up on devices that have a hardware menu key
            try {
                ViewConfiguration config = ViewConfiguration.get(this.application);
                // getDeclaredField throws when this platform version lacks the field, and the
                // catch then leaves the menu configuration unchanged.
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception e) {
            }
            // The Wi-Fi listener's three receivers are each registered for connectivity changes;
            // release() unregisters all three.
            application.registerReceiver(this.mWifiConnectionStateListener.getPrimaryReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            application.registerReceiver(this.mWifiConnectionStateListener.getSecondaryReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            application.registerReceiver(this.mWifiConnectionStateListener.getTertiaryReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // One filter covers both clock and time-zone changes, so either change reaches the
            // same receiver.
            IntentFilter timeChangeIntentFilter = new IntentFilter("android.intent.action.TIME_SET");
            timeChangeIntentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
            this.timeChangeReceiver = new TimeChangeReceiver();
            application.getApplicationContext().registerReceiver(this.timeChangeReceiver, timeChangeIntentFilter);
            // Priority 2 lies just above Thread.MIN_PRIORITY (1) and below NORM_PRIORITY (5). The
            // name and the priority are both set before start().
            this.mMessageLooperThread.setName("MLT");
            this.mMessageLooperThread.setPriority(2);
            this.mMessageLooperThread.start();
            // release() later unregisters the connectivity, telephony and network-switching
            // registrations made here.
            this.mConnectivityState.register();
            this.mTelephonyState.register();
            this.mNetworkSwitchingDialogs.register();
            this.mTimeChange.register();
            // The thumbnail size comes from a dimension resource, in pixels for this screen's
            // density.
            this.mApiConfigManager.setThumbnailPixelSize(this.application.getResources().getDimensionPixelSize(R.dimen.a));
            ApiConfigManager apiConfigManager = this.mApiConfigManager;
            // The client name is a format string resource filled with the device name from
            // DeviceDetails.
            apiConfigManager.setClientName(this.application.getString(R.string.wt, new Object[]{mDeviceDetails.getName()}));
            // Thumbnail kinds as in MediaStore: MICRO_KIND = 3, MINI_KIND = 1, FULL_SCREEN_KIND = 2
            this.mApiConfigManager.setThumbnailKind(new int[]{3, 1, 2}[this.application.getResources().getInteger(R.integer.a) < 3 ? this.application.getResources().getInteger(R.integer.a) : 0]);
            // Like the thumbnail kind above, the kind name is picked by an integer resource: 0 to
            // 2 index the array directly and 3 or more fall back to index 0. Example: 1 gives
            // "MINI_KIND" and 4 gives "MICRO_KIND". The kind and its name come from two separate
            // resources.
            this.mApiConfigManager.setThumbnailKindName(new String[]{"MICRO_KIND", "MINI_KIND", "FULL_SCREEN_KIND"}[this.application.getResources().getInteger(R.integer.b) < 3 ? this.application.getResources().getInteger(R.integer.b) : 0]);
            // Width and height both take the single maximum image size from DeviceProperties, so
            // the limit is square.
            this.mApiConfigManager.setMaxImageWidth(this.mDeviceProperties.getMaxImageSize());
            this.mApiConfigManager.setMaxImageHeight(this.mDeviceProperties.getMaxImageSize());
            // The "window" system service is the WindowManager; its default display supplies the
            // pixel width and height.
            Display display = ((WindowManager) this.application.getSystemService("window")).getDefaultDisplay();
            this.mApiConfigManager.setDisplayWidth(display.getWidth());
            this.mApiConfigManager.setDisplayHeight(display.getHeight());
            this.application.getString(R.string.rT);
            // A boolean resource leaves the device description empty; otherwise a format string
            // resource is filled with Build.MODEL.
            this.mApiConfigManager.setDeviceDescription(this.mResources.getBoolean(R.bool.ak) ? "" : String.format(this.application.getString(R.string.hH), new Object[]{Build.MODEL}));
            Client client = this.mClient;
            // The user agent is built once here from the version, locale and device; see
            // getUserAgent().
            client.setUserAgent(getUserAgent());
            this.mSyncConfigurationPrefHelper.register();
            // The previous default handler is handed to ApplicationUncaughtExceptionHandler, along
            // with this object, the preferences and the config manager, rather than being
            // discarded.
            Thread.UncaughtExceptionHandler defUncaughtExHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new ApplicationUncaughtExceptionHandler(defUncaughtExHandler, this, this.mPreferencesEndPoint, this.mApiConfigManager));
            // The cache taken here may later be dropped by releaseThumbnailCache and then rebuilt
            // lazily by getThumbnailCacheManager.
            this.thumbnailCacheManager = this.mThumbnailCacheManagerProvider.getThumbnailCacheManager();
            // Filling the static icon map here is what makes the static icon lookups usable.
            fileIconMap = new FileIconMap();
            boolean isSkipEmptyGroupValuesInHeader = application.getResources().getBoolean(R.bool.aO);
            this.mDateHelper.setSkipEmptyGroupValuesInHeader(isSkipEmptyGroupValuesInHeader);
            // Each of the three states still stored as 1 is rewritten to 3 below, and other values
            // stay as they are. Example: mm_backup_status stored as 1 becomes 3, and
            // isBackupRunning() then returns false.
            int currentBackupStatus = this.mPreferencesEndPoint.getInt("backup_status");
            int mmCurrentBackupStatus = this.mPreferencesEndPoint.getInt("mm_backup_status");
            int contactsCurrentBackupStatus = this.mPreferencesEndPoint.getInt("contacts_backup_status");
            // Any non-zero backup_status with no initial_sync_key stored gets that key written as
            // 0. A key that is already present is never overwritten here.
            if (currentBackupStatus != 0 && !this.mPreferencesEndPoint.getSharedPreferences().contains("initial_sync_key")) {
                this.mPreferencesEndPoint.putLong("initial_sync_key", 0L);
            }
            if (currentBackupStatus == 1) {
                this.mPreferencesEndPoint.putInt("backup_status", 3);
            }
            if (mmCurrentBackupStatus == 1) {
                this.mPreferencesEndPoint.putInt("mm_backup_status", 3);
            }
            if (contactsCurrentBackupStatus == 1) {
                this.mPreferencesEndPoint.putInt("contacts_backup_status", 3);
            }
            // Runs on the first start after the version code changes, or when none is stored
            // (default -1). It writes sync_contacts_after_upgrade to ch_prefs, clears the crash
            // flag and sets the state to RUNNING. For a signed-in user it also enables NAB, marks
            // the restore check and data-class settings as done, and redoes GCM registration.
            // Storing the new code afterwards makes this happen once per version. An exception
            // skips that store as well, so the block runs again on the next start.
            try {
                int appVersionCode = this.mPackageNameHelper.getVersionCode();
                if (appVersionCode != this.mPreferencesEndPoint.getIntOrDefault("app_version_code", -1)) {
                    application.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit().putBoolean("sync_contacts_after_upgrade", true).commit();
                    this.mPreferencesEndPoint.putBoolean("applicationCrashed", false);
                    this.mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
                    if (this.mAuthenticationStorage.isAuthenticated()) {
                        this.mPreferenceManager.setNabEnabled(true);
                        this.mPreferencesEndPoint.putBoolean("restore_notif_chk_attempted", true);
                        this.mPreferencesEndPoint.putBoolean("dataclass_settings_actioned", true);
                        this.mGcmRegistrationManager.resetAndRegister();
                    }
                }
                this.mPreferencesEndPoint.putInt("app_version_code", appVersionCode);
            } catch (Exception e) {
            }
            // Battery state registers just before the queues subscribe to it below.
            this.mBatteryState.register();
            // The transfer queues pause while the battery is low, a call is on, the phone roams
            // or the network is lost.
            this.mBatteryState.addListener(this.mUploadQueue);
            this.mTelephonyState.addListener(this.mUploadQueue);
            this.mConnectivityState.addListener(this.mUploadQueue);
            this.mBatteryState.addListener(this.mDownloadQueue);
            this.mTelephonyState.addListener(this.mDownloadQueue);
            this.mConnectivityState.addListener(this.mDownloadQueue);
            // With no provisioned user, a leftover contacts folder is deleted on
            // ContactsFolderCleanupThread, so startup does not wait for the delete.
            if (!isProvisioned()) {
                File file = new File(contactsFolderPath);
                if (file.exists()) {
                    new ContactsFolderCleanupThread(this).start();
                }
            }
            this.mNotificationUtils.initialize();
            // The GCM resource flag decides whether the default listener is added, the state
            // registered and registration started. release() and clearAllData read the same stored
            // flag.
            this.gcmEnabled = application.getResources().getBoolean(R.bool.E);
            if (this.gcmEnabled) {
                this.mGcmState.addListener(this.mDefaultGcmStateListener);
                this.mGcmState.register();
                this.mGcmRegistrationManager.startRegistration();
            }
            // Remote storage managers are keyed by type: the peer-to-peer one under its own
            // getType() value and the cloud one under "cloud". The cloud entry wraps the provider
            // in DeferredCloudStorageManager instead of resolving an instance now.
            Map<String, RemoteStorageManager> remoteStorageManagers = new HashMap<>();
            RemoteStorageManager peerToPeerRemoteStorageManager = new PeerToPeerRemoteStorageManager(this.mLog);
            remoteStorageManagers.put(peerToPeerRemoteStorageManager.getType(), peerToPeerRemoteStorageManager);
            remoteStorageManagers.put("cloud", new DeferredCloudStorageManager(this.mCloudRemoteStorageManager));
            // A SecurityException from configuring content transfer is swallowed, so startup
            // continues without it.
            try {
                initMobileContentTransfer(remoteStorageManagers, this.mRoutersList);
            } catch (SecurityException e) {
            }
            this.mUncaughtExceptionHelper.initialize();
        } catch (CloudSDKException exc) {
            throw new RuntimeException(exc.getMessage(), exc);
        }
    }

    /**
     * Configures content transfer with the app context, the logger, the storage managers by type,
     * the stream factory, a string resource, the router list, two boolean resources and the
     * message sync keys from getTransportMessages(). It is declared to throw SecurityException,
     * which initialize() catches.
     */
    private void initMobileContentTransfer(Map<String, RemoteStorageManager> map, RoutersList routersList) throws SecurityException {
        this.mMobileContentTransfer.configure(this.application.getApplicationContext(), this.mLog, map, this.mFileOutputStreamFactory, this.application.getResources().getString(R.string.jX), routersList, this.application.getResources().getBoolean(R.bool.W), this.application.getResources().getBoolean(R.bool.aa), getTransportMessages());
    }

    public final void inject(Object obj) {
        this.objectGraph.inject(obj);
    }

    /**
     * Returns the five message sync keys, which content transfer leaves out, when message transfer
     * is disabled, otherwise an empty list. Never returns null.
     */
    private List<String> getTransportMessages() {
        List<String> list = new ArrayList<>();
        if (this.mApiConfigManager.isMessagingTransferDisabled()) {
            list.add("calllogs.sync");
            list.add("sms.sync");
            list.add("mms.sync");
            list.add("mms.sync.attachments");
            list.add("messages.sync");
        }
        if (list.size() <= 0) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Runs until mms_migrated is stored true. It turns the call-log and message last-sync dates
     * from formatted strings into epoch milliseconds, stored as longs under the same keys. An
     * empty, digits-only or unparsable string is removed instead. If a key already holds a long,
     * getString throws ClassCastException, which is caught so that value stays as it is.
     * mms_migrated is set true at the end whatever happened, so this runs only once.
     */
    @Override
    public void migratePreferences() {
        SharedPreferences migratedPreferences = this.mPreferencesEndPoint.getSharedPreferences();
        // A missing flag and a stored false both lead into the migration; the default of true only
        // applies when the key exists, and the contains check already covers that case.
        if (!migratedPreferences.contains("mms_migrated") || !migratedPreferences.getBoolean("mms_migrated", true)) {
            Date date;
            boolean migrationNeeded = false;
            try {
                String lastSyncDate = migratedPreferences.getString("call_logs_last_sync_key", null);
                if (!TextUtils.isEmpty(lastSyncDate)) {
                    // Example: "1234" is digits only and is removed, while a string mConverter can
                    // parse becomes date.getTime() and replaces the string.
                    if (TextUtils.isDigitsOnly(lastSyncDate)) {
                        migrationNeeded = true;
                    } else {
                        try {
                            date = this.mConverter.parseDate(lastSyncDate);
                            // The string is removed first, and the parsed time is then stored as a
                            // long under the same key.
                            this.mPreferencesEndPoint.remove("call_logs_last_sync_key");
                            this.mPreferencesEndPoint.putLong("call_logs_last_sync_key", date.getTime());
                        } catch (ParseException e) {
                            migrationNeeded = true;
                        }
                    }
                } else {
                    migrationNeeded = true;
                }
                if (migrationNeeded) {
                    this.mPreferencesEndPoint.remove("call_logs_last_sync_key");
                }
            } catch (ClassCastException e) {
            }
            // The flag is reset so the message key is judged on its own, not on the call-log
            // result.
            migrationNeeded = false;
            try {
                String messageLastSyncDate = migratedPreferences.getString("message_last_sync_key", null);
                // Unlike the call-log branch, empty and digits-only values are tested in one
                // condition; both lead to removal.
                if (TextUtils.isEmpty(messageLastSyncDate) || TextUtils.isDigitsOnly(messageLastSyncDate)) {
                    migrationNeeded = true;
                } else {
                    try {
                        date = this.mConverter.parseDate(messageLastSyncDate);
                        this.mPreferencesEndPoint.remove("message_last_sync_key");
                        this.mPreferencesEndPoint.putLong("message_last_sync_key", date.getTime());
                    } catch (ParseException e) {
                        migrationNeeded = true;
                    }
                }
                if (migrationNeeded) {
                    this.mPreferencesEndPoint.remove("message_last_sync_key");
                }
            } catch (ClassCastException e) {
            }
            this.mPreferencesEndPoint.putBoolean("mms_migrated", true);
        }
    }

    /**
     * Fills a format string resource with four values: the version name (null if the package
     * lookup fails), the default locale such as en_US, the platform part, and
     * "manufacturer/model". The platform part is "Android", followed by a space and
     * Build.VERSION.RELEASE when a boolean resource says so. An empty model falls back to
     * Build.DEVICE, then to Build.PRODUCT. Example: manufacturer "maker", an empty MODEL and
     * DEVICE "d1" give "maker/d1".
     */
    @SuppressLint({"StringFormatMatches"})
    private String getUserAgent() {
        String uAPositionValue = null;
        try {
            uAPositionValue = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String language = Locale.getDefault().toString();
        StringBuilder sb = new StringBuilder();
        sb.append("Android");
        if (application.getResources().getBoolean(R.bool.aP)) {
            sb.append(" ").append(Build.VERSION.RELEASE);
        }
        String deviceModel = Build.MODEL;
        if (deviceModel.length() == 0) {
            deviceModel = Build.DEVICE;
            if (deviceModel.length() == 0) {
                deviceModel = Build.PRODUCT;
            }
        }
        String deviceFullName = Build.MANUFACTURER + "/" + deviceModel;
        return application.getString(R.string.aC, new Object[]{uAPositionValue, language, sb, deviceFullName});
    }

    /**
     * Undoes initialize(). It unregisters the state listeners and receivers, stops the media scan
     * and the message looper, cleans data storage, cancels every notification and closes the SDK.
     * It needs the injected fields and the application, so it must follow initialize(). A
     * CloudSDKException on close is rethrown unchecked.
     */
    public final void release() {
        this.mNetworkSwitchingDialogs.unregister();
        this.mOfflineModeManager.stopTelephonyListener();
        this.mOfflineAccessManager.stopTelephonyListener();
        this.mSyncConfigurationPrefHelper.unregister();
        this.mTelephonyState.unregister();
        this.mBatteryState.unregister();
        this.mConnectivityState.unregister();
        // GCM state is unregistered only when initialize() registered it, judged by the same flag.
        if (this.gcmEnabled) {
            this.mGcmState.unregister();
        }
        this.application.getApplicationContext().unregisterReceiver(this.mWifiConnectionStateListener.getPrimaryReceiver());
        this.application.getApplicationContext().unregisterReceiver(this.mWifiConnectionStateListener.getSecondaryReceiver());
        this.application.getApplicationContext().unregisterReceiver(this.mWifiConnectionStateListener.getTertiaryReceiver());
        if (this.timeChangeReceiver != null) {
            this.application.getApplicationContext().unregisterReceiver(this.timeChangeReceiver);
            this.timeChangeReceiver = null;
        }
        // The provider's get() supplies the scanner to stop.
        this.mLocalMediaScannerProvider.get().stopScan();
        if (this.mMessageLooperThread != null) {
            this.mMessageLooperThread.quit();
        }
        this.mDataStorage.cleanUp("application.SyncDrive", true, this.mApiConfigManager.getUploadFolderName());
        cancelAllNotifications();
        try {
            CloudSDK.closeInstance();
        } catch (CloudSDKException exc) {
            throw new RuntimeException(exc.getMessage(), exc);
        }
    }

    /**
     * Static, so a Service or any other Context can send it without the instance; the broadcast
     * carries no extras.
     */
    public static void sendExitBroadcast(Context context) {
        Intent intent = new Intent("com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT");
        context.sendBroadcast(intent);
    }

    /**
     * Clears everything, NAB data included, and passes no last login id, so last.sync.prefs is
     * left as it was.
     */
    public final void clearAppData(boolean clearSyncedData) {
        clearAllData(clearSyncedData, true, null);
    }

    /**
     * Puts the stored data back into a signed-out state while keeping two one-time flags.
     * clearNabData only has an effect when the NAB resource flag is on. A non-empty lastLoginId is
     * stored so onAuthenticated can compare it with the next user. Failures of the list cache and
     * the vault database are ignored, so the remaining steps still run.
     */
    public final void clearAllData(boolean clearSyncedData, boolean clearNabData, String lastLoginId) {
        this.mApiConfigManager.resetUserConfiguration();
        try {
            this.mListCacheManager.clear();
        } catch (RuntimeException e) {
        }
        this.mFileCacheManager.clear();
        this.mSyncConfigurationPrefHelper.setSettingsApplied(false);
        // Read before clear() and written back after it, so these flags survive the wipe. Only a
        // true value is written back; a false one stays absent.
        boolean dataClassSettingsActioned = this.mPreferencesEndPoint.getBoolean("dataclass_settings_actioned");
        boolean restoreIntercepted = this.mPreferencesEndPoint.getBoolean("restore_notif_chk_attempted");
        this.mPreferencesEndPoint.clear();
        if (dataClassSettingsActioned) {
            this.mPreferencesEndPoint.putBoolean("dataclass_settings_actioned", true);
        }
        if (restoreIntercepted) {
            this.mPreferencesEndPoint.putBoolean("restore_notif_chk_attempted", true);
        }
        // The upload and download counters restart at 0.
        this.mPreferenceManager.setUploadCount(0);
        this.mPreferenceManager.setDownloadCount(0);
        // Uses the same NAB resource flag that isProvisioned() checks. The reset action gets an
        // EmptyNabResultHandler, so nothing here waits for its outcome.
        if (application.getResources().getBoolean(R.bool.ar) && clearNabData) {
            this.mPreferenceManager.setNabEnabled(false);
            this.mNabManager.getActionHandler().performAction(NabActions.RESET_APP, null, new EmptyNabResultHandler());
        }
        this.mApiConfigUpdater.deleteConfigFiles();
        this.mDataStorage.cleanUp("application.SyncDrive", false, this.mApiConfigManager.getUploadFolderName());
        // The cache folder is deleted and the temp upload folder recreated right after. If it
        // cannot be created, the folder stays missing.
        this.mDataStorage.deleteFolder(this.mDataStorage.getCachePath(), false);
        this.mDataStorage.createNoMediaFile(this.mApiConfigManager.getUploadPath());
        // The synced-data hashtable is cleared only when clearSyncedData is true; otherwise it
        // survives the wipe.
        if (clearSyncedData) {
            this.mHashtableWrapperProvider.get().clear();
        }
        this.mThumbnailRetryHash.clear();
        this.mPlayNowHandlerProvider.get().reset();
        this.mActivityStateHandlerProvider.get().reset();
        // The first wipe sets this field to null, so the check lets a later wipe on the same
        // instance pass over it.
        if (this.mGroupDescriptionItemManager != null) {
            this.mGroupDescriptionItemManager.clear();
            this.mGroupDescriptionItemManager = null;
        }
        // Both tables are emptied in one transaction. If either DELETE fails,
        // setTransactionSuccessful is skipped and endTransaction rolls both back. Any exception,
        // including one from opening the database, is ignored.
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = this.mVaultDatabase.getWritableDatabase();
            try {
                writableDatabase.beginTransaction();
                writableDatabase.execSQL("DELETE FROM file");
                writableDatabase.execSQL("DELETE FROM repository");
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                writableDatabase.endTransaction();
            }
        } catch (Exception e) {
        }
        // commit() writes synchronously, so both preference files are empty on disk before the
        // method goes on.
        SharedPreferences.Editor edit = this.mMessageManagerSharedPreferences.edit();
        edit.clear();
        edit.commit();
        edit = this.application.getApplicationContext().getSharedPreferences("sync.prefs", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        this.mShareStateManager.clear();
        if (this.gcmEnabled) {
            this.mGcmState.reset();
        }
        // Only a non-empty id is stored; onAuthenticated later compares it with the signed-in
        // device id.
        if (!TextUtils.isEmpty(lastLoginId)) {
            SharedPreferences.Editor editor = this.application.getApplicationContext().getSharedPreferences("last.sync.prefs", Context.MODE_PRIVATE).edit();
            editor.putString("last.userid", lastLoginId);
            editor.commit();
        }
        Context context = this.application.getApplicationContext();
        CookieSyncManager cookieSyncMngr;
        // From API 22, CookieManager removes and flushes the cookies itself. Older versions go
        // through CookieSyncManager: all cookies and session cookies are removed between startSync
        // and stopSync, and a final sync forces the change to storage.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Each store is cleared in its own try, so a MessageException from one does not stop the other
     * two.
     */
    private void clearMessageSyncStates() {
        try {
            this.mCallMessageSyncStateStore.clear();
        } catch (MessageException e) {
        }
        try {
            this.mSmsMessageSyncStateStore.clear();
        } catch (MessageException e) {
        }
        try {
            this.mMmsMessageSyncStateStore.clear();
        } catch (MessageException e) {
        }
    }

    /**
     * Destroys the current cache with onDestroy(true) and drops it, so the next
     * getThumbnailCacheManager() builds a new ThumbnailCacheManagerImpl. When no cache is held it
     * does nothing.
     */
    public final void releaseThumbnailCache(boolean contentSynched) {
        if (this.thumbnailCacheManager != null) {
            this.thumbnailCacheManager.onDestroy(true);
            this.thumbnailCacheManager = null;
        }
    }

    /**
     * Picks id 3 for a silent run and 47857 when showNotification is true. ABORT_SILENTLY cancels
     * both ids and posts nothing. FINISHED is posted only while backup_status is not 1; any other
     * state is always posted. A run posted under id 3 also cancels 47857, so only one of the two
     * stays. Example: STARTED with showNotification false posts under 3 and removes 47857.
     */
    @Override
    public final void onBackupStateChanged(SyncUtils$BACKUP_STATE state, SyncUtils$BACKUP_INFO backup_info, boolean showNotification) {
        int i = 3;
        if (SyncUtils$BACKUP_INFO.ABORT_SILENTLY == backup_info) {
            ((NotificationManager) this.application.getSystemService("notification")).cancel(3);
            ((NotificationManager) this.application.getSystemService("notification")).cancel(47857);
            return;
        }
        if (showNotification) {
            i = 47857;
        }
        if (state == SyncUtils$BACKUP_STATE.FINISHED) {
            if (this.mPreferencesEndPoint.getInt("backup_status") != 1) {
                ((NotificationManager) this.application.getSystemService("notification")).notify(i, buildBackupNotification(this.application, state, backup_info, i));
            }
        } else {
            ((NotificationManager) this.application.getSystemService("notification")).notify(i, buildBackupNotification(this.application, state, backup_info, i));
        }
        if (!showNotification) {
            ((NotificationManager) this.application.getSystemService("notification")).cancel(47857);
        }
    }

    /**
     * Shows one of two string resources in the upload status screen, chosen by silent.
     */
    @Override
    public final void updateUploadStatus(boolean silent) {
        int key;
        if (silent) {
            key = R.string.aV;
        } else {
            key = R.string.gi;
        }
        this.mUploadStatusActivityUtils.showStatus(this.application.getString(key));
    }

    @Override
    public final void resetUploadStatusUi() {
        this.mUploadStatusUiUpdater.update(false);
    }

    @Override
    public final FileAction createUploadFileAction(boolean silent, boolean isContentList) {
        return this.mUploadFileActionFactory.create(this.application, silent, isContentList);
    }

    /**
     * Creates the action first, then starts the upload queue only when it is not running, after
     * clearing any earlier cancel. The first start argument is 2 for a manual upload and -1
     * otherwise; the second is always 0.
     */
    @Override
    public final FileAction startUploadFileAction(boolean isManual) {
        UploadFileAction action = this.mUploadFileActionFactory.createUploadAction(this.application, true);
        if (!this.mUploadQueue.isRunning()) {
            this.mUploadQueue.setCancelled(false);
            this.mUploadQueue.start(isManual ? 2 : -1, 0);
        }
        return action;
    }

    @Override
    public final FileAction createDownloadFileAction(long downloadFileSize) {
        return this.mDownloadFileActionFactory.create(downloadFileSize);
    }

    @Override
    public final void cancelAllNotifications() {
        ((NotificationManager) this.application.getSystemService("notification")).cancelAll();
    }

    @Override
    public final void cancelNotification(int notificationId) {
        ((NotificationManager) this.application.getSystemService("notification")).cancel(notificationId);
    }

    /**
     * Builds the notification with createNotification() and posts only a non-null result, under
     * the same id.
     */
    @Override
    public final void postNotification(int notificationId) {
        Notification notification = createNotification(notificationId);
        if (notification != null) {
            ((NotificationManager) this.application.getSystemService("notification")).notify(notificationId, notification);
        }
    }

    /**
     * backup_info picks the content text, which is empty for NONE and for unlisted values; state
     * picks the title, ticker and tap target. FINISHED and CANCELLED both tap through
     * ClearNotifsBroadcastReceiver with the id as the notifid extra and differ only in their
     * ticker. Any other state returns null.
     */
    private Notification buildBackupNotification(Context activityContext, SyncUtils$BACKUP_STATE state, SyncUtils$BACKUP_INFO backup_info, int notificationId) {
        // NotificationFactory supplies the builder, with the same small icon as the other
        // notifications here.
        NotificationCompat.Builder notifBuilder = NotificationFactory.createBuilder(activityContext, R.drawable.cm);
        String tickerText;
        switch (backup_info) {
            case NONE:
                tickerText = "";
                break;
            case NO_DATA:
                tickerText = this.application.getString(R.string.aX);
                break;
            case NO_WIFI:
                tickerText = this.application.getString(R.string.bc);
                break;
            case NO_WIFI_OR_MOBILE:
                tickerText = this.application.getString(R.string.bd);
                break;
            case BATTERY_LOW:
                tickerText = this.application.getString(R.string.aZ);
                break;
            case NOT_ALLOWED_WHILE_ROAMING:
                tickerText = this.application.getString(R.string.bf);
                break;
            case NO_DATA_TYPES:
                tickerText = this.application.getString(R.string.ba);
                break;
            case NO_STORAGE:
                tickerText = this.application.getString(R.string.bb);
                break;
            case WIFI_CANCELED:
                tickerText = this.application.getString(R.string.bg);
                break;
            default:
                tickerText = "";
                break;
        }
        switch (state) {
            case STARTED:
                // An empty Intent with request code 0 means tapping does nothing beyond what the
                // platform does.
                notifBuilder.setContentIntent(PendingIntent.getActivity(activityContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).setContentTitle(activityContext.getText(R.string.wr)).setContentText(tickerText).setTicker(activityContext.getText(R.string.aY));
                break;
            case FINISHED:
                Intent cancelIntent = new Intent(activityContext, ClearNotifsBroadcastReceiver.class);
                cancelIntent.putExtra("notifid", notificationId);
                // Tapping sends the clear-notifications broadcast carrying this id. The id is also
                // the request code, so each id keeps its own PendingIntent.
                notifBuilder.setContentIntent(PendingIntent.getBroadcast(activityContext, notificationId, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT)).setContentTitle(activityContext.getText(R.string.gi)).setContentText(tickerText).setTicker(activityContext.getString(R.string.aW));
                break;
            case CANCELLED:
                Intent intent = new Intent(activityContext, ClearNotifsBroadcastReceiver.class);
                intent.putExtra("notifid", notificationId);
                notifBuilder.setContentIntent(PendingIntent.getBroadcast(activityContext, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT)).setContentTitle(activityContext.getText(R.string.gi)).setContentText(tickerText).setTicker(activityContext.getString(R.string.aV));
                break;
            default:
                // A null builder makes the method return null instead of building.
                notifBuilder = null;
                break;
        }
        return notifBuilder != null ? notifBuilder.build() : null;
    }

    /**
     * Errors are shown through WarningFactory, with the application as the context.
     */
    @Override
    public void onError(String message) {
        this.mWarningFactory.showError(this.application, message);
    }

    /**
     * Case-insensitive lookup, so "PDF" finds the "pdf" entry. A null or empty extension, an
     * unknown key, a null mapping or an entry equal to R.drawable.K all return defaultIconId.
     * Requires initialize() to have filled the map.
     */
    public static int getFileIconResource(String extension, int defaultIconId) {
        String key;
        Integer iconId;
        if (!(extension == null || extension.equals(""))) {
            // toLowerCase() uses the default locale.
            key = extension.toLowerCase();
            if (fileIconMap.containsKey(key)) {
                iconId = fileIconMap.get(key);
                if (iconId != null && iconId.intValue() != R.drawable.K) {
                    return iconId.intValue();
                }
            }
        }
        return defaultIconId;
    }

    /**
     * Each known id picks its own title, text, ticker and tap target, and any other id gets the
     * message backup text worked out below. All ids then share the small icon, the current time,
     * the local-only flag and, from API 21, the colour resource. The per-id flags are added after
     * build().
     */
    @Override
    public final Notification createNotification(int notificationId) {
        Notification notification = null;
        // Defaults used unless an id replaces them: a broadcast to ClearNotifsBroadcastReceiver as
        // the tap target and a string resource as the title.
        Intent clearNotifsIntent = new Intent(this.application, ClearNotifsBroadcastReceiver.class);
        CharSequence notificationTitle = this.application.getText(R.string.aB);
        CharSequence tickerText;
        CharSequence messageText = null;
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this.application);
        PendingIntent notificationIntent;
        // 17325 taps to the clear receiver, carrying its id as notifid.
        if (notificationId == 17325) {
            notificationTitle = this.application.getText(R.string.iR);
            messageText = this.application.getText(R.string.iQ);
            clearNotifsIntent.putExtra("notifid", notificationId);
            // The id is the request code so each notification's PendingIntent stays distinct.
            // FLAG_CANCEL_CURRENT replaces an earlier one of the same id.
            notificationIntent = PendingIntent.getBroadcast(this.application, notificationId, clearNotifsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            tickerText = notificationTitle;
        } else if (notificationId == 17903) {
            // 17903 only triggers addAccount. The shared builder still runs, giving a notification
            // with the default title and no text, ticker or tap target.
            this.mNabUiUtils.addAccount();
            notificationIntent = null;
            tickerText = null;
        } else if (notificationId == 2) {
            messageText = this.application.getString(R.string.wr);
            // Id 2 reuses the clear receiver intent without a notifid extra and updates any
            // earlier PendingIntent in place.
            notificationIntent = PendingIntent.getBroadcast(this.application, notificationId, clearNotifsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            tickerText = null;
        } else if (notificationId == 20750) {
            tickerText = this.application.getString(R.string.dx);
            messageText = this.application.getString(R.string.sB);
            Intent fromNotificationIntent = new Intent(this.application, RestoreActivity.class);
            fromNotificationIntent.putExtra("called_from_notification", true);
            // cert_bytes carries the certificate bytes from PackageSignatureHelper to
            // RestoreActivity; 17900 does the same for ContactSnapshotFoundActivity.
            fromNotificationIntent.putExtra("cert_bytes", this.mPackageSignatureHelperProvider.get().getCertificateBytes());
            notificationIntent = PendingIntent.getActivity(this.application, notificationId, fromNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationTitle = tickerText;
        } else if (notificationId == 17900) {
            tickerText = this.application.getString(R.string.iO);
            messageText = this.application.getString(R.string.iS);
            Intent fromNotificationIntent = new Intent(this.application, ContactSnapshotFoundActivity.class);
            fromNotificationIntent.putExtra("cert_bytes", this.mPackageSignatureHelperProvider.get().getCertificateBytes());
            notificationIntent = PendingIntent.getActivity(this.application, notificationId, fromNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationTitle = tickerText;
        } else if (notificationId == 53657) {
            messageText = this.application.getString(R.string.oH);
            // 53657, 15612 and 15613 tap to an empty, immutable broadcast Intent, so the tap
            // carries no action.
            notificationIntent = PendingIntent.getBroadcast(this.application, notificationId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            tickerText = null;
        } else if (notificationId == 15612) {
            messageText = this.application.getString(R.string.cx);
            notificationIntent = PendingIntent.getBroadcast(this.application, notificationId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            tickerText = null;
        } else if (notificationId == 15613) {
            messageText = this.application.getString(R.string.cw);
            notificationIntent = PendingIntent.getBroadcast(this.application, notificationId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            tickerText = null;
        } else if (notificationId == 21006) {
            Intent permissionErrorIntent = new Intent(this.application, MainMenuActivity.class);
            permissionErrorIntent.putExtra("permission_notification_error", true);
            notificationTitle = this.application.getString(R.string.nO);
            messageText = this.application.getString(R.string.nN);
            notificationIntent = PendingIntent.getActivity(this.application, notificationId, permissionErrorIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 21006 opens MainMenuActivity with the permission error extra and is removed when
            // tapped.
            notifBuilder.setAutoCancel(true);
            tickerText = notificationTitle;
        } else {
            List<MessageType> activeMessageTypes = new ArrayList<>();
            // Off Wi-Fi, message backup follows the "pause upon roaming" setting when it has been set
            boolean backupAllowed = !isWifiConnected() && this.mPreferencesEndPoint.getSharedPreferences().contains("settings_pause_sync_backup_upon_roaming")
                    ? !this.mPreferencesEndPoint.getBoolean("settings_pause_sync_backup_upon_roaming") : true;
            // Example: off Wi-Fi with the roaming pause stored as true, backupAllowed is false,
            // the list stays empty and case 0 applies. On Wi-Fi, or when the setting was never
            // stored, both checks below run.
            if (backupAllowed) {
                if (this.mSyncConfigurationPrefHelper.isSyncEnabled("calllogs.sync") && this.mApiConfigManager.isCallLogsBackupEnabled()) {
                    activeMessageTypes.add(MessageType.CALL);
                }
                if (this.mSyncConfigurationPrefHelper.isSyncEnabled("messages.sync") && this.mApiConfigManager.isMessagesBackupEnabled()) {
                    activeMessageTypes.add(MessageType.SMS);
                    activeMessageTypes.add(MessageType.MMS);
                }
            }
            String backupMessage;
            // The count decides the text. 0 gives a default string; 1 (calls only) and 3 (calls,
            // SMS and MMS) depend on one boolean resource, and 2 (SMS and MMS) on another. When
            // the text is suppressed, the notification gets neither text nor a tap target.
            switch (activeMessageTypes.size()) {
                case 0:
                    backupMessage = this.application.getResources().getString(R.string.tn);
                    break;
                case 1:
                    if (this.application.getResources().getBoolean(R.bool.ay)) {
                        backupMessage = this.application.getResources().getString(R.string.sw);
                    } else {
                        backupMessage = null;
                    }
                    break;
                case 2:
                    if (this.application.getResources().getBoolean(R.bool.aE)) {
                        backupMessage = this.application.getResources().getString(R.string.sA);
                    } else {
                        backupMessage = null;
                    }
                    break;
                case 3:
                    if (this.application.getResources().getBoolean(R.bool.ay)) {
                        backupMessage = this.application.getResources().getString(R.string.sv);
                    } else {
                        backupMessage = null;
                    }
                    break;
                default:
                    backupMessage = this.application.getResources().getString(R.string.tn);
                    break;
            }
            if (backupMessage != null) {
                notificationIntent = PendingIntent.getBroadcast(this.application, notificationId, clearNotifsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                notificationIntent = null;
            }
            messageText = backupMessage;
            tickerText = null;
        }
        notifBuilder.setSmallIcon(R.drawable.cm).setWhen(System.currentTimeMillis()).setContentTitle(notificationTitle).setContentText(messageText).setContentIntent(notificationIntent);
        // A null or empty ticker falls back to the message text.
        if (TextUtils.isEmpty(tickerText)) {
            notifBuilder.setTicker(messageText);
        } else {
            notifBuilder.setTicker(tickerText);
        }
        // Local-only keeps the notification off bridged devices such as watches.
        notifBuilder.setLocalOnly(true);
        if (Build.VERSION.SDK_INT >= 21) {
            notifBuilder.setColor(ContextCompat.getColor(this.application, R.color.n));
        }
        notification = notifBuilder.build();
        // FLAG_NO_CLEAR lets 53657 survive "clear all". FLAG_AUTO_CANCEL makes 20750 and 17900
        // close when tapped.
        if (notificationId == 53657) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else if (notificationId == 20750) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else if (notificationId == 17900) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        return notification;
    }

    /**
     * A change of lcid restarts GCM registration.
     */
    @Override
    public final void lcidChanged() {
        this.mGcmRegistrationManager.startRegistration();
    }

    /**
     * Sets transfer flag 4 on each queue that has started; onAuthenticated clears the same flag.
     */
    @Override
    public final void onAuthenticationFailed(boolean wrongPassword) {
        if (this.mUploadQueue.isStarted()) {
            this.mUploadQueue.setTransferFlag(4);
        }
        if (this.mDownloadQueue.isStarted()) {
            this.mDownloadQueue.setTransferFlag(4);
        }
    }

    /**
     * Compares the stored device id with the last user remembered by a wipe, stores the current
     * SIM, signs in to NAB, and clears the push preference files that lack this device id's key.
     */
    @Override
    public final void onAuthenticated() {
        String lastLoggedUserId = this.application.getApplicationContext().getSharedPreferences("last.sync.prefs", Context.MODE_PRIVATE).getString("last.userid", null);
        String storedDeviceId = this.mAuthenticationStorage.getStoredDeviceId();
        // Message sync states are cleared only when both ids exist and differ. Example: a
        // remembered "a" and a stored "b" clear them, while "a" and "a", or either id empty, keep
        // them.
        if (!(TextUtils.isEmpty(storedDeviceId) || TextUtils.isEmpty(lastLoggedUserId) || storedDeviceId.equals(lastLoggedUserId))) {
            clearMessageSyncStates();
        }
        // Once a device id is known, last.userid is removed (putString with null removes the key),
        // so the comparison is made only once.
        if (!TextUtils.isEmpty(storedDeviceId)) {
            SharedPreferences.Editor editor = this.application.getApplicationContext().getSharedPreferences("last.sync.prefs", Context.MODE_PRIVATE).edit();
            editor.putString("last.userid", null);
            editor.commit();
        }
        this.mAuthenticationStorage.clearPreferences();
        // Flag 4 is cleared only on queues that have started, matching onAuthenticationFailed.
        if (this.mUploadQueue.isStarted()) {
            this.mUploadQueue.clearTransferFlag(4);
        }
        if (this.mDownloadQueue.isStarted()) {
            this.mDownloadQueue.clearTransferFlag(4);
        }
        // NAB signs in only when contacts backup is enabled, using the NAB URL and the auth token.
        // Any exception is ignored, so the rest still runs.
        if (this.mApiConfigManager.isContactsBackupEnabled()) {
            try {
                this.mNabManager.authenticate(this.mApiConfigManager.getNabUrl(), this.mAuthenticationStorage.getToken());
            } catch (NabException e) {
            } catch (Exception e) {
            }
        }
        // The device id is read again here and given to instrumentation as its lcid.
        String deviceId = this.mAuthenticationStorage.getStoredDeviceId();
        InstrumentationManager instrumentationManager = this.mInstrumentationManager;
        instrumentationManager.setLcid(deviceId);
        // The SIM the user signed in with (formatted as SimStateReceiver compares it), so a
        // removed or replaced SIM logs the user out.
        try {
            String imsi = ((TelephonyManager) this.application.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            if (!TextUtils.isEmpty(ApiConfigManager.formatImsi(imsi))) {
                this.mPreferencesEndPoint.putString("lastIMSI", ApiConfigManager.formatImsi(imsi));
            }
        } catch (RuntimeException e) {
            // no SIM or no permission to read it: nothing to compare later
        }
        // Each file is cleared whole when it lacks the key built from this device id. Example: id
        // "7" with no "notification7" key empties PushNotificationPrefs; NotificationTypePrefs is
        // checked the same way with "notification_type_normal7".
        SharedPreferences pushPrefs = this.application.getSharedPreferences("PushNotificationPrefs", Context.MODE_PRIVATE);
        if (!pushPrefs.contains("notification" + deviceId)) {
            pushPrefs.edit().clear().commit();
        }
        SharedPreferences notifTypePrefs = this.application.getSharedPreferences("NotificationTypePrefs", Context.MODE_PRIVATE);
        if (!notifTypePrefs.contains("notification_type_normal" + deviceId)) {
            notifTypePrefs.edit().clear().commit();
        }
    }

    /**
     * Repairs in-progress flags that outlived their work. An upload or download flag whose queue
     * is not running is set false, and a sync that is enabled but not running sets backup_status
     * to 3. Only when something was repaired are all notifications cancelled, through the injected
     * NotificationCreator.
     */
    public final void resetStaleSyncFlags() {
        boolean needCleanup = false;
        boolean isDownloadInProgress = this.mPreferencesEndPoint.getBoolean("is_download_in_progress_key");
        boolean isUploadInProgress = this.mPreferencesEndPoint.getBoolean("is_upload_in_progress_key");
        boolean isSyncRunning = this.mSyncUtils.isSyncEnabled();
        if (isDownloadInProgress && !this.mDownloadQueue.isRunning()) {
            this.mPreferencesEndPoint.putBoolean("is_download_in_progress_key", false);
            needCleanup = true;
        }
        if (isUploadInProgress && !this.mUploadQueue.isRunning()) {
            this.mPreferencesEndPoint.putBoolean("is_upload_in_progress_key", false);
            needCleanup = true;
        }
        if (isSyncRunning && !this.mSyncUtils.isSyncRunning()) {
            this.mPreferencesEndPoint.putInt("backup_status", 3);
            needCleanup = true;
        }
        if (needCleanup) {
            this.mNotificationCreator.cancelAllNotifications();
        }
    }

    /**
     * Clears shutting-down, marks storage initialized and the state STARTING, and repairs stale
     * flags. Only then does it call onApplicationStarted, so the config manager hears of the start
     * after the flags are consistent. reset() also calls it after a wipe.
     */
    public final void startSync() {
        this.mApiConfigManager.setShuttingDown(false);
        if (!this.mDataStorage.initialized) {
            this.mDataStorage.initialized = true;
        }
        this.mApiConfigManager.setApplicationState(ApplicationState.STARTING);
        resetStaleSyncFlags();
        this.mApiConfigManager.onApplicationStarted();
    }

    /**
     * Id 1 is gated by one resource flag, ids 2001 and 2002 by another, and every other id is
     * always shown. A new post replaces an earlier one with the same id. The tap target is an
     * empty Intent with request code 0 and FLAG_CANCEL_CURRENT. When suppressed, nothing is posted.
     */
    private void showNotification(int notificationId, String message) {
        // The title is a fixed string resource, and message serves as both text and ticker.
        CharSequence contentTitle = this.application.getText(R.string.aB);
        boolean showError;
        switch (notificationId) {
            case 1:
                showError = this.application.getResources().getBoolean(R.bool.aA);
                break;
            case 2001:
            case 2002:
                showError = this.application.getResources().getBoolean(R.bool.aE);
                break;
            default:
                showError = true;
                break;
        }
        if (showError) {
            NotificationFactory$NotificationWrapper notifWrapper = this.mNotificationFactory.createNotification(this.application.getApplicationContext(), R.drawable.cm, message, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL);
            notifWrapper.setLatestEventInfo(contentTitle, message, null);
            notifWrapper.getNotification().contentIntent = PendingIntent.getActivity(this.application, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((NotificationManager) this.application.getSystemService("notification")).notify(notificationId, notifWrapper.getNotification());
            return;
        }
    }

    /**
     * Four string resource ids go to WarningButtonsActivity as the TITLE, HEAD, BODY and BUTTON
     * extras.
     */
    @Override
    public final void showWarningDialog() {
        Bundle warningData = new Bundle();
        warningData.putInt("TITLE", R.string.vl);
        warningData.putInt("HEAD", R.string.vk);
        warningData.putInt("BODY", R.string.vj);
        warningData.putInt("BUTTON", R.string.oM);
        Intent warningIntent = new Intent(this.application, WarningButtonsActivity.class);
        warningIntent.putExtras(warningData);
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP and
        // SINGLE_TOP are added, so an existing instance is reused.
        warningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        warningIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.application.startActivity(warningIntent);
    }

    /**
     * The text follows the number of message types, from 1 to 3; an empty list or more than three
     * shows nothing. Restore and backup results share id 2002, so each replaces the other.
     */
    @Override
    public final void notifyMessageRestoreResult(List<MessageType> messageTypes) {
        switch (messageTypes.size()) {
            case 1:
                showNotification(2002, this.application.getResources().getString(R.string.ss));
                return;
            case 2:
                showNotification(2002, this.application.getResources().getString(R.string.sy));
                return;
            case 3:
                showNotification(2002, this.application.getResources().getString(R.string.sx));
                return;
            default:
                return;
        }
    }

    /**
     * Same counts as the restore result, with backup texts under the shared id 2002.
     */
    @Override
    public final void notifyMessageBackupResult(List<MessageType> messageTypes) {
        switch (messageTypes.size()) {
            case 1:
                showNotification(2002, this.application.getResources().getString(R.string.sw));
                return;
            case 2:
                showNotification(2002, this.application.getResources().getString(R.string.sA));
                return;
            case 3:
                showNotification(2002, this.application.getResources().getString(R.string.sv));
                return;
            default:
                return;
        }
    }

    /**
     * Copy results use id 2001, which showNotification gates by the same resource as 2002.
     */
    @Override
    public final void notifyMessageCopyResult(List<MessageType> messageTypes) {
        switch (messageTypes.size()) {
            case 1:
                showNotification(2001, this.application.getResources().getString(R.string.st));
                return;
            case 2:
                showNotification(2001, this.application.getResources().getString(R.string.sz));
                return;
            case 3:
                showNotification(2001, this.application.getResources().getString(R.string.su));
                return;
            default:
                return;
        }
    }

    /**
     * Status and summary share id 1 with the NAB results, so each post replaces the last.
     */
    @Override
    public final void showContactsStatusNotification() {
        showNotification(1, this.application.getResources().getString(R.string.aR));
    }

    @Override
    public final void showContactsSummaryNotification() {
        showNotification(1, this.application.getResources().getString(R.string.aQ));
    }

    /**
     * Codes 5, 6, 8 and 10 each have a text, and any other code gets the same text as 6. Only code
     * 8 taps through to the contact upload status action, with pause_reason 256. The observer
     * hears that the sync finished whatever the code.
     */
    @Override
    public final void onNabSyncError(int responseCode) {
        if (responseCode == 5) {
            showNotification(1, this.application.getResources().getString(R.string.qv));
        } else if (responseCode == 6) {
            showNotification(1, this.application.getResources().getString(R.string.ds));
        } else if (responseCode == 8) {
            showNotificationWithIntent(1, this.application.getResources().getString(R.string.dt), new Intent("com.bridato.syncdrive.intent.action.CONTACT_UPLOAD_STATUS").putExtra("pause_reason", 256));
        } else if (responseCode == 10) {
            showNotification(1, this.application.getResources().getString(R.string.dv));
        } else {
            showNotification(1, this.application.getResources().getString(R.string.ds));
        }
        if (this.nabSyncObserver != null) {
            this.nabSyncObserver.onSyncFinished();
        }
    }

    /**
     * Chooses between two texts by whether the last sync added contacts; missing sync information
     * counts as zero.
     */
    @Override
    public final void onNabSyncSucceeded() {
        NabSyncInformations syncInformations = this.mNabManager.getNabSyncManager().getSyncInformations();
        int numberOfNewContacts = 0;
        if (syncInformations != null) {
            numberOfNewContacts = syncInformations.getLastSyncNewContacts();
        }
        if (numberOfNewContacts > 0) {
            showNotification(1, this.application.getResources().getString(R.string.aS));
        } else {
            showNotification(1, this.application.getResources().getString(R.string.ww));
        }
        if (this.nabSyncObserver != null) {
            this.nabSyncObserver.onSyncFinished();
        }
    }

    /**
     * Uses the same text as the generic error codes of onNabSyncError.
     */
    @Override
    public final void onNabSyncFailed() {
        showNotification(1, this.application.getResources().getString(R.string.ds));
        if (this.nabSyncObserver != null) {
            this.nabSyncObserver.onSyncFinished();
        }
    }

    /**
     * Id 3 is the id onBackupStateChanged uses for silent runs, so the status and summary replace
     * that notification and each other.
     */
    @Override
    public final void showBackupStatusNotification() {
        showNotification(3, this.application.getResources().getString(R.string.qV));
    }

    @Override
    public final void showBackupSummaryNotification() {
        showNotification(3, this.application.getResources().getString(R.string.qU));
    }

    /**
     * Two one-time steps, each guarded by a stored key and each refreshing the repository config
     * first. The repository key is set only after ensureRepository returns, so a ModelException
     * leaves it unset for the next call. The upload folder is created at "/" with DeviceType
     * Mobile and is recorded only when createFolder returns non-null. An empty folder name skips
     * this step without recording it.
     */
    @Override
    public final void createDefaultRepositoryAndFolders() throws ModelException {
        if (!this.mPreferencesEndPoint.getBoolean("repoandfoldercreatedkey")) {
            this.mApiConfigManager.refreshRepositoryConfig();
            this.mRepositoryManagerProvider.get().ensureRepository(this.mRepositoryHelperUtils);
            this.mPreferencesEndPoint.putBoolean("repoandfoldercreatedkey", true);
        }
        String uploadFolderName = this.mApiConfigManager.getUploadFolderName();
        if (!this.mPreferencesEndPoint.getBoolean("uploadfoldercreatedkey") && !TextUtils.isEmpty(uploadFolderName)) {
            this.mApiConfigManager.refreshRepositoryConfig();
            RemoteFolderManager remoteFolderManager = this.mFolderManagerProvider.get();
            ItemRepositoryQuery itemRepositoryQuery = new ItemRepositoryQuery();
            itemRepositoryQuery.setRepositoryName(this.mApiConfigManager.getRepositoryName());
            HashMap<String, String> properties = new HashMap<>();
            properties.put("DeviceType", "Mobile");
            FolderItem folderItem = new FolderItem(uploadFolderName, "/", properties, null);
            if (remoteFolderManager.createFolder(itemRepositoryQuery, folderItem) != null) {
                this.mPreferencesEndPoint.putBoolean("uploadfoldercreatedkey", true);
            }
        }
    }

    /**
     * Tapping the notification opens NabSplashLogoActivity.
     */
    @Override
    public final void showNabSetupNotification(int notificationId) {
        String message = this.application.getResources().getString(R.string.be);
        Intent intent = new Intent(this.application.getApplicationContext(), NabSplashLogoActivity.class);
        // Up to API 11, only FLAG_ACTIVITY_NEW_TASK is used. Later versions use NEW_TASK plus
        // CLEAR_TASK, so the splash starts on a fresh task.
        if (Build.VERSION.SDK_INT <= 11) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        showNotificationWithIntent(notificationId, message, intent);
    }

    /**
     * Unlike showNotification, it is not gated by resources and taps to the caller's intent. The
     * PendingIntent uses request code 0 with FLAG_CANCEL_CURRENT, so an earlier one for an equal
     * intent is cancelled and replaced. The notification replaces any earlier one with the same
     * id.
     */
    private void showNotificationWithIntent(int notificationId, String message, Intent intent) {
        NotificationFactory$NotificationWrapper notificationWrapper = this.mNotificationFactory.createNotification(this.application, R.drawable.cm, message, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL);
        notificationWrapper.setLatestEventInfo(this.application.getText(R.string.aB), message, null);
        notificationWrapper.getNotification().contentIntent = PendingIntent.getActivity(this.application, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((NotificationManager) this.application.getSystemService("notification")).notify(notificationId, notificationWrapper.getNotification());
    }

    /**
     * synchronized so that two first calls cannot both build a cache. The instance stays until
     * releaseThumbnailCache drops it.
     */
    @Override
    public final synchronized ThumbnailCacheManager getThumbnailCacheManager() {
        if (this.thumbnailCacheManager == null) {
            this.thumbnailCacheManager = new ThumbnailCacheManagerImpl(this.application, this.mResources, this.mLog, this.mLocalThumbnailsFactory, this.mDeviceProperties, this.mDownloader, this.mNetworkStatusProvider, this.mThumbnailCachingConfig, this.mDataStorage, this.mPicturesHelper, this.mFileContentMapper, this.mThumbnailRetryHash, this.mThumbnailConfigHelper, this.mIsMctStandalone);
        }
        return this.thumbnailCacheManager;
    }

    @Override
    public final boolean isAppInForeground() {
        return this.mActivityRuntimeState.isForeground();
    }

    /**
     * A boolean resource decides: NAB-based builds use the NAB provisioning state, others plain
     * authentication. clearAllData checks the same resource before resetting NAB.
     */
    public final boolean isProvisioned() {
        boolean isProvisionedFlag;
        boolean isNabBased = this.mResources.getBoolean(R.bool.ar);
        if (isNabBased) {
            isProvisionedFlag = this.mNabUtil.isStateProvisioned();
        } else {
            isProvisionedFlag = this.mAuthenticationStorage.isAuthenticated();
        }
        return isProvisionedFlag;
    }

    /**
     * Scans every network entry for a connected one whose type name is WIFI, ignoring case;
     * returns false if none matches.
     */
    private boolean isWifiConnected() {
        boolean isIncomingWifiConnected = false;
        for (NetworkInfo networkInfo : this.mConnectivityManager.getAllNetworkInfo()) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected()) {
                    isIncomingWifiConnected = true;
                    break;
                }
            }
        }
        return isIncomingWifiConnected;
    }

    // ---------------------------------------------------------------------------------------------
    // Contacts backup (SyncListener)

    /**
     * True while a media, message or contacts backup is marked running (status 1; a stale 1 is
     * rewritten to 3 at startup).
     */
    @Override
    public final boolean isBackupRunning() {
        return this.mPreferencesEndPoint.getInt("backup_status") == 1
                || this.mPreferencesEndPoint.getInt("mm_backup_status") == 1
                || this.mPreferencesEndPoint.getInt("contacts_backup_status") == 1;
    }

    @Override
    public final void onContactsBackupStarting() {
        showContactsStatusNotification();
    }

    @Override
    public final void onContactsBackupStarted() {
        this.mInstrumentationManager.trackAction("ContactsBackupStarted");
    }

    /**
     * Routed to onNabSyncError, so the error code follows that method's table and the observer is
     * told.
     */
    @Override
    public final void onContactsBackupFailed(int errorCode) {
        onNabSyncError(errorCode);
    }

    /**
     * The status notification goes away and the observer hears that the sync finished.
     */
    @Override
    public final void onContactsBackupCancelled() {
        cancelNotification(1);
        if (this.nabSyncObserver != null) {
            this.nabSyncObserver.onSyncFinished();
        }
    }

    /**
     * Routed to onNabSyncSucceeded, which picks the text and tells the observer.
     */
    @Override
    public final void onContactsBackupCompleted() {
        onNabSyncSucceeded();
    }

    /**
     * The contacts status notification (id 1) shows while a contacts action of the share screens
     * runs.
     */
    @Override
    public final void onNabActionStarted() {
        showContactsStatusNotification();
    }

    /**
     * Completion and cancel both remove the id 1 notification, including any contacts result
     * posted there.
     */
    @Override
    public final void onNabActionCompleted() {
        cancelNotification(1);
    }

    @Override
    public final void onNabActionCancelled() {
        cancelNotification(1);
    }

    // ---------------------------------------------------------------------------------------------
    // Availability, icons and the end of a content transfer

    /**
     * True once initialize() has run and a user is provisioned, so the main menu can be used.
     */
    public final boolean isAvailable() {
        return this.objectGraph != null && isProvisioned();
    }

    /**
     * The icon of a file name or extension (the part after the last dot, if any), or
     * defaultIconId when none is known.
     */
    public static int getDrawableResource(String resourceKey, int defaultIconId) {
        String extension = resourceKey;
        // Example: "a.tar.gz" gives "gz", and "notes." gives an empty extension and so the
        // default. A name without a dot is used whole.
        if (resourceKey != null && resourceKey.lastIndexOf('.') >= 0) {
            extension = resourceKey.substring(resourceKey.lastIndexOf('.') + 1);
        }
        return getFileIconResource(extension, defaultIconId);
    }

    /**
     * After a transfer the networks are set back: mobile data on again and the transfer's Wi-Fi
     * networks removed, by MCTNetworkService.
     */
    public static void onContentTransferFinished(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), MCTNetworkService.class);
        intent.setAction("com.minonia.android.p2p.CHANGE_NETWORKS_ACTION");
        activity.startService(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // Logout and wipe (run by WipeService)

    /**
     * Signs the user out and clears all of the app's data (see clearAllData), the message sync
     * states and the thumbnails.
     */
    public final void wipeAllData(boolean clearSyncedData, boolean clearNabData, String lastLoginId) {
        // signOut comes first, so syncs are cancelled before their data is cleared; the message
        // states and the thumbnail cache go after the main wipe.
        signOut();
        clearAllData(clearSyncedData, clearNabData, lastLoginId);
        clearMessageSyncStates();
        releaseThumbnailCache(false);
        cancelAllNotifications();
    }

    /**
     * Signs the user out and clears the user's data, remembering who was signed in, so the next
     * sign-in of another user also drops the message sync states.
     */
    public final void wipeUserData(boolean clearSyncedData) {
        // Read before signOut(), which clears the authentication storage this id comes from. NAB
        // data is kept.
        String lastLoginId = this.mAuthenticationStorage.getStoredDeviceId();
        signOut();
        clearAllData(clearSyncedData, false, lastLoginId);
        releaseThumbnailCache(false);
        cancelAllNotifications();
    }

    /**
     * Stops the running backups and uploads and forgets the stored sign-in.
     */
    private void signOut() {
        // cancelSync is called with true. The authenticated flag is then dropped before the
        // storage is cleared.
        this.mSyncUtils.cancelSync(true);
        this.mAuthenticationStorage.setAuthenticated(false);
        this.mAuthenticationStorage.clear();
    }

    /**
     * Kept in its own preferences, which the wipe itself does not clear: false while a wipe runs,
     * so a start after an interrupted wipe finishes it.
     */
    public final void setWipeCompleted(boolean completed) {
        // commit() writes synchronously, so the flag is on disk before the wipe goes on.
        this.application.getSharedPreferences("wipe.prefs", Context.MODE_PRIVATE).edit().putBoolean("wipe_completed", completed).commit();
    }

    /**
     * Defaults to true, so an install that never started a wipe counts as completed.
     */
    final boolean isWipeCompleted() {
        return this.application.getSharedPreferences("wipe.prefs", Context.MODE_PRIVATE).getBoolean("wipe_completed", true);
    }

    /**
     * Starts the application afresh after a wipe.
     */
    public final void reset() {
        // The thumbnail cache is dropped before startSync, so the next request builds a fresh one.
        releaseThumbnailCache(false);
        startSync();
    }

    /**
     * The open screens close (exit broadcast) once the wipe is done.
     */
    public static void onWipeFinished(Service service) {
        sendExitBroadcast(service.getApplicationContext());
    }

    /**
     * The receiver of a logout that names none: it starts the media scan and the launcher screen.
     */
    public final ResultReceiver createLaunchAfterResultReceiver() {
        LaunchAfterResultReceiver receiver = new LaunchAfterResultReceiver();
        // syncDrive is set before the receiver is handed out, since onReceiveResult reads it.
        receiver.syncDrive = this;
        return receiver;
    }

    /**
     * Replaces any earlier observer; only one is held at a time.
     */
    public final void setNabSyncObserver(SyncDrive$NabSyncObserver observer) {
        this.nabSyncObserver = observer;
    }

    public final void clearNabSyncObserver() {
        this.nabSyncObserver = null;
    }
}
