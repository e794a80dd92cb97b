/*
 * Holds the application and the SyncDrive instance passed in, and supplies the graph with what
 * @Inject constructors cannot. Besides objects it constructs, many methods fall into three groups.
 * Some return the application or one of its system services. Some return the SyncDrive instance
 * under one of its interfaces. Some bind an interface to an implementation the graph builds from
 * the parameter. CloudSDK-backed bindings read the SDK's singletons at the moment they are
 * resolved. Methods without @Singleton run on every request, so their result is new or read again
 * each time.
 */
package com.bridato.syncdrive.android.ui.application;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ServiceUnavailableHandler;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.UsageManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.RemoteFileManagerCloudSdkImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.RemoteFolderManagerCloudSdkImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.RepositoryManagerCloudSdkImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlDvErrorsParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParserFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidatorImpl;
import com.bridato.syncdrive.android.model.permission.ActivityCompat;
import com.bridato.syncdrive.android.model.permission.CommonPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionRequestFactory;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.DownloadStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.IntentActivityManagerImpl;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.UploadStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.MmNotificationHandlerFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.MmNotificationHandlerFactoryImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactoryImpl;
import com.bridato.syncdrive.android.ui.p2p.MctSourcePermissionConstants;
import com.bridato.syncdrive.android.ui.p2p.MctTargetPermissionConstants;
import com.bridato.syncdrive.android.ui.permission.PermissionNotificationsImpl;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.http.ConnectionClient;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.auth.AuthenticationUIController;
import com.minonia.auth.ConfigHelper;
import com.minonia.auth.cloudsdk.AtpAuthenticationManagerImpl;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.LcidChangeListener;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.utils.DetailFormatterImpl;
import com.minonia.cloudsdk.utils.DeviceDetails;
import com.minonia.cloudsdk.utils.FileContentMapper;
import com.minonia.cloudsdk.utils.RamDescriptionContainerHandler;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$Downloader;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.minonia.cloudsdk.utils.cache.FileCacheManager;
import com.minonia.cloudsdk.utils.cache.FileCacheManagerImpl;
import com.minonia.cloudsdk.utils.cache.ListCacheManager;
import com.minonia.cloudsdk.utils.cache.ListCacheManagerImpl;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.configs.Config;
import com.minonia.containers.DetailFormatter;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateDatabaseHelper;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStoreImpl;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.sdk.transfer.dv.DvRemoteStorageManager;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.FileOutputStreamFactoryImpl;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.storage.preferences.PreferencesEndPointImpl;
import com.minonia.storage.util.Environment;
import com.minonia.thumbnails.HttpThumbnailDownloader;
import com.minonia.thumbnails.ThumbnailConfigHelper;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.util.HashMap;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.http.HttpVersion;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import dagger.Module;
import dagger.Provides;

/**
 * The app's one Dagger module. It lists every class that is injected through the object graph
 * (activities, fragments, services, receivers and helpers that hand themselves to
 * SyncDriveApplication.inject or SyncDrive.inject) and provides what no @Inject constructor gives:
 * the application and its system services, SyncDrive for the interfaces it implements, the
 * CloudSDK's shared objects (storage, configuration, client, cloud share), the implementations of
 * the model's interfaces and the @Named values, which come from the app's resources.
 */
