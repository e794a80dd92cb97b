/*
 * Holds client configuration: HTTP header, URL path, query and XML names filled in by setDefault,
 * plus getters that forward to the SncConfiguration owned by ApiConfigUpdater, some with
 * DebugProperties overrides. The constructor wires collaborators, registers for change callbacks,
 * picks storage, then calls setDefault, which needs the storage, SncConfiguration and a non-empty
 * config provider list already set. onConfigChanged keeps the last change type and stamps client
 * config downloads into private SharedPreferences. Carrier lookups index the carrier list by the
 * stored carrier index, so a carrier must be selected first. It also maps file extensions to MIME
 * types and answers device queries.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.authentication.atp.AuthenticationStorage;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;
import com.minonia.configs.Config;
import com.minonia.configs.Recipe;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.snc.SncConfiguration;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.util.Log;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ApiConfigManager implements ApiConfigUpdater.SncConfigurationChangeListener
    {
    /**
     * Written by onConfigChanged and read by getLastConfigChangedType. It is volatile, so a
     * callback on one thread is seen by readers on another. It stays OTHER until the first
     * callback arrives.
     */
    private volatile ApiConfigUpdater.ConfigChangedType mConfigChangedType = ApiConfigUpdater.ConfigChangedType.OTHER;
    public static final boolean DEBUG = true;
    /**
     * Base names for temporary and bookkeeping files; the code here declares them but does not
     * read them.
     */
    public static final String TEMP_CLIENT_CONFIG_FILE = "clientconfig";
    public static final String TEMP_SNC_CONFIG_FILE = "sncconfig";
    public static final String TEMP_CARRIER_FILE = "carrier";
    public static final String FILE_TEMP_UPLOAD = "tempupload";
    public static final String LAST_UPLOAD_LIST_FILE = "lastupload";
    public static final String LAST_UPLOAD_LIST_LOCALFILE = "lastupload_localfile";
    public static final String LAST_DOWNLOAD_LIST_FILE = "lastdownload";
    /**
     * Preference key that the constructor saves as true after its storage checks. While it is
     * still false, the constructor creates a no-media file whenever secondary storage is in use.
     */
    public static final String NOT_FIRST_RUN = "not_first_run";

    /**
     * Initial value of mGuestAccountType, which getGuestAccountType returns.
     */
    private static final String GUEST_ACCOUNT_TYPE  = "2";
    
    public final static String X_EXCLUDE_METADATA = "X-Exclude-Metadata";
    public final static String X_VAULT_CLIENT_TIMEZONE = "X-Vault-Client-Timezone";

    public static final String LAST_IMSI_HASH = "lastIMSI";
    
    /** HTTP Codes */
    public static final int HTTP_CODE_OK = 200;
    /**
     * Standard HTTP status codes, named for comparison with response codes.
     */
    public static final int HTTP_CODE_CREATED = 201;
    public static final int HTTP_CODE_ACCEPTED = 202;
    public static final int HTTP_CODE_NO_CONTENT = 204;
    public static final int HTTP_CODE_PARTIAL_CONTENT = 206;
    public static final int HTTP_CODE_NOT_MODIFIED = 304;
    public static final int HTTP_CODE_BAD_REQUEST = 400;
    public static final int HTTP_CODE_UNAUTHORIZED = 401;
    public static final int HTTP_CODE_FORBIDEN = 403;
    public static final int HTTP_CODE_NOT_FOUND = 404;
    public static final int HTTP_CODE_CONFLICT = 409;
    public static final int HTTP_CODE_REQUEST_ENTITY_TOO_LARGE = 413;
    public static final int HTTP_CODE_BAD_GATEWAY = 502;
    public static final int HTTP_CODE_SERVICE_UNAVAILABLE = 503;
    public static final int HTTP_CODE_GATEWAY_TIMEOUT = 504;

    public static final String THUMBS_EXTENSION = ".dat";
    
    public static final String MIME_TYPE_JPG = "image/jpeg";
    public static final String MIME_TYPE_3GP = "video/3gpp";
    public static final String MIME_TYPE_MP4 = "video/mp4";
    public static final String MIME_TYPE_AUDIO_MPEG = "audio/mpeg";
    
    /**
     * Standard digest algorithm name; package-private, so only classes in this package can read
     * it.
     */
    static final String DIGEST_ALGORITHM = "MD5";

    public static final int CACHE_MAX_PREVIEW_FILE_SIZE = 800;
    public static final int CACHE_MAX_SIZE = 2000;
    public static final int CACHE_FILES_MAX_SIZE = 20;

    /**
     * Opco value that clear() saves, putting the carrier choice back to its default key.
     */
    public static final String DEFAULT_OPCO_KEY = "default";


    public static final String HEADER_ACCEPT_ENCODING = "Accept-encoding";
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String HEADER_ACCEPT_GZIP = "gzip, deflate";

    public static final String HEADER_RANGE = "Range";


    public static final String HEADER_XTRANS = "X-Vault-Response-Transformation";
    public static final String HEADER_XTRANS_SLIM_SEARCH = "slimSearch";
    public static final String HEADER_XTRANS_SLIM_FOLDER_INFO = "hsSlimFolderMeta";
    public static final String HEADER_XTRANS_SLIM_BROWSE_ALL_FILES = "slimBrowseAllFiles";

    public static final String URL_SETTINGS = "/settings";

    /**
     * Prefix and namespace URI pairs for XML. XML_ATTR_XMLNS_DV_VALUE is the same URI that
     * setDefault stores in mXmlAttrXmlns.
     */
    public static final String XML_ATTR_XMLNS = "xmlns";
    public static final String XML_ATTR_XMLNS_VALUE = "http://playlist.dv.bridato.com/ns/1.0";

    public static final String XML_ATTR_XMLNS_DV = "dv";
    public static final String XML_ATTR_XMLNS_DV_VALUE = "http://dv.bridato.com/ns/1.0";

    public static final String XML_ATTR_XMLNS_A = "a";
    public static final String XML_ATTR_XMLNS_A_VALUE = "http://alternate.bridato.com/ns/1.0";

    public static final String XML_ATTR_XMLNS_DVI = "dvi";
    public static final String XML_ATTR_XMLNS_DVI_VALUE = "http://internal.dv.bridato.com/ns/1.0";

    public static final String XML_ATTR_XMLNS_EXT = "ext";
    public static final String XML_ATTR_XMLNS_EXT_VALUE = "http://dv.webextensions.bridato.com/ns/1.0";

    public static final String DEVICE_TYPE_KEY = "DeviceType";
    public static final String DEVICE_TYPE_VALUE = "Mobile";

    public static final String REPO_CREATED_KEY = "repoandfoldercreatedkey";
    public static final String UPLOAD_FOLDER_CREATED_KEY = "uploadfoldercreatedkey";

    private static final String APPLICATION_CRASHED = "applicationCrashed";


    // Video resolution
    private static final double VIDEO_DIMENSION_RATIO = 1.7777777778;

    public static final int HTTP_TIMEOUT = 30000; // in milliseconds.
    public static final String HTTP_SOCKET_TIMEOUT = "http.socket.timeout";
    
    public static final String CONTEN_TOKEN = "contentToken";

    private static final String LOG_TAG = "configuration.ApiConfigManager";

    public final static String SEPARATOR_FIELDS = ",";

    private String mSearchShowDeleted;

    public static final int PORT_HTTPS = 443;

    public static final String URL_PREFIX_SSL = "https://";

    private final boolean mAllFilesMeansAllRepositories = false;

    /**
     * Source of the SncConfiguration, the global carrier config and the stored SNC location URIs;
     * it also receives refresh requests and address updates.
     */
    private final ApiConfigUpdater mApiConfigUpdater;

    /**
     * Taken from the updater once in the constructor, and the reference never changes afterwards.
     * Most getters below forward to it.
     */
    private final SncConfiguration mSncConfiguration;
    
    /**
     * Supplies overrides for the chunk sizes, the upload thread count and the upgrade URL.
     */
    private final DebugProperties mDebugProperties;

    public static final String URL_USERPROFILE = "userprofile/";

    public static final String URL_SEARCH_ALTERNATE = "alternate";

    public static final String URL_SEARCH_SIMPLEUPDATE = "/simpleUpdate";

    public static final String URL_SEARCH_CHECKSUM = "checksum";

    public static final String URL_SEARCH_FIRSTNAME = "firstName";

    public static final String URL_SEARCH_LASTNAME = "lastName";

    public static final String URL_SEARCH_PREFERENCE = "preference";

    public static final String URL_SEARCH_CONFIRM_EMAIL = "confirmEmail";

    public static final String URL_SEARCH_ADDEMAIL = "addEmail";

    public static final String URL_SEARCH_LIST = "/list";

    public static final String URL_SEARCH_THUMBNAIL = "thumbnail";

    public static final String USERNAME = "username";

    public static final String SNS_UID_FACEBOOK = "FB";

    public static final String SNS_UID_MYSPACE = "MS";

    public static final String SNS_UID_LIFECACHE = "PV";

    public static final String LINK_ALTERNATE_UID = "alternateUid";

    public static final String LINK_CONTENT_ALTERNATE = "content.alternate";

    public static final String LINK_CONTENT = "content";

    public static final String HEADER_XML = "application/vnd.bridato.dv-1.0+xml";

    public static final String ALTERNATES = "alternates";

    /**
     * Constants only: getHttpMaxAttempts and getHttpInitialRetryInterval read the server
     * configuration, not these values.
     */
    public static final int HTTP_MAX_ATTEMPTS = 7;
    public static final int HTTP_INITIAL_RETRY_INTERVAL = 1000; // msec

    public static final int TIMEOUT_RETRY = 2;

    public static final boolean UPLOAD_STATUS_NEEDED = false;

    private String mApplicationIdentifier;

    /**
     * Starts as GUEST_ACCOUNT_TYPE, and getGuestAccountType returns it unchanged.
     */
    private String mGuestAccountType = GUEST_ACCOUNT_TYPE;

    public boolean MULTIPLE_DOWNLOAD_NEEDED = false;

    public boolean displayWifiDialogOnlyOnce = false;

    private int mItemNumberOnVisibleScreen;
    private int mLocalImagesThumbnailType;
    private String mLocalVideosThumbnailType;

    /**
     * Protocol names filled in by setDefault. All are null until it runs, and they stay null if
     * the constructor's try block fails before calling it.
     */
    private String mHeaderAcceptValue;
    private String mHeaderAcceptName;
    private String mSearchAuth;
    private String mUriUser;
    private String mUriSearch;
    private String mUriDocument;
    private String mUriRepository;
    private String mSearchQuery;
    private String mSearchSort;
    private String mSearchStart;
    private String mSearchCount;
    private String mHeaderNwb;
    private String mHeaderAcceptValueDv;
    private String mHeaderAcceptValueDvext;
    private String mHeaderAcceptValueAtp;
    private String mUriFile;
    private String mUriContent;
    private String mSearchPath;
    private String mSearchUri;
    private String mSearchRepoPath;
    private String mSearchVersionUid;
    private String mHeaderFilename;
    private String mHeaderContentType;
    private String mHeaderContentLength;
    private String mHeaderTransferEncoding;

    private String mSearchTw;
    private String mSearchTh;
    private String mUriFolder;
    private String mSearchName;
    private String mSearchPurge;
    private String mUriUsage;
    private String mFileFile;
    private String mPartXml;
    private String mPartData;
    private String mUriPlaylist;
    private String mSearchPlaylist;
    private String mSearchSinglePlaylist;
    private String mSearchType;
    private String mSearchHideexpired;
    private String mSearchTitle;
    private String mSearchSummary;
    private String mSearchField;
    private String mXmlTagNameFiles;
    private String mXmlAttrNameXmlns;
    private String mXmlTagNameFile;
    private String mXmlTagNameName;
    private String mXmlTagNameParentPath;
    private String mXmlTagNameSize;
    private String mXmlTagNameChecksum;
    private String mXmlTagNameSystemAttr;
    private String mXmlAttrMime;
    private String mXmlAttrXmlns;
    private String mXmlTagNameContentToken;

    private String mIfNoneMatch;
    private String mIfModifiedSince;
    private String mHeaderETag;
    protected String mVzwMin;
    /**
     * setDefault sets this to 600 seconds.
     */
    private int mRetryAfterDefaultValueSeconds;

    /**
     * setDefault sets these to " AND " and " OR ", spaces included. The public setters can replace
     * them until setDefault runs again.
     */
    private String mAndConcatenator;

    private String mOrConcatenator;

    /**
     * The Resources passed in at construction. The ATP fallback and excludeAlternates flags read
     * this object, while isTablet, the cloud share check and showCopyrightIcon read
     * mContext.getResources() instead.
     */
    private final Resources mResources;
    private final Context mContext;

    /**
     * The folder name comes from the server configuration. The constructor and setDefault pass it
     * to DataStorage for the hidden path and setupPaths.
     */
    public String getDownloadFolder()
        {
        return mSncConfiguration.getDownloadFolder();
        }

    private final PreferencesEndPoint mPreferencesEndPoint;

    private final DataStorage mDataStorage;

    /**
     * Config sources. setDefault applies only the first element, so the list must have at least
     * one entry.
     */
    private final List<Config> mConfigProvider;

    /**
     * Null until initAndroidVersion succeeds; only the deprecated getter reads it.
     */
    private AndroidVersion currentAndroidVersion;
    private final AuthenticationStorage mAuthenticationStorage;

    /**
     * May be null; fetchIMSI checks for that before using it.
     */
    private final TelephonyManager mTelephonyManager;

    private final Converter mConverter;

    /**
     * Maps the parsed SDK level to a coarse bucket: 5 or higher gives AFTER_2_0_VERSION, 3 or 4
     * gives AFTER_1_5_VERSION, and anything lower gives NOT_SUPPORTED. If the conversion throws,
     * the exception is dropped and both fields keep their earlier values, 0 and null.
     */
    private void initAndroidVersion()
        {
        try
            {
            mAndroidAPILevel = mConverter.stringToInt(Build.VERSION.SDK);
            // API level 5 is Android 2.0, API level 3 is Android 1.5
            if (5 <= mAndroidAPILevel)
                {
                currentAndroidVersion = AndroidVersion.AFTER_2_0_VERSION;
                }
            else if (3 <= mAndroidAPILevel)
                {
                currentAndroidVersion = AndroidVersion.AFTER_1_5_VERSION;
                }
            else
                {
                currentAndroidVersion = AndroidVersion.NOT_SUPPORTED;
                }
            }
        catch (Exception e)
            {
            }
        }

    /**
     * Resets every protocol name and both concatenators to literal values, so it overwrites
     * anything set through setAndConcatenator or setOrConcatenator. It also reaches out to
     * collaborators: storage paths are set up from the download folder, then the first config
     * provider's client config is applied to the SncConfiguration.
     */
    public void setDefault()
        {
        mHeaderAcceptValue = "application/vnd.bridato.sng.pri+xml";
        mHeaderAcceptName = "Accept";
        mSearchAuth = "auth";
        mUriUser = "user/";
        mUriSearch = "/search";
        mUriDocument = "/document";
        mUriRepository = "/repository/";
        mSearchQuery = "query";
        mSearchSort = "sort";
        mSearchStart = "start";
        mSearchCount = "count";
        mHeaderNwb = "x-bridato-nwb";
        mHeaderAcceptValueDv = "application/vnd.bridato.dv-1.0+xml";
        mHeaderAcceptValueDvext = "application/vnd.bridato.dv-1.10+xml";
        mHeaderAcceptValueAtp = "application/json";

        mUriFile = "/file/";
        mUriContent = "content";
        mSearchPath = "path";
        mSearchUri = "uri";
        mSearchRepoPath = "repositoryPath";
        mSearchVersionUid = "versionUid";
        mHeaderFilename = "filename";
        mHeaderContentType = "content-type";
        mHeaderContentLength = "content-length";
        mHeaderTransferEncoding = "Transfer-Encoding";
        mSearchTh = "th";
        mSearchTw = "tw";
        mUriFolder = "/folder";
        mSearchShowDeleted = "showDeleted";
        mSearchName = "name";
        mSearchPurge = "purge";
        mUriUsage = "/usage";
        mFileFile = "/file";
        mPartXml = "files";
        mPartData = "4b4020b71a4512cd56a9b9bad2073525402017b91ea62d31d37d894da75f5ecf";

        mUriPlaylist = "/playlist/";
        mSearchPlaylist = "/playlist";
        mSearchSinglePlaylist = "/playlist/";
        mSearchType = "type";
        mSearchHideexpired = "hideexpired";
        mSearchTitle = "title";

        mSearchSummary = "/summary";
        mSearchField = "field";
        mXmlTagNameFiles = "files";
        mXmlAttrNameXmlns = "xmlns";
        mXmlTagNameFile = "file";
        mXmlTagNameName = "name";
        mXmlTagNameParentPath = "parentPath";
        mXmlTagNameSize = "size";
        mXmlTagNameChecksum = "checksum";
        mXmlTagNameSystemAttr = "systemAttribute";
        mXmlAttrMime = "Mime-Type";
        mXmlAttrXmlns = "http://dv.bridato.com/ns/1.0";

        mXmlTagNameContentToken = "contentToken";
        mIfNoneMatch = "If-None-Match";
        mIfModifiedSince = "If-Modified-Since";
        mHeaderETag = "ETag";
        // Passes the download folder as the SncConfiguration reports it at the moment of the call,
        // so a later call of setDefault uses whatever folder is current then.
        mDataStorage.setupPaths("configuration.ApiConfigManager", false, getDownloadFolder());
        setAndConcatenator(" AND ");
        setOrConcatenator(" OR ");
        // An empty mConfigProvider makes get(0) throw IndexOutOfBoundsException. Inside the
        // constructor that exception is swallowed, and registerStorageReceiver is then skipped.
        mSncConfiguration.applyClientConfig(mConfigProvider.get(0));
        mVzwMin = "99999999999999999";
        mRetryAfterDefaultValueSeconds = 10 * 60;// 600 seconds

        }

    /**
     * Resolves a MIME type in three stages: the context's ContentResolver, then Android's
     * MimeTypeMap on the lower-cased extension, then a fixed extension table when both gave null.
     * A type found by the first two stages is returned as is, with two exceptions: application/ogg
     * becomes audio/ogg, and any 3GPP type turns into null. ext must be non-null whenever both
     * lookups fail, because the later equalsIgnoreCase calls are made on it.
     */
    public String getContentType(String ext, Uri uri)
        {
        String mimeType = null;
        // The resolver below cannot acquire providers, because both acquire methods throw, so the
        // context's resolver is used for the lookup. Only exceptions from getType are caught here.
        ContentResolver cr = new ContentResolver(mContext)
            {

            @Override
            protected IContentProvider acquireProvider(Context context, String name)
                {
                throw new AbstractMethodError();
                }

            @Override
            protected IContentProvider acquireUnstableProvider(Context context, String name)
                {
                throw new AbstractMethodError();
                }

            // Nothing is ever acquired, so there is nothing to release.
            @Override
            public boolean releaseProvider(IContentProvider provider)
                {
                return false;
                }

            @Override
            public boolean releaseUnstableProvider(IContentProvider provider)
                {
                return false;
                }

            @Override
            public void unstableProviderDied(IContentProvider provider)
                {
                }
            };
        try
            {
            mimeType = mContext.getContentResolver().getType(uri);
            }
        catch (Exception e2)
            {
            }
        // MimeTypeMap is consulted only when the resolver gave nothing. Its exceptions, such as
        // the one from a null ext, are swallowed too, so null here means either no match or a
        // failure.
        if (null == mimeType)
            {
            try
                {
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                mimeType = mtm.getMimeTypeFromExtension(ext.toLowerCase());
                }
            catch (Exception e)
                {
                }
            }

        // Checked in this order: an ogg result is renamed before the 3GPP test, and the extension
        // table runs only when nothing has been found yet.
        if ("application/ogg".equals(mimeType))
            {
            mimeType = "audio/ogg";
            }
        else if ("video/3gpp".equalsIgnoreCase(mimeType) || "audio/3gpp".equalsIgnoreCase(mimeType)
                || "3gp".equalsIgnoreCase(ext))
            {
            // Any 3GPP type from either lookup makes the method return null, and so does a "3gp"
            // extension whatever the lookups said. For example, ext "3GP" with a resolved
            // video/3gpp still yields null.
            mimeType = null;
            }
        else if (null == mimeType && ext.equalsIgnoreCase("txt"))
            {
            mimeType = "text/plain";
            }
        else if (null == mimeType)
            {
            // Case-insensitive fallback table. For example, ext "JPEG" with no earlier match gives
            // image/jpeg.
            if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))
                {
                mimeType = "image/jpeg";
                }
            else if (ext.equalsIgnoreCase("png"))
                {
                mimeType = "image/png";
                }
            else if (ext.equalsIgnoreCase("avi"))
                {
                mimeType = "video/x-msvideo";
                }
            else if (ext.equalsIgnoreCase("pdf"))
                {
                mimeType = "application/pdf";
                }
            else if (ext.equalsIgnoreCase("doc"))
                {
                mimeType = "application/msword";
                }
            else if (ext.equalsIgnoreCase("docx"))
                {
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml"
                        + ".document";
                }
            else if (ext.equalsIgnoreCase("mp3"))
                {
                mimeType = "audio/mpeg";
                }
            else if (ext.equalsIgnoreCase("xml"))
                {
                mimeType = "text/xml";
                }
            else if (ext.equalsIgnoreCase("wav"))
                {
                mimeType = "audio/x-wav";
                }
            else if (ext.equalsIgnoreCase("txt"))
                {
                mimeType = "text/plain";
                }
            else if (ext.equalsIgnoreCase("xls"))
                {
                mimeType = "application/msexcel";
                }
            else if (ext.equalsIgnoreCase("xlsx"))
                {
                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                }
            else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pot")
                    || ext.equalsIgnoreCase("pps"))
                {
                mimeType = "application/vnd.ms-powerpoint";
                }
            else if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("htm"))
                {
                mimeType = "text/html";
                }
            else if (ext.equalsIgnoreCase("mp4"))
                {
                mimeType = "video/mp4";
                }
            else if (ext.equalsIgnoreCase("gif"))
                {
                mimeType = "image/gif";
                }
            else
                {
                // Unknown extensions, including an empty one, end here, so the table stage never
                // returns null.
                mimeType  = "application/octet-stream";
                }
            }
        return mimeType;
        }

    /**
     * Builds a file URI so the resolver stage can try it before the extension lookups.
     */
    public String getContentType(String ext, File file)
        {
        Uri uri = Uri.fromFile(file);

        return getContentType(ext, uri);
        }

    /**
     * Takes the text after the last dot as the extension. A name with no dot, or whose only dot
     * comes first such as ".nomedia", returns null without any lookup. "clip.tar.gz" gives "gz".
     * "photo." passes an empty extension, which ends at application/octet-stream if the lookups
     * find nothing.
     */
    public String getContentType(File file)
        {
        String mimeType = null;
        String fileName = file.getName();
        int dotPosition = fileName.lastIndexOf(".");

        if (dotPosition > 0)
            {
            String extension = fileName.substring(dotPosition + 1);
            mimeType = getContentType(extension, file);
            }

        return mimeType;
        }
    
    public Activity getCurrentParentActivity()
        {
        return mCurrentParentActivity;
        }

    public void setCurrentParentActivity(Activity activity)
        {
        mCurrentParentActivity = activity;
        }

    /**
     * Whatever Activity was last passed to setCurrentParentActivity; null until then.
     */
    private Activity mCurrentParentActivity;

    /**
     * Stays 0 until initAndroidVersion parses Build.VERSION.SDK, and also stays 0 if that parsing
     * fails.
     */
    private int mAndroidAPILevel = 0;

    /**
     * Thumbnail and preview sizes stay 0 until their setters run. getThumbnailRecipe reads the
     * thumbnail pair on each call.
     */
    private int mCloudThumbnailWidth;

    private int mCloudThumbnailHeight;

    private int mCloudPreviewWidth;

    private int mCloudPreviewHeight;

    /**
     * Fields are assigned first because the storage checks and setDefault read them. Registration
     * with the updater happens before any of the setup below.
     */
    public ApiConfigManager(Context context, Resources resources, DataStorage dataStorage, Storage storage, PreferencesEndPoint appSettings, Log logger, ApiConfigUpdater apiConfigUpdater, Converter converter,
            DebugProperties debugProperties, AuthenticationStorage authenticationStorage, TelephonyManager telephonyManager, List<Config> configProviders)
        {
        mContext = context;
        mResources = resources;
        mDataStorage = dataStorage;
        mPreferencesEndPoint = appSettings;
        mLog = logger;
        mApiConfigUpdater = apiConfigUpdater;
        mConverter = converter;
        mDebugProperties = debugProperties;
        mAuthenticationStorage = authenticationStorage;
        mTelephonyManager = telephonyManager;
        mConfigProvider = configProviders;
        // Fetched before anything reads it, since getDownloadFolder and setDefault both depend on
        // it.
        mSncConfiguration = mApiConfigUpdater.getSncConfiguration();
        mApiConfigUpdater.registerApiConfigManagerChangeListener(this);

        initAndroidVersion();
        

        // All steps inside share one catch that drops the exception, so a failure skips the
        // remaining steps. For instance, a storage-state error leaves the protocol names null and
        // the storage receiver unregistered.
        try
            {
            // Switches to secondary storage only when the preferred storage is not "mounted" and
            // the secondary one is. If both are mounted, the preferred one is kept.
            if (!"mounted".equals(storage.getPreferredStorageState(LOG_TAG, HandsetStorageDetectionReason.READ_WRITE_ACCESS))
                    && "mounted".equals(storage.getSecondaryStorageState(LOG_TAG,
                            HandsetStorageDetectionReason.READ_WRITE_ACCESS)))
                {
                mDataStorage.setUseSecondaryStorage(true);
                }

            // On the first run, and only if secondary storage is active, a no-media file is
            // created in the hidden download path. The flag is saved right after, so later starts
            // skip this even if the storage choice changes.
            if (!mPreferencesEndPoint.getBooleanPreference(NOT_FIRST_RUN) && mDataStorage.isUsingSecondaryStorage())
                {
                mDataStorage.createNoMediaFile(mDataStorage.getHiddenPath(LOG_TAG, getDownloadFolder()));
                }

            mPreferencesEndPoint.saveBooleanPreference(NOT_FIRST_RUN, true);

            // setDefault comes after the first-run flag is saved, so an exception inside it does
            // not make the no-media step repeat on the next start.
            setDefault();
            mDataStorage.registerStorageReceiver(mContext);
            }
        catch (Exception ex)
            {

            }

        }

    
    /**
     * OTHER until the first onConfigChanged call, and the most recent change type afterwards.
     */
    public ApiConfigUpdater.ConfigChangedType getLastConfigChangedType()
        {
        return mConfigChangedType;
        }

    /**
     * Only CARRIER_AND_CLIENT and CLIENT changes stamp the download time, using the device wall
     * clock. Every other type just updates mConfigChangedType.
     */
    @Override
    public void onConfigChanged(ApiConfigUpdater.ConfigChangedType configChange)
        {
        mConfigChangedType = configChange;
        if (configChange == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT || configChange == ApiConfigUpdater.ConfigChangedType.CLIENT)
            {
            saveLastConfigDownloadTime(System.currentTimeMillis());
            }

        }

    /**
     * The bucket set by initAndroidVersion; null if that parsing failed.
     */
    @Deprecated
    public AndroidVersion getCurrentAndroidVersion()
        {
        return currentAndroidVersion;
        }

    public int getAndroidAPILevel()
        {
        return mAndroidAPILevel;
        }

    public String getHeaderAcceptName()
        {
        return mHeaderAcceptName;
        }

    public String getUriUser()
        {
        return mUriUser;
        }

    public String getUriSearch()
        {
        return mUriSearch;
        }

    public String getUriDocument()
        {
        return mUriDocument;
        }

    public String getUriRepository()
        {
        return mUriRepository;
        }

    public String getSearchQuery()
        {
        return mSearchQuery;
        }

    public String getSearchSort()
        {
        return mSearchSort;
        }

    public String getSearchStart()
        {
        return mSearchStart;
        }

    public String getSearchCount()
        {
        return mSearchCount;
        }

    public String getHeaderNwb()
        {
        return mHeaderNwb;
        }

    public String getHeaderAcceptValueDv()
        {
        return mHeaderAcceptValueDv;
        }

    public String getHeaderAcceptValueDvext()
        {
        return mHeaderAcceptValueDvext;
        }

    public String getUriFile()
        {
        return mUriFile;
        }

    public String getUriContent()
        {
        return mUriContent;
        }

    public String getSearchPath()
        {
        return mSearchPath;
        }

    public String getSearchUri()
        {
        return mSearchUri;
        }

    public String getSearchVersionUid()
        {
        return mSearchVersionUid;
        }

    public String getHeaderFilename()
        {
        return mHeaderFilename;
        }

    public String getHeaderContentType()
        {
        return mHeaderContentType;
        }

    public String getHeaderContentLength()
        {
        return mHeaderContentLength;
        }

    public String getHeaderTransferEncoding()
        {
        return mHeaderTransferEncoding;
        }

    public String getSearchTw()
        {
        return mSearchTw;
        }

    public String getSearchTh()
        {
        return mSearchTh;
        }

    public String getUriFolder()
        {
        return mUriFolder;
        }

    public String getSearchShowDeleted()
        {
        return mSearchShowDeleted;
        }

    public String getSearchName()
        {
        return mSearchName;
        }

    public String getSearchPurge()
        {
        return mSearchPurge;
        }

    public String getUriUsage()
        {
        return mUriUsage;
        }

    public String getFileFile()
        {
        return mFileFile;
        }

    public String getPartXml()
        {
        return mPartXml;
        }

    public String getPartData()
        {
        return mPartData;
        }

    public String getUriPlaylist()
        {
        return mUriPlaylist;
        }

    public String getSearchPlaylist()
        {
        return mSearchPlaylist;
        }

    public String getSearchSinglePlaylist()
        {
        return mSearchSinglePlaylist;
        }

    public String getSearchType()
        {
        return mSearchType;
        }

    public String getSearchHideexpired()
        {
        return mSearchHideexpired;
        }

    public String getSearchTitle()
        {
        return mSearchTitle;
        }

    public String getSearchSummary()
        {
        return mSearchSummary;
        }

    public String getSearchField()
        {
        return mSearchField;
        }

    public String getXmlTagNameFiles()
        {
        return mXmlTagNameFiles;
        }

    public String getXmlAttrNameXmlns()
        {
        return mXmlAttrNameXmlns;
        }

    public String getXmlTagNameFile()
        {
        return mXmlTagNameFile;
        }

    public String getXmlTagNameName()
        {
        return mXmlTagNameName;
        }

    public String getXmlTagNameParentPath()
        {
        return mXmlTagNameParentPath;
        }

    public String getXmlTagNameSize()
        {
        return mXmlTagNameSize;
        }

    public String getXmlTagNameChecksum()
        {
        return mXmlTagNameChecksum;
        }

    public String getXmlTagNameSystemAttr()
        {
        return mXmlTagNameSystemAttr;
        }

    public String getXmlAttrMime()
        {
        return mXmlAttrMime;
        }

    public String getXmlAttrXmlns()
        {
        return mXmlAttrXmlns;
        }

    /**
     * The next call of setDefault replaces this value with " AND ".
     */
    public void setAndConcatenator(String andConcatenator)
        {
        this.mAndConcatenator = andConcatenator;
        }

    public String getAndConcatenator()
        {
        return mAndConcatenator;
        }

    public void setOrConcatenator(String orConcatenator)
        {
        this.mOrConcatenator = orConcatenator;
        }

    public String getOrConcatenator()
        {
        return mOrConcatenator;
        }

    public String getXmlTagNameContentToken()
        {
        return mXmlTagNameContentToken;
        }

    public String getIfNoneMatch()
        {
        return mIfNoneMatch;
        }

    public String getIfModifiedSince()
        {
        return mIfModifiedSince;
        }

    public String getHeaderETag()
        {
        return mHeaderETag;
        }

    public String getSearchRepoPath()
        {
        return mSearchRepoPath;
        }

    public boolean isApplicationForeground()
        {
        return mApplicationForeground;
        }

    public void setApplicationForeground(boolean applicationForeground)
        {
        mApplicationForeground = applicationForeground;
        }

    /**
     * volatile, so a value written by one thread is visible to the next read on another.
     */
    private volatile boolean mApplicationForeground = false;

    private final Log mLog;

    /**
     * Returns the subscriber ID only when a TelephonyManager was supplied and the SIM reports
     * SIM_STATE_READY. A missing manager, any other SIM state, or any exception from these calls
     * gives null.
     */
    public String fetchIMSI()
        {
        String imsi = null;
        try
            {
            if (mTelephonyManager != null)
                {
                final TelephonyManager telephonyManager = mTelephonyManager;
                boolean isSimStateReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                if (isSimStateReady)
                    {
                    imsi = telephonyManager.getSubscriberId();
                    }
                }
            }
        catch (Exception e)
            {
            imsi = null;
            }
        return imsi;
        }

    /**
     * Fixed at false; no configuration value is consulted.
     */
    public boolean isSolveConflictsCopy()
        {
        return false;
        }

    /**
     * Resets account-related state: authentication storage is cleared, the opco goes back to
     * DEFAULT_OPCO_KEY, and both the current and previous SNC location URIs are saved as null.
     */
    public void clear()
        {
        mAuthenticationStorage.clear();
        mSncConfiguration.saveOpco(DEFAULT_OPCO_KEY);
        // With the URI saved as null, a later loadConfigIfNeeded sees no stored location and
        // passes true to loadCachedConfigs.
        saveSncLocationUri(null);
        savePrevSncLocationUri(null);

        }

    /**
     * Returns true only when the SncConfiguration was not yet initialized and a cached load was
     * requested. The flag passed is true when no SNC location URI is stored, whether null or
     * empty. When the configuration is already initialized, it returns false and does nothing.
     */
    public boolean loadConfigIfNeeded()
        {
        boolean needConfig = !mSncConfiguration.isInitialized();
        if (needConfig)
            {
            String sncLocationUri = getSncLocationUri();
            mApiConfigUpdater.loadCachedConfigs(TextUtils.isEmpty(sncLocationUri));
            return true;
            }
        return false;
        }

    public void setApplicationIdentifier(String applicationIdentifier)
        {
        mApplicationIdentifier = applicationIdentifier;
        }

    public String getApplicationIdentifier()
        {
        return mApplicationIdentifier;
        }

    
    /**
     * Linear scan that returns the first carrier whose opco equals key exactly. A null or empty
     * key, a null carrier list, or no match give null.
     */
    public CarrierDetails getCarrierDetailsFromOpco(String key)
        {
        if (!TextUtils.isEmpty(key))
            {
            final List<CarrierDetails> listCarrierDetails = mSncConfiguration.getCarriers();
            if (listCarrierDetails != null)
                {
                for (CarrierDetails carrierDetails : listCarrierDetails)
                    {
                    if (carrierDetails.getOpco().equals(key))
                        {
                        return carrierDetails;
                        }
                    }
                }
            }
        return null;
        }

    /**
     * Reads the service of the carrier at the stored index without checking it. An index of -1 or
     * past the end makes List.get throw, and a null carrier list throws NullPointerException.
     */
    public String getServiceId()
        {
        final List<CarrierDetails> listCarrierDetails = mSncConfiguration.getCarriers();
        final int index = mSncConfiguration.getCarrierIndex();
        return listCarrierDetails.get(index).getService();

        }

    public int getCloudThumbnailWidth()
        {

        return mCloudThumbnailWidth;
        }

    public void setCloudThumbnailWidth(int thumbnailWidth)
        {
        mCloudThumbnailWidth = thumbnailWidth;

        }

    public int getCloudThumbnailHeight()
        {

        return mCloudThumbnailHeight;
        }

    public int getPagePictures()
        {
        return mSncConfiguration.getPagePictures();
        }

    public int getPageVideo()
        {
        return mSncConfiguration.getPageVideo();
        }

    public void setCloudThumbnailHeight(int thumbnailHeight)
        {
        mCloudThumbnailHeight = thumbnailHeight;
        }

    public int getCloudPreviewWidth()
        {
        return mCloudPreviewWidth;
        }

    public void setCloudPreviewWidth(int previewWidth)
        {
        mCloudPreviewWidth = previewWidth;
        }

    public int getCloudPreviewHeight()
        {
        return mCloudPreviewHeight;
        }

    public void setCloudPreviewHeight(int previewHeight)
        {
        this.mCloudPreviewHeight = previewHeight;
        }

    /**
     * Picks the repository name by device: a camera model's name first, then a tablet's, each only
     * when the configuration has a non-null name for it. Otherwise it returns the default name.
     * isTablet is evaluated only if the camera branch fails.
     */
    public String getDefaultRepoName()
        {
        if(isCamera() && mSncConfiguration.getCameraRepositoryName() != null)
            {
            return mSncConfiguration.getCameraRepositoryName();
            }
        else if(isTablet() && mSncConfiguration.getTabletRepositoryName() != null)
            {
            return mSncConfiguration.getTabletRepositoryName();
            }
        return mSncConfiguration.getDefaultRepositoryName();
        }

    /**
     * Service addresses come straight from SncConfiguration with no normalisation; only
     * getAtpAddr(true) adds a trailing slash.
     */
    public String getDvAddr()
        {
        return mSncConfiguration.getDvAddr();
        }

    public String getMmAddr()
        {
        return mSncConfiguration.getMmAddr();
        }

    public String getOsgAddr()
        {
        return mSncConfiguration.getOsgAddr();
        }

    public long getOsgBufferSize()
        {
        // use max chunk size for now
        return getMaxChunkSize();
        }

    public String getMediaAddr()
        {
        return mSncConfiguration.getMediaAddr();
        }

    public String getMsgAddr()
        {
        return mSncConfiguration.getMsgAddr();
        }

    /**
     * Asks for a JPEG recipe at the current cloud thumbnail size, which is 0 by 0 until the
     * setters run.
     */
    public Recipe getThumbnailRecipe()
        {
        return mSncConfiguration.getThumbnailRecipe(MIME_TYPE_JPG, getCloudThumbnailWidth(), getCloudThumbnailHeight());
        }

    public String getVideoTranscodeRecipe()
        {
        return mSncConfiguration.getVideoTranscodeRecipe(MIME_TYPE_MP4);
        }

    public String getAudioTranscodeRecipe()
        {
        return mSncConfiguration.getAudioTranscodeRecipe(MIME_TYPE_AUDIO_MPEG);
        }

    public int getDownloadMaxSize()
        {
        return mSncConfiguration.getDownloadMaxSize();
        }

    public int getMaxTranscodeSizeKb()
        {
        return mSncConfiguration.getMaxTranscodeSizeKb();
        }

    /**
     * Forwards to the updater; the SncConfiguration held here is not changed directly.
     */
    public void setSncAddr(String sncAddr)
        {
        mApiConfigUpdater.setSncAddr(sncAddr);
        }

    public String getOpco()
        {
        return mSncConfiguration.getOpco();
        }

    public long getConfirmAfterMobileUploadSizeKb()
        {
        return mSncConfiguration.getConfirmAfterMobileUploadSizeKb();
        }

    public float getMinBatteryLevel()
        {
        return mSncConfiguration.getMinBatteryLevel();
        }

    public int getPageSize()
        {
        return mSncConfiguration.getPageSize();
        }

    /**
     * The same check loadConfigIfNeeded uses to decide whether to load cached configs.
     */
    public boolean isConfigInitialized()
        {
        return mSncConfiguration.isInitialized();
        }

    public String getDvextAddr()
        {
        return mSncConfiguration.getDvextAddr();
        }

    public String getDocumentFileExtensions()
        {
        return mSncConfiguration.getDocumentFileExtensions();
        }

    public String getAudioFileExtensions()
        {
        return mSncConfiguration.getAudioFileExtensions();
        }

    /**
     * With global set, it reads the global carrier config and makes sure the URL ends in a slash:
     * "host/atp" becomes "host/atp/", an empty or null URL becomes "/", and a missing global
     * config gives null. Without global, it returns the SncConfiguration value unchanged, with no
     * slash handling.
     */
    public String getAtpAddr(boolean global)
        {
        String atpUrl = null;
        if (global)
            {
            CarrierDetails globalConfig = mApiConfigUpdater.getGlobalConfig();
            if (globalConfig != null)
                {
                atpUrl = globalConfig.getAtpUrl();
                boolean atpUrlIsNull = TextUtils.isEmpty(atpUrl);
                boolean atpUrlEndsWithSlash = !atpUrlIsNull && atpUrl.endsWith("/");
                if (atpUrlIsNull)
                    {
                    atpUrl = "/";
                    }
                else if (!atpUrlEndsWithSlash)
                    {
                    atpUrl = atpUrl + "/";
                    }
                }
            }
        else
            {
            atpUrl = mSncConfiguration.getAtpAddr();
            }

        return atpUrl;
        }

    public int getPageMusic()
        {
        return mSncConfiguration.getPageMusic();
        }

    public int getPageDocuments()
        {
        return mSncConfiguration.getPageDocuments();
        }

    public int getPageRecentlyUploaded()
        {
        return mSncConfiguration.getPageRecentlyUploaded();
        }

    public int getPageBrowseAllFiles()
        {
        return mSncConfiguration.getPageBrowseAllFiles();
        }

    public List<CarrierDetails> getAllCarrierDetails()
        {
        return mSncConfiguration.getCarriers();
        }

    /**
     * selectSingleOpco calls this and then saveOpco with the same opco string.
     */
    public void setCarrierIndex(String carrierIndex)
        {
        mSncConfiguration.setCarrierIndex(carrierIndex);
        }

    public void saveOpco(String opcoUri)
        {
        mSncConfiguration.saveOpco(opcoUri);
        }

    public int getUploadMaxSize()
        {
        return mSncConfiguration.getUploadMaxSize();
        }

    /**
     * A debug override keyed "max.chunk.size.kb" takes the place of the configured size, which is
     * the fallback. The third argument is 1024 for both chunk sizes and 1 for the thread count.
     * getOsgBufferSize returns this same value.
     */
    public int getMaxChunkSize()
        {
        return mDebugProperties.getIntegerOverrideValue("max.chunk.size.kb", mSncConfiguration.getMaxChunkSize(), 1024);
        }

    public int getMinChunkSize()
        {
        return mDebugProperties.getIntegerOverrideValue("min.chunk.size.kb", mSncConfiguration.getMinChunkSize(), 1024);
        }

    public int getUploadThreadCount()
        {
        return mDebugProperties.getIntegerOverrideValue("upload.thread.count", mSncConfiguration.getUploadThreadCount(), 1);
        }

    public String getVideoTranscodeRecipeWidth()
        {
        return mSncConfiguration.getVideoTranscodeRecipeWidth();
        }

    public String getPvaAddr()
        {
        return mSncConfiguration.getPvaAddr();
        }

    public String getTvAddr()
        {
        return mSncConfiguration.getTvAddr();
        }

    public String getCsAddr()
        {
        return mSncConfiguration.getCsAddr();
        }

    /**
     * Only the -1 index gets IllegalStateException; any other out-of-range index fails inside
     * List.get. getTAndCAddr and getPrivacyPolicyURL follow the same pattern.
     */
    public String getHelpAddr()
        {
        if (-1 == mSncConfiguration.getCarrierIndex())
            {
            throw new IllegalStateException("No carrier selected yet!");
            }
        final List<CarrierDetails> listCarrierDetails = mSncConfiguration.getCarriers();
        return listCarrierDetails.get(mSncConfiguration.getCarrierIndex()).getHelpPageUrl();
        }

    public String getTAndCAddr()
        {
        if (-1 == mSncConfiguration.getCarrierIndex())
            {
            throw new IllegalStateException("No carrier selected yet!");
            }
        final List<CarrierDetails> listCarrierDetails = mSncConfiguration.getCarriers();
        return listCarrierDetails.get(mSncConfiguration.getCarrierIndex()).getTermsAndConditionsUrl();
        }

    public String getPrivacyPolicyURL()
        {
        if (-1 == mSncConfiguration.getCarrierIndex())
            {
            throw new IllegalStateException("No carrier selected yet!");
            }
        final List<CarrierDetails> listCarrierDetails = mSncConfiguration.getCarriers();
        return listCarrierDetails.get(mSncConfiguration.getCarrierIndex()).getPrivacyPolicyUrl();
        }

    /**
     * Uses the global config rather than the selected carrier, and returns null when none is
     * loaded.
     */
    public String getGrantType()
        {
        final CarrierDetails carrierDetails = mApiConfigUpdater.getGlobalConfig();
        return carrierDetails == null ? null : carrierDetails.getGrantType();
        }

    public String getLocalIncludePathsPictures()
        {
        return mSncConfiguration.getLocalIncludePathsPictures();
        }

    public String getLocalIncludePathsVideos()
        {
        return mSncConfiguration.getLocalIncludePathsVideos();
        }

    public String getLocalIncludePathsMusic()
        {
        return mSncConfiguration.getLocalIncludePathsMusic();
        }

    public String getLocalIncludePathsDocuments()
        {
        return mSncConfiguration.getLocalIncludePathsDocuments();
        }

    public String getLocalExcludePathsPictures()
        {
        return mSncConfiguration.getLocalExcludePathsPictures();
        }

    public String getLocalExcludePathsVideos()
        {
        return mSncConfiguration.getLocalExcludePathsVideos();
        }

    public String getLocalExcludePathsMusic()
        {
        return mSncConfiguration.getLocalExcludePathsMusic();
        }

    public String getLocalExcludePathsDocuments()
        {
        return mSncConfiguration.getLocalExcludePathsDocuments();
        }

    public boolean forceMediaStreamOverHttp()
        {
        return mSncConfiguration.isForceMediaStreamOverHttp();
        }

    /**
     * A debug override keyed "upgrade.url" replaces the server-provided address.
     */
    public String getUpgradeAddr()
        {
        return mDebugProperties.getOverrideValue("upgrade.url", mSncConfiguration.getUpgradeAddr());
        }

    public int getOnlineStoragePersistentPercentageTreshold()
        {
        return mSncConfiguration.getOnlineStoragePersistentPercentageThreshold();
        }

    public int getOnlineStorageUpgradePercentage()
    {
            return mSncConfiguration.getOnlineStorageUpgradePercentage();
    }

    public long getOnlineStorageInitialSize()
    {
            return mSncConfiguration.getOnlineStorageInitialSize();
    }

    public int getMessageListPageSize()
        {
        return mSncConfiguration.getMessageListPageSize();
        }

    public int getMmsDeletePageSize()
        {
        return mSncConfiguration.getMmsDeletePageSize();
        }

    public int getSmsDeletePageSize()
        {
        return mSncConfiguration.getSmsDeletePageSize();
        }

    public int getCallDeletePageSize()
        {
        return mSncConfiguration.getCallDeletePageSize();
        }

    public int getMmsImportPageSize()
        {
        return mSncConfiguration.getMmsImportPageSize();
        }

    public int getSmsImportPageSize()
        {
        return mSncConfiguration.getSmsImportPageSize();
        }

    public int getCallImportPageSize()
        {
        return mSncConfiguration.getCallImportPageSize();
        }

    /**
     * Fixed at 100; not read from the configuration.
     */
    public int getMessagesDBPageSize()
        {
        return 100;
        }

    public int getSMSBackupDaysSince()
        {
        return mSncConfiguration.getSmsBackupDaysSince();
        }

    public int getMMSBackupDaysSince()
        {
        return mSncConfiguration.getMmsBackupDaysSince();
        }

    public int getHttpMaxAttempts()
        {
        return mSncConfiguration.getHttpMaxAttempts();
        }

    public int getHttpInitialRetryInterval()
        {
        return mSncConfiguration.getHttpInitialRetryInterval();
        }

    public int getBackupDontStartSecs()
        {
        return mSncConfiguration.getBackupDontStartSecs();
        }

    public int getNightlyBackupWindowStartSecOfDay()
        {
        return mSncConfiguration.getNightlyBackupWindowStartSecOfDay();
        }

    public int getNightlyBackupWindowEndSecOfDay()
        {
        return mSncConfiguration.getNightlyBackupWindowEndSecOfDay();
        }

    /**
     * Exact, case-sensitive match of Build.MODEL against the configured camera models. An empty
     * array gives false, and a null one throws NullPointerException in the loop.
     */
    public boolean isCamera()
        {
        boolean result = false;

        String[] cameraType = mSncConfiguration.getCameraModels();

        for (String deviceModel : cameraType)
            {
            if (deviceModel.equals(Build.MODEL))
                {
                result = true;
                break;
                }
            }
        return result;
        }

    /**
     * Answered from the app's isTablet resource boolean, not from the server configuration.
     */
    public boolean isTablet()
    {
        Resources res = mContext.getResources();
               return res.getBoolean( R.bool.isTablet);
    }

    /**
     * Both the server flag and the isCloudShareEnabled resource flag must be true; the server flag
     * is checked first.
     */
    public boolean isCloudShareOptionEnabled()
    {
        Resources res = mContext.getResources();
        return mSncConfiguration.isCloudShareEnabled() && res.getBoolean( R.bool.isCloudShareEnabled);
    }

    public boolean isCloudShareOptionForMusicOptionEnabled()
    {
        return mSncConfiguration.isCloudShareMusicEnabled();
    }

    public boolean showCopyrightIcon()
    {

        Resources res = mContext.getResources();
          return res.getBoolean(R.bool.isCarrierCopyRightIconEnable);
    }

    /**
     * Stored by the updater; loadConfigIfNeeded treats null or empty as no stored location.
     */
    public String getSncLocationUri()
        {
        return mApiConfigUpdater.getSncLocationUri();
        }

    public void saveSncLocationUri(String uri)
        {
        mApiConfigUpdater.saveSncLocationUri(uri);
        }

    public void savePrevSncLocationUri(String uri)
        {
        mApiConfigUpdater.savePrevSncLocationUri(uri);
        }

    public String getGlobalSncUrl()
        {
        return mApiConfigUpdater.getSncAddr();
        }

    /**
     * Read from the Resources passed to the constructor, not from the context.
     */
    public boolean isAtpMissingLocationUriFallbackEnabled()
        {
        return mResources.getBoolean(R.bool.atp_missing_location_uri_fallback_enable);
        }

    public boolean getExcludeAlternates()
        {
        return mResources.getBoolean(R.bool.excludeAlternates);
        }

    /**
     * Converts hours to milliseconds: 24 hours gives 24 × 3,600,000 = 86,400,000 ms. intervalHours
     * is a long, so the product is computed in long and large values do not overflow int.
     */
    public long getRemindMeLaterIntervalMs()
        {
        long intervalHours = mSncConfiguration.getRemindMeLaterIntervalHours();
        long intervalMs = intervalHours * 60 * 60 * 1000;
        return intervalMs;
        }

    /**
     * Selects a carrier automatically only when exactly one is configured: its opco becomes the
     * carrier index and is saved. A null list, an empty one, or several carriers leave everything
     * unchanged and return false.
     */
    public boolean selectSingleOpco()
        {
        boolean opcoSelected = false;
        final List<CarrierDetails> carrierDetails = getAllCarrierDetails();

        if (carrierDetails != null && carrierDetails.size() == 1)
            {
            // get(0) cannot go out of range, because the size was checked to be exactly 1.
            final CarrierDetails carrier = carrierDetails.get(0);
            setCarrierIndex(carrier.getOpco());
            saveOpco(carrier.getOpco());
            opcoSelected = true;
            }

        return opcoSelected;
        }

    public long getTimelineDateUnknown()
        {
        return mSncConfiguration.getTimelineDateUnknown();
        }

    /**
     * Treats null, any date before the epoch, the exact marker, and any date within 31 days of the
     * marker as unknown. 31 days is 2,678,400,000 ms, so with marker M a date at M plus 30 days
     * (2,592,000,000 ms) is unknown, and one at M plus 32 days is known.
     */
    public boolean isTimelineDateUnknown(Date date)
        {
        boolean unknown = true;
        if (date != null)
            {
            Boolean dateBeforeEpoch;

            dateBeforeEpoch = date.getTime() < 0;

            unknown = dateBeforeEpoch
                    || (date.getTime() == getTimelineDateUnknown());

            if (!unknown)
                {
                // a date within a month of the unknown-date marker is
                // treated as unknown
                long timeDiff = Math.abs(Math.abs(date.getTime()) - Math.abs(getTimelineDateUnknown()));
                unknown = timeDiff <= 31L * 24 * 60 * 60 * 1000;
                }
            }
        return unknown;
        }

    public int getFileCreateSocketTimeoutSecs()
        {
        return mSncConfiguration.getFileCreateSocketTimeoutSecs();
        }

    /**
     * False when the context has no PackageManager, as well as when the telephony feature is
     * absent.
     */
    public boolean isTelephonyFeatureSupported()
        {
        PackageManager packageManager = mContext.getPackageManager();
        return (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
        }

    public long getEstimatedMmDownloadRate()
        {
        return mSncConfiguration.getEstimatedMmDownloadRate();
        }

    public long getEstimatedDvDownloadRate()
        {
        return mSncConfiguration.getEstimatedDvDownloadRate();
        }

    public long getAverageCallSize()
        {
        return mSncConfiguration.getAverageCallSize();
        }

    public long getAverageSmsSize()
        {
        return mSncConfiguration.getAverageSmsSize();
        }

    public long getAverageMmsSize()
        {
        return mSncConfiguration.getAverageMmsSize();
        }

    public long getMessageDateDelta()
        {
        return mSncConfiguration.getMessageDateDelta();
        }

    public Converter getConverter()
        {
        return mConverter;
        }

    public CarrierDetails getGlobalConfig()
        {
        return mApiConfigUpdater.getGlobalConfig();
        }

    /**
     * Needs a loaded global config; if getGlobalConfig returns null, calling getNabUrl() throws
     * NullPointerException.
     */
    public String getNabUrl()
        {
        final CarrierDetails globalConfig = getGlobalConfig();
        return globalConfig.getNabUrl();

        }

    public String getOptionalVersion()
        {
        return mSncConfiguration.getOptionalVersion();
        }

    public String getMandatoryVersion()
        {
        return mSncConfiguration.getMandatoryVersion();
        }

    public String getAppUpgradeUrl()
        {
        return mSncConfiguration.getAppUpgradeUrl();
        }

    /**
     * Only NameNotFoundException means not installed. The returned package info is discarded, and
     * other exceptions propagate to the caller.
     */
    public boolean isAppAlreadyInstalled(String packageName)
        {
        boolean appInstalled = true;

        PackageManager pm = mContext.getPackageManager();
        try
            {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
        catch (PackageManager.NameNotFoundException e)
            {
            appInstalled = false;
            }

        return appInstalled;
        }

    /**
     * Both refetch methods hand this manager to the updater. This one uses the one-argument form,
     * and refetchConfigWithRefresh adds true as a second argument.
     */
    public void refetchConfig()
        {
        try
            {
            mApiConfigUpdater.refreshConfig(this);
            }
        catch (CloudSDKException e)
            {
            // a failed refresh keeps the current configuration
            }
        }

    public void refetchConfigWithRefresh()
        {
        try
            {
            mApiConfigUpdater.refreshConfig(this, true);
            }
        catch (CloudSDKException e)
            {
            // a failed refresh keeps the current configuration
            }
        }

    /**
     * The file and key share the name "client_config_download_time", and the mode is private. commit
     * writes synchronously, so a read right after this call sees the new value.
     */
    public void saveLastConfigDownloadTime(long timestampMs)
        {
        final SharedPreferences configDownloadTime = mContext.getSharedPreferences("client_config_download_time", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = configDownloadTime.edit();
        editor.putLong("client_config_download_time", timestampMs);
        editor.commit();
        }

    /**
     * Returns -1 when no download time has been saved yet. It reads the same file and key that
     * saveLastConfigDownloadTime writes, which onConfigChanged stamps on client changes.
     */
    public long readLastConfigDownloadTime()
        {
        final SharedPreferences configDownloadTime = mContext.getSharedPreferences("client_config_download_time", Context.MODE_PRIVATE);
        return configDownloadTime.getLong("client_config_download_time", -1);
        }

    public int getEmailFileMaxSize()
        {
        return mSncConfiguration.getEmailFileMaxSize();

        }
    /**
     * Goes through CloudSDK.getInstance() rather than the collaborators passed to the constructor.
     */
    public boolean getSyncEnabled()
        {
        return CloudSDK.getInstance().getPreference().getSyncUsage();
        }

    public String getGuestAccountType()
        {
        return mGuestAccountType;
        }

    /**
     * Each analytics getter dereferences getAnalytics() directly, so a null analytics section
     * throws NullPointerException.
     */
    public boolean isAnalyticsEnabled()
    {
        return mSncConfiguration.getAnalytics().isEnabled();
    }

    public int getAnalyticsPeriodicSendInterval()
    {
        return mSncConfiguration.getAnalytics().getPeriodicSendInterval();
    }

    public String getAnalyticsProvider()
    {
        return mSncConfiguration.getAnalytics().getProvider();
    }

    public String getAnalyticsAppId()
    {
        return mSncConfiguration.getAnalytics().getAppId();
    }

    public String getAnalyticsAppKey()
    {
        return mSncConfiguration.getAnalytics().getAppKey();
    }

    public String getAnalyticsUrl()
    {
        return mSncConfiguration.getAnalytics().getUrl();
    }
    
    }