@Module(
        injects = {
                // SYNCDRIVE_MODULE_INJECTS_BEGIN (generated from the @Inject members of the app)
                com.bridato.syncdrive.android.model.cloudshare.ShareStateUpdateService.class,
                com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ServiceUnavailableHandler.class,
                com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ServiceUnavailableHandler.AlarmReceiver.class,
                com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils.class,
                com.bridato.syncdrive.android.model.transport.UploadQueue.class,
                com.bridato.syncdrive.android.model.util.sync.SyncService.class,
                com.bridato.syncdrive.android.model.util.sync.SyncUtils.class,
                com.bridato.syncdrive.android.model.util.sync.WaitForWifiService.class,
                com.bridato.syncdrive.android.ui.application.SyncDrive.class,
                com.bridato.syncdrive.android.ui.atp.AbstractAtpAuthActivity.class,
                com.bridato.syncdrive.android.ui.atp.AtpAuthActivity.class,
                com.bridato.syncdrive.android.ui.atp.AtpAuthRetryActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.CloudEmailEntryActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreEndActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadEndActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadInProgressActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadStoppedSummaryActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreCompletedActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreInProgressActivity.class,
                com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreStoppedSummaryActivity.class,
                com.bridato.syncdrive.android.ui.feedback.InAppFeedbackActivity.class,
                com.bridato.syncdrive.android.ui.feedback.InAppFeedbackCommentsFragment.class,
                com.bridato.syncdrive.android.ui.feedback.InAppFeedbackQuestionFragment.class,
                com.bridato.syncdrive.android.ui.gcm.GcmIntentService.class,
                com.bridato.syncdrive.android.ui.gcm.GcmNotificationCreator.class,
                com.bridato.syncdrive.android.ui.gcm.MyGcmListenerService.class,
                com.bridato.syncdrive.android.ui.gcm.RegistrationIntentService.class,
                com.bridato.syncdrive.android.ui.gui.activities.AboutActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AbstractContentTransferEndActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AbstractDataViewActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AbstractLauncherActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectContentActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AbstractSourceTransferInProgressActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferInProgressActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.AddToGroupActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.BaseActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager.class,
                com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.EnterTelephoneNumber.class,
                com.bridato.syncdrive.android.ui.gui.activities.GridActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager.class,
                com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.HelpActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.ListActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.MainActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.MigrationStatusActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager.class,
                com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.RoamingActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.RootActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.ShareActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.SongsActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.UploadDownloadStatusActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity.class,
                com.bridato.syncdrive.android.ui.gui.activities.WebViewActivity.class,
                com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadFileAction$UploadBroadcastReceiver.class,
                com.bridato.syncdrive.android.ui.gui.fragments.AboutFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseListFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.AbstractHomeScreen.class,
                com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.HomeScreenFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.NewSharesFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.RestoreActionFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.RestoreFolderFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.RestoreScannerFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.SlidesHomeScreenFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.SlidingMenuFragment.class,
                com.bridato.syncdrive.android.ui.gui.fragments.WaitingForWifiFragment.class,
                com.bridato.syncdrive.android.ui.nab.ContactCardActivity.class,
                com.bridato.syncdrive.android.ui.nab.ContactSnapshotFoundActivity.class,
                com.bridato.syncdrive.android.ui.nab.NabBaseActivity.class,
                com.bridato.syncdrive.android.ui.nab.NabBaseSplashActivity.class,
                com.bridato.syncdrive.android.ui.nab.NabSettingsActivity.class,
                com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity.class,
                com.bridato.syncdrive.android.ui.nab.SettingsContactAccountActivity.class,
                com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity.class,
                com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor.class,
                com.bridato.syncdrive.android.ui.nab.fragments.CreateGroupDialog.class,
                com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog.class,
                com.bridato.syncdrive.android.ui.nab.fragments.SettingsEmailDialog.class,
                com.bridato.syncdrive.android.ui.nab.fragments.SettingsFragment.class,
                com.bridato.syncdrive.android.ui.nab.fragments.SettingsIntervalDialog.class,
                com.bridato.syncdrive.android.ui.nab.fragments.SettingsNetworkDialog.class,
                com.bridato.syncdrive.android.ui.nab.fragments.SettingsNotificationTypeDialog.class,
                com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity.class,
                com.bridato.syncdrive.android.ui.p2p.MCTNetworkService.class,
                com.bridato.syncdrive.android.ui.p2p.MctLicenceCheckActivity.class,
                com.bridato.syncdrive.android.ui.p2p.MctLicencesActivity.class,
                com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ATTOverviewTransferActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.CancelRestoreActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ClientContentTransferActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ClientInProgressActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferStoppedSummaryActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.MCTNsdQRCodeScanning.class,
                com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning.class,
                com.bridato.syncdrive.android.ui.p2p.activities.MctAboutActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.MctAbstractStartupActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.MctContentRetrievingAbstractActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.MctWiFiOptionsActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ServerContentTransferActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ServerPinActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ServerTransferEndActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ServerTransferInProgressActivity.class,
                com.bridato.syncdrive.android.ui.p2p.activities.ServerTransferStoppedActivity.class,
                com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherActivityEnd.class,
                com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherActivityHelp.class,
                com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity.class,
                com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser.class,
                com.bridato.syncdrive.android.ui.permission.MarshmallowPermissionHelper.class,
                com.bridato.syncdrive.android.ui.permission.PermissionDenyDialogFactory.class,
                com.bridato.syncdrive.android.ui.permission.PermissionNotificationsImpl.class,
                com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity.class,
                com.bridato.syncdrive.android.ui.receiver.LogoutReceiver.class,
                com.bridato.syncdrive.android.ui.receiver.SyncReceiver.class,
                com.bridato.syncdrive.android.ui.report.abuse.ReportAbuseManager.class,
                com.bridato.syncdrive.android.ui.util.SimStateReceiver.class,
                com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper.class,
                com.bridato.syncdrive.android.ui.util.WifiAnalyser.class,
                com.bridato.syncdrive.android.ui.util.WipeService.class,
                // SYNCDRIVE_MODULE_INJECTS_END
        }
)
public class SyncDriveModule {

    // File name given to PreferencesEndPointImpl. Changing it would point every
    // PreferencesEndPoint user, including the settings migration, at a different preferences file.
    private static final String APP_PREFERENCES = "ch_prefs";
    // Name of the private preferences file behind the @Named("mm") SharedPreferences, opened
    // directly through the context.
    private static final String MM_PREFERENCES = "mm_prefs";
    // Batch size handed to each of the three message-state stores below.
    private static final int MESSAGE_STATE_BATCH = 100;

    private final Application application;
    // Held for the module's lifetime. syncDrive is returned under several interfaces below and
    // passed straight to the authentication manager.
    private final SyncDrive syncDrive;

    public SyncDriveModule(Application application, SyncDrive syncDrive) {
        this.application = application;
        this.syncDrive = syncDrive;
    }

    // ---------------------------------------------------------------------------------------------
    // The application and its system services

    @Provides
    Context provideContext() {
        // The application itself, not an activity, so singletons that keep this Context do not
        // hold a screen alive.
        return application;
    }

    @Provides
    Resources provideResources() {
        return application.getResources();
    }

    @Provides
    ContentResolver provideContentResolver() {
        return application.getContentResolver();
    }

    @Provides
    NotificationManager provideNotificationManager() {
        // Unscoped, so each injection calls getSystemService again and casts the result to the
        // type this binding promises. The same holds for the other system services.
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides
    AlarmManager provideAlarmManager() {
        return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    }

    @Provides
    ActivityManager provideActivityManager() {
        return (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Provides
    ConnectivityManager provideConnectivityManager() {
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    WifiManager provideWifiManager() {
        // Wi-Fi is fetched from the application context explicitly; on older Android versions a
        // WifiManager obtained from an activity context can keep that activity in memory.
        return (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Provides
    TelephonyManager provideTelephonyManager() {
        return (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    @Singleton
    Log provideLog() {
        // One logger for the whole graph, since @Singleton makes Dagger reuse the first instance
        // it builds.
        return new LogImpl();
    }

    // ---------------------------------------------------------------------------------------------
    // SyncDrive and the interfaces it implements

    @Provides
    SyncDrive provideSyncDrive() {
        return syncDrive;
    }

    @Provides
    SyncListener provideSyncListener() {
        // Like the methods around it, this returns the one SyncDrive the module was built with, so
        // every one of its interfaces injected anywhere reaches that same object.
        return syncDrive;
    }

    @Provides
    NotificationCreator provideNotificationCreator() {
        return syncDrive;
    }

    @Provides
    ErrorListener provideErrorListener() {
        return syncDrive;
    }

    @Provides
    ThumbnailCacheManagerProvider provideThumbnailCacheManagerProvider() {
        return syncDrive;
    }

    @Provides
    LcidChangeListener provideLcidChangeListener() {
        return syncDrive;
    }

    @Provides
    AuthenticationListener provideAuthenticationListener() {
        return syncDrive;
    }

    /**
     * The thumbnail cache of the moment (SyncDrive makes a new one after it was released).
     */
    @Provides
    ThumbnailCacheManager provideThumbnailCacheManager() {
        // Not @Singleton, so each injection reads SyncDrive's current cache. An object that stores
        // the result keeps the cache that was current when it was injected.
        return syncDrive.getThumbnailCacheManager();
    }

    // ---------------------------------------------------------------------------------------------
    // The CloudSDK's shared objects (CloudSDK.createInstance runs before the graph is made)

    private static ICloudSDKShareObject shareObject() {
        // Read on every call rather than kept in a field, so each provider gets the SDK's shared
        // object as it is when the binding is resolved.
        return CloudSDKShareObjectImpl.getInstance();
    }

    private static com.minonia.cloudsdk.impl.configuration.ApiConfigManager sdkConfiguration() {
        // Requires the SDK's configuration manager to be a CloudSDKConfigurationManager; any other
        // implementation makes this cast throw ClassCastException. The return type is the SDK's
        // own ApiConfigManager, not the app's class of the same simple name.
        return ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager()).getApiConfigManager();
    }

    @Provides
    DataStorage provideDataStorage() {
        // Unscoped, so this and the three bindings after it hand out whatever the shared object
        // holds at injection time.
        return shareObject().getDataStorage();
    }

    @Provides
    Storage provideStorage() {
        return shareObject().getStorage();
    }

    @Provides
    DeviceProperties provideDeviceProperties() {
        return shareObject().getDeviceProperties();
    }

    @Provides
    DebugProperties provideDebugProperties() {
        return shareObject().getDebugProperties();
    }

    /**
     * The SDK's client, so the user agent the application sets is the one its requests send.
     */
    @Provides
    Client provideClient() {
        return shareObject().getClient();
    }

    @Provides
    @Singleton
    CloudShareController provideCloudShareController(Context context, Log log) {
        // Made once by the SDK's factory from the application context and the shared object. The
        // share paging mechanisms, the remote file manager and the share state manager below all
        // get this same controller.
        return CloudShareControllerFactory.newController(context, log, shareObject());
    }

    /**
     * The cloud-share controller's own state manager, so both work on one token cache.
     */
    @Provides
    ShareStateManager provideShareStateManager(CloudShareController cloudShareController) {
        return cloudShareController.getShareStateManager();
    }

    @Provides
    CsDtoBuilder provideCsDtoBuilder(Log log) {
        // Unscoped: every injection gets a new builder around the shared logger.
        return new CsDtoBuilder(log);
    }

    @Provides
    DetailFormatter provideDetailFormatter() {
        // Built from the shared object's converter and the SDK's configuration, not from the app's
        // ApiConfigManager. A new formatter is made on each injection.
        return new DetailFormatterImpl(shareObject().getConverter(), sdkConfiguration());
    }

    @Provides
    @Singleton
    FileCacheManager provideFileCacheManager(Log log, FileFactory fileFactory, DataStorage dataStorage,
            DeviceProperties deviceProperties) {
        // The preference manager and SDK configuration come from static lookups rather than
        // parameters, so they are read once, when this singleton is first made.
        return new FileCacheManagerImpl(log, fileFactory, dataStorage, deviceProperties,
                shareObject().getPreferenceManager(), sdkConfiguration());
    }

    @Provides
    @Singleton
    ListCacheManager provideListCacheManager(Log log, DataStorage dataStorage, DeviceProperties deviceProperties,
            FileContentMapper fileContentMapper, FileFactory fileFactory) {
        // The two nulls are passed as they stand. The RAM container handler is created here rather
        // than injected, so it is a new one made for this cache.
        return new ListCacheManagerImpl(deviceProperties, log, null, null, dataStorage,
                new RamDescriptionContainerHandler(log, deviceProperties), fileContentMapper, fileFactory);
    }

    @Provides
    FileContentMapper provideFileContentMapper() {
        return new FileContentMapper();
    }

    @Provides
    @Singleton
    UploadQueueState provideUploadQueueState() {
        // One UploadQueueState for the process, so every holder sees the same queue state.
        return new UploadQueueState();
    }

    // Unscoped: every holder gets its own Config built from the same constant arguments.
    @Provides
    Config provideConfig(Log log) {
        // the defaults the CloudSDK's configuration manager uses
        return new Config(log, "client_credentials", 168, 20 * 1024);
    }

    @Provides
    @Singleton
    DeviceDetails provideDeviceDetails(Context context, Log log, DebugProperties debugProperties) {
        // One instance per process, built from the application context and the SDK's debug
        // properties.
        return new DeviceDetails(context, log, debugProperties);
    }

    // ---------------------------------------------------------------------------------------------
    // Storage

    @Provides
    @Singleton
    PreferencesEndPoint providePreferencesEndPoint(Context context) {
        // @Singleton, so every PreferencesEndPoint user, including the settings migration, works
        // through one instance over the same file.
        return new PreferencesEndPointImpl(context, APP_PREFERENCES);
    }

    @Provides
    @Named("mm")
    SharedPreferences provideMessageManagerPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app. The method is unscoped, but
        // getSharedPreferences returns one cached object per file name within a process.
        return context.getSharedPreferences(MM_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Provides
    FileFactory provideFileFactory() {
        return new FileFactoryImpl();
    }

    @Provides
    FileOutputStreamFactory provideFileOutputStreamFactory() {
        // Each factory gets a new stream collection, as this binding is unscoped.
        return new FileOutputStreamFactoryImpl(new StreamOutputCollection());
    }

    @Provides
    @Singleton
    HandsetStorageHandler provideHandsetStorageHandler(Log log, Context context, FileFactory fileFactory) {
        // One handset storage handler per process. The flag and the new Environment are passed as
        // they stand.
        return new HandsetStorageHandler(log, context, true, fileFactory, new Environment());
    }

    // ---------------------------------------------------------------------------------------------
    // Authentication and configuration

    @Provides
    @Singleton
    AuthenticationStorage provideAuthenticationStorage(Context context, Log log) {
        // One authentication storage, shared by the authentication manager and the HTTP client's
        // request helper.
        return new AuthenticationStorage(context, log, true);
    }

    @Provides
    AuthenticationUIController provideAuthenticationUIController(AuthenticationUIControllerImpl controller) {
        // Binds the interface to AuthenticationUIControllerImpl, which the graph builds through
        // its @Inject constructor. The class's own @Singleton makes every injection of the
        // interface return that one controller.
        return controller;
    }

    @Provides
    @Singleton
    AuthenticationManager provideAuthenticationManager(Log log, ConfigHelper configHelper,
            AuthenticationStorage authenticationStorage, AuthenticationUIController uiController) {
        // The SyncDrive instance comes from the field rather than a parameter. uiController
        // resolves through the binding above to the controller that opens the sign-in screens.
        return new AtpAuthenticationManagerImpl(log, configHelper, syncDrive, authenticationStorage, uiController, true);
    }

    // ApiConfigHelper serves as both the authentication ConfigHelper and the
    // ThumbnailConfigHelper. Whether one object backs both depends on ApiConfigHelper's own scope.
    @Provides
    ConfigHelper provideConfigHelper(ApiConfigHelper apiConfigHelper) {
        return apiConfigHelper;
    }

    @Provides
    ThumbnailConfigHelper provideThumbnailConfigHelper(ApiConfigHelper apiConfigHelper) {
        return apiConfigHelper;
    }

    @Provides
    IntentActivityManager provideIntentActivityManager(IntentActivityManagerImpl intentActivityManager) {
        return intentActivityManager;
    }

    @Provides
    @Singleton
    InstrumentationManager provideInstrumentationManager() {
        return new InstrumentationManager();
    }

    // ---------------------------------------------------------------------------------------------
    // Vault (DV) managers

    @Provides
    @Singleton
    RemoteFileManager provideRemoteFileManager(Log log, ApiConfigManager apiConfigManager,
            javax.inject.Provider<UsageManager> usageManagerProvider, AuthenticationManager authenticationManager,
            XmlFileParserFactory fileParserFactory, XmlDvErrorsParserFactory errorsParserFactory, HttpRequest httpRequest,
            CloudShareController cloudShareController, TransportCallback transportCallback, Context context,
            ServiceUnavailableHandler serviceUnavailableHandler) {
        // Takes a Provider<UsageManager> rather than a UsageManager, so the usage manager is built
        // only when the file manager calls get, not when this singleton is made. The three
        // booleans are passed as they stand.
        return new RemoteFileManagerCloudSdkImpl(log, apiConfigManager, usageManagerProvider, transportCallback, true, true, false,
                authenticationManager, fileParserFactory, errorsParserFactory, httpRequest, cloudShareController, context,
                serviceUnavailableHandler);
    }

    /**
     * Upload progress reported by the vault goes to the upload queue.
     */
    @Provides
    TransportCallback provideTransportCallback(UploadQueue uploadQueue) {
        return uploadQueue;
    }

    @Provides
    RemoteFolderManager provideRemoteFolderManager(RemoteFolderManagerCloudSdkImpl remoteFolderManager) {
        return remoteFolderManager;
    }

    // The unqualified and the @Named("non-sync") RemoteFolderManager both resolve to
    // RemoteFolderManagerCloudSdkImpl. They share one object only if that class is itself a
    // singleton.
    @Provides
    @Named("non-sync")
    RemoteFolderManager provideNonSyncRemoteFolderManager(RemoteFolderManagerCloudSdkImpl remoteFolderManager) {
        return remoteFolderManager;
    }

    @Provides
    @Named("non-sync")
    RepositoryManager provideNonSyncRepositoryManager(RepositoryManagerCloudSdkImpl repositoryManager) {
        // Only a non-sync repository manager is bound in this module; an injection point must
        // carry @Named("non-sync") to get it.
        return repositoryManager;
    }

    @Provides
    UsageManager provideUsageManager(UsageManagerImpl usageManager) {
        return usageManager;
    }

    /**
     * The app's HTTP client, set up as the CloudSDK sets up its own: HTTP/1.1, UTF-8, 60 s timeouts,
     * https on port 443; requests carry their Authorization header, so the credentials stay empty.
     */
    @Provides
    @Singleton
    ConnectionClient provideConnectionClient(Log log, NetworkStatusProvider networkStatusProvider,
            AuthenticationStorage authenticationStorage) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        // Stale checking tests a pooled connection before reusing it, at the cost of a short read
        // on each request.
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        ConnManagerParams.setMaxTotalConnections(params, 10);
        // At most 10 connections overall and 5 to any one host, shared across threads by the
        // thread-safe manager. For example, a sixth concurrent request to the same host waits
        // until one of its 5 connections is released.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));
        SchemeRegistry registry = new SchemeRegistry();
        // Only plain http on port 80 is registered in the scheme registry; port 443 is passed to
        // ConnectionClient separately.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            return new ConnectionClient(new UsernamePasswordCredentials("", ""),
                    new ThreadSafeClientConnManager(params, registry), networkStatusProvider, log, params, registry, 443,
                    new HttpRequestHelper(log, authenticationStorage), false, false);
        } catch (Exception e) {
            // Any failure while building the client becomes an unchecked exception, which
            // MethodBinding.get passes on unchanged to whoever asked for the ConnectionClient.
            throw new IllegalStateException("the HTTP client can't be set up", e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Thumbnails

    @Provides
    ThumbnailCacheManager$Downloader provideThumbnailDownloader(HttpThumbnailDownloader downloader) {
        return downloader;
    }

    /**
     * A download that failed for want of a network makes the app check its connectivity again, so
     * it goes offline when it is.
     */
    @Provides
    NetworkStatusProvider provideNetworkStatusProvider(final OfflineModeManager offlineModeManager) {
        // Unscoped: each injection gets a new anonymous provider around the offline mode manager
        // it was given.
        return new NetworkStatusProvider() {
            @Override
            public void setNetworkAvailable(boolean available) {
                // A report that the network is available does nothing; only a loss is passed on,
                // with true as updateConnectivity's argument.
                if (!available) {
                    offlineModeManager.updateConnectivity(true);
                }
            }
        };
    }

    // ---------------------------------------------------------------------------------------------
    // Permissions

    @Provides
    IPermissionConstants providePermissionConstants(CommonPermissionConstants constants) {
        return constants;
    }

    // The unqualified and the @Named("common_permissions") bindings both resolve to
    // CommonPermissionConstants, so either one yields the common set. Source and target constants
    // are available only under their own names.
    @Provides
    @Named("common_permissions")
    IPermissionConstants provideCommonPermissionConstants(CommonPermissionConstants constants) {
        return constants;
    }

    @Provides
    @Named("source_permissions")
    IPermissionConstants provideSourcePermissionConstants(MctSourcePermissionConstants constants) {
        return constants;
    }

    @Provides
    @Named("target_permissions")
    IPermissionConstants provideTargetPermissionConstants(MctTargetPermissionConstants constants) {
        return constants;
    }

    @Provides
    IPermissionNotification providePermissionNotification(PermissionNotificationsImpl permissionNotifications) {
        return permissionNotifications;
    }

    @Provides
    PermissionRequestFactory providePermissionRequestFactory(Resources resources) {
        // A new request factory over the application's resources on each injection.
        return new PermissionRequestFactory(resources);
    }

    @Provides
    ActivityCompat provideActivityCompat() {
        return new ActivityCompat(true);
    }

    // ---------------------------------------------------------------------------------------------
    // Transfer status screens, content transfer and messages

    @Provides
    @Named("upload")
    TransferStatusActivityUtils provideUploadStatusActivityUtils(UploadStatusActivityUtils utils) {
        // Two named bindings of one type select the upload or the download status helpers. No
        // unqualified TransferStatusActivityUtils is bound here, so an injection point must carry
        // @Named("upload") or @Named("download").
        return utils;
    }

    @Provides
    @Named("download")
    TransferStatusActivityUtils provideDownloadStatusActivityUtils(DownloadStatusActivityUtils utils) {
        return utils;
    }

    @Provides
    NotificationHandlerFactory provideNotificationHandlerFactory(NotificationHandlerFactoryImpl factory) {
        return factory;
    }

    @Provides
    MmNotificationHandlerFactory provideMmNotificationHandlerFactory(MmNotificationHandlerFactoryImpl factory) {
        return factory;
    }

    @Provides
    MobileContentTransfer provideMobileContentTransfer() {
        // Returns the transfer SDK's process-wide instance on every call rather than building one.
        return Mct.getInstance();
    }

    /**
     * The cloud storage of content transfers ("cloud"); made when SyncDrive is injected, before the
     * transfer is configured with it.
     */
    @Provides
    @Singleton
    DvRemoteStorageManager provideDvRemoteStorageManager() {
        // @Singleton, so every Provider of this type in the graph yields the same manager.
        return new DvRemoteStorageManager();
    }

    /**
     * The Wi-Fi routers a transfer may join by itself: none is configured.
     */
    @Provides
    @Singleton
    RoutersList provideRoutersList() {
        return new RoutersList(new HashMap<String, String>());
    }

    @Provides
    @Singleton
    AutoConnectionHandler provideAutoConnectionHandler(Context context, Log log, RoutersList routersList,
            WifiManager wifiManager, ConnectivityManager connectivityManager) {
        // Built from the singleton routers list and the Wi-Fi and connectivity managers taken from
        // the application.
        return new AutoConnectionHandler(context, log, routersList, wifiManager, connectivityManager);
    }

    @Provides
    DefaultMessagingAppUtils provideDefaultMessagingAppUtils(Context context, Log log) {
        // The package manager comes from the same application context that is passed in.
        return new DefaultMessagingAppUtils(context, log, context.getPackageManager());
    }

    @Provides
    NetworkValidator provideNetworkValidator(NetworkValidatorImpl networkValidator) {
        return networkValidator;
    }

    @Provides
    @Singleton
    @Named("sms")
    MessageStateStore provideSmsMessageStateStore(Context context, Log log) {
        // The three message-state stores differ only in their qualifier and database file name.
        // Each keeps its state in its own file and is made once per process.
        return new MessageStateStoreImpl(log, new MessageStateDatabaseHelper(context, log, "sms_state.db"), MESSAGE_STATE_BATCH);
    }

    @Provides
    @Singleton
    @Named("mms")
    MessageStateStore provideMmsMessageStateStore(Context context, Log log) {
        return new MessageStateStoreImpl(log, new MessageStateDatabaseHelper(context, log, "mms_state.db"), MESSAGE_STATE_BATCH);
    }

    @Provides
    @Singleton
    @Named("call")
    MessageStateStore provideCallMessageStateStore(Context context, Log log) {
        return new MessageStateStoreImpl(log, new MessageStateDatabaseHelper(context, log, "call_state.db"), MESSAGE_STATE_BATCH);
    }

    // ---------------------------------------------------------------------------------------------
    // Named values (app resources)

    @Provides
    @Named("isMctStandAlone")
    boolean provideIsMctStandAlone(Resources resources) {
        // Each flag is read from a boolean resource on every injection, so the resource
        // configuration decides its value. Dagger keys a primitive boolean as java.lang.Boolean,
        // so an injection point needs the same @Named qualifier but may use either type.
        return resources.getBoolean(R.bool.is_mct_standalone);
    }

    @Provides
    @Named("quietOfflineMode")
    boolean provideQuietOfflineMode(Resources resources) {
        return resources.getBoolean(R.bool.quiet_offline_mode);
    }

    @Provides
    @Named("reAuthenticateEndpoint")
    boolean provideReAuthenticateEndpoint(Resources resources) {
        return resources.getBoolean(R.bool.reauthenticate_endpoint);
    }

    @Provides
    @Named("webview_auth_feature")
    boolean provideWebviewAuthFeature(Resources resources) {
        return resources.getBoolean(R.bool.webview_auth_feature);
    }
}
