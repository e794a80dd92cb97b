package com.minonia.configs.snc;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minonia.configs.Config;
import com.minonia.configs.Recipe;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration in force: the carrier list and the selected carrier, the service addresses of
 * the last applied SNC document, and the client settings of the last applied client configuration
 * (each with its default until a configuration names it). The selected opco is kept in the shared
 * preferences so that it outlives the process.
 */
public class SncConfiguration {

    private static final String TAG = "SncConfiguration";
    private static final String PREF_OPCO = "snc.configuration.opco";

    public static final String SERVICE_ATP = "atp";
    public static final String SERVICE_DV = "dv";
    public static final String SERVICE_DVEXT = "dvext";
    public static final String SERVICE_MM = "mm";
    public static final String SERVICE_OSG = "osg";
    public static final String SERVICE_MEDIA = "media";
    public static final String SERVICE_MSG = "msg";
    public static final String SERVICE_PVA = "pva";
    public static final String SERVICE_TV = "tv";
    public static final String SERVICE_CS = "cs";
    public static final String SERVICE_UPGRADE = "upgrade";

    private final Log mLog;
    private final SharedPreferences mPreferences;
    private final long mDefaultConfirmAfterMobileUploadKb;
    private final long mDefaultRemindMeLaterHours;
    private final String mDefaultVideoTranscodeRecipeWidth;
    private final String mDefaultOpco;

    private volatile boolean mInitialized = false;
    private volatile List<CarrierDetails> mCarriers = Collections.emptyList();
    private volatile String mSelectedOpco;
    private volatile SncConfig mSncConfig;
    private volatile Map<String, String> mServices = Collections.emptyMap();
    private volatile Map<String, String> mClientValues = Collections.emptyMap();
    private volatile String mDefaultVideoMimeType = "video/mp4";

    /**
     * @param log log
     * @param preferences where the selected opco is kept
     * @param defaultConfirmAfterMobileUploadKb mobile upload size (KB) above which the user confirms
     * @param defaultRemindMeLaterHours reminder interval in hours
     * @param defaultVideoTranscodeRecipeWidth width of the video transcode recipe
     * @param defaultOpco the opco in force before any carrier is chosen
     */
    public SncConfiguration(Log log, SharedPreferences preferences, long defaultConfirmAfterMobileUploadKb,
            long defaultRemindMeLaterHours, String defaultVideoTranscodeRecipeWidth, String defaultOpco) {
        mLog = log;
        mPreferences = preferences;
        mDefaultConfirmAfterMobileUploadKb = defaultConfirmAfterMobileUploadKb;
        mDefaultRemindMeLaterHours = defaultRemindMeLaterHours;
        mDefaultVideoTranscodeRecipeWidth = defaultVideoTranscodeRecipeWidth;
        mDefaultOpco = defaultOpco;
    }

    // ---- state -------------------------------------------------------------------------------

    /** True once the cached configuration files were loaded as a whole. */
    public boolean isInitialized() {
        return mInitialized;
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    public List<CarrierDetails> getCarriers() {
        return mCarriers;
    }

    public void setCarriers(List<CarrierDetails> carriers) {
        mCarriers = carriers != null ? Collections.unmodifiableList(new ArrayList<CarrierDetails>(carriers))
                : Collections.<CarrierDetails>emptyList();
        mLog.d(TAG, "carriers set: ", mCarriers.size());
    }

    /** Selects the carrier whose opco is given; an opco no carrier has selects none. */
    public void setCarrierIndex(String opco) {
        mSelectedOpco = opco;
    }

    /** The position of the selected carrier in the carrier list, -1 when none is selected. */
    public int getCarrierIndex() {
        String opco = mSelectedOpco;
        List<CarrierDetails> carriers = mCarriers;
        if (opco != null) {
            for (int i = 0; i < carriers.size(); i++) {
                if (opco.equals(carriers.get(i).getOpco())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The stored opco; the default opco until one is saved. */
    public String getOpco() {
        return mPreferences.getString(PREF_OPCO, mDefaultOpco);
    }

    public void saveOpco(String opco) {
        mPreferences.edit().putString(PREF_OPCO, opco).commit();
    }

    /** Takes the service addresses of an SNC document; addresses it does not name stay as they were. */
    public void applySncConfig(SncConfig sncConfig) {
        mSncConfig = sncConfig;
        if (sncConfig != null) {
            Map<String, String> services = new HashMap<String, String>(mServices);
            services.putAll(sncConfig.getServiceAddresses());
            mServices = services;
        }
    }

    /** The SNC document applied last, or null. */
    public SncConfig getSncConfig() {
        return mSncConfig;
    }

    /** Takes the client settings of a configuration, and its carriers when it holds any. */
    public void applyClientConfig(Config config) {
        applyClientConfig(config, mDefaultVideoMimeType);
    }

    /**
     * Takes the client settings of a configuration, and its carriers when it holds any.
     *
     * @param videoMimeType the MIME type whose transcode recipe is the video recipe by default
     */
    public void applyClientConfig(Config config, String videoMimeType) {
        if (config == null) {
            return;
        }
        mDefaultVideoMimeType = videoMimeType;
        mClientValues = config.getClientValues();
        List<CarrierDetails> carriers = config.getCarriers();
        if (!carriers.isEmpty()) {
            setCarriers(carriers);
        }
    }

    // ---- typed access to the client settings --------------------------------------------------

    private String string(String key, String defaultValue) {
        String value = mClientValues.get(key);
        return TextUtils.isEmpty(value) ? defaultValue : value.trim();
    }

    private int integer(String key, int defaultValue) {
        try {
            return Integer.parseInt(string(key, Integer.toString(defaultValue)));
        } catch (NumberFormatException e) {
            mLog.w(TAG, "not a number: ", key);
            return defaultValue;
        }
    }

    private long number(String key, long defaultValue) {
        try {
            return Long.parseLong(string(key, Long.toString(defaultValue)));
        } catch (NumberFormatException e) {
            mLog.w(TAG, "not a number: ", key);
            return defaultValue;
        }
    }

    private boolean flag(String key, boolean defaultValue) {
        return Boolean.parseBoolean(string(key, Boolean.toString(defaultValue)));
    }

    private String service(String name) {
        return mServices.get(name);
    }

    // ---- service addresses ---------------------------------------------------------------------

    /** Address of the carrier's local sign-in server (ATP). */
    public String getAtpAddr() {
        return service(SERVICE_ATP);
    }

    public String getDvAddr() {
        return service(SERVICE_DV);
    }

    public String getDvextAddr() {
        return service(SERVICE_DVEXT);
    }

    public String getMmAddr() {
        return service(SERVICE_MM);
    }

    public String getOsgAddr() {
        return service(SERVICE_OSG);
    }

    public String getMediaAddr() {
        return service(SERVICE_MEDIA);
    }

    public String getMsgAddr() {
        return service(SERVICE_MSG);
    }

    public String getPvaAddr() {
        return service(SERVICE_PVA);
    }

    public String getTvAddr() {
        return service(SERVICE_TV);
    }

    public String getCsAddr() {
        return service(SERVICE_CS);
    }

    public String getUpgradeAddr() {
        return service(SERVICE_UPGRADE);
    }

    // ---- client settings -----------------------------------------------------------------------

    /** Name of the local folder that downloads go to. */
    public String getDownloadFolder() {
        return string("downloadFolder", "CloudSDK");
    }

    /** The device models (Build.MODEL) that count as cameras. */
    public String[] getCameraModels() {
        String models = string("cameraModels", "");
        List<String> result = new ArrayList<String>();
        for (String model : models.split(",")) {
            if (model.trim().length() > 0) {
                result.add(model.trim());
            }
        }
        return result.toArray(new String[result.size()]);
    }

    public String getDefaultRepositoryName() {
        return string("defaultRepositoryName", "Default");
    }

    /** Null when the configuration names no repository for tablets. */
    public String getTabletRepositoryName() {
        return string("tabletRepositoryName", null);
    }

    /** Null when the configuration names no repository for cameras. */
    public String getCameraRepositoryName() {
        return string("cameraRepositoryName", null);
    }

    public Recipe getThumbnailRecipe(String mimeType, int width, int height) {
        return new Recipe(mimeType, width, height);
    }

    /** The transcode recipe filed under the MIME type, else the video recipe, else null. */
    public String getVideoTranscodeRecipe(String mimeType) {
        return string("transcodeRecipe:" + mimeType, string("videoTranscodeRecipe", null));
    }

    /** The transcode recipe filed under the MIME type, else the audio recipe, else null. */
    public String getAudioTranscodeRecipe(String mimeType) {
        return string("transcodeRecipe:" + mimeType, string("audioTranscodeRecipe", null));
    }

    public String getVideoTranscodeRecipeWidth() {
        return string("videoTranscodeRecipeWidth", mDefaultVideoTranscodeRecipeWidth);
    }

    public int getDownloadMaxSize() {
        return integer("maxDownloadSizeKb", 4 * 1024 * 1024);
    }

    public int getUploadMaxSize() {
        return integer("maxUploadSizeKb", 4 * 1024 * 1024);
    }

    public int getMaxTranscodeSizeKb() {
        return integer("maxTranscodeSizeKb", 100 * 1024);
    }

    /** Bytes per upload chunk, at most. */
    public int getMaxChunkSize() {
        return integer("maxChunkSize", 4 * 1024 * 1024);
    }

    /** Bytes per upload chunk, at least. */
    public int getMinChunkSize() {
        return integer("minChunkSize", 256 * 1024);
    }

    public int getUploadThreadCount() {
        return integer("uploadThreadCount", 1);
    }

    public long getConfirmAfterMobileUploadSizeKb() {
        return number(Config.KEY_CONFIRM_AFTER_MOBILE_UPLOAD_SIZE_KB, mDefaultConfirmAfterMobileUploadKb);
    }

    public long getRemindMeLaterIntervalHours() {
        return number(Config.KEY_REMIND_ME_LATER_INTERVAL_HOURS, mDefaultRemindMeLaterHours);
    }

    /** Battery level below which transfers pause; 0 never pauses. */
    public float getMinBatteryLevel() {
        try {
            return Float.parseFloat(string("minBatteryLevel", "0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public int getPageSize() {
        return integer("pageSize", 50);
    }

    public int getPagePictures() {
        return integer("pageSizePictures", 50);
    }

    public int getPageVideo() {
        return integer("pageSizeVideos", 50);
    }

    public int getPageMusic() {
        return integer("pageSizeMusic", 50);
    }

    public int getPageDocuments() {
        return integer("pageSizeDocuments", 50);
    }

    public int getPageRecentlyUploaded() {
        return integer("pageSizeRecentlyUploaded", 50);
    }

    public int getPageBrowseAllFiles() {
        return integer("pageSizeBrowseAllFiles", 50);
    }

    /** Comma separated extensions that count as documents. */
    public String getDocumentFileExtensions() {
        return string("documentExtensions", "pdf,doc,docx,xls,xlsx,ppt,pptx,pps,txt,rtf,odt,ods,odp,csv,xml,html,htm");
    }

    /** Comma separated extensions that count as audio. */
    public String getAudioFileExtensions() {
        return string("audioExtensions", "mp3,m4a,aac,wav,ogg,oga,amr,wma,flac,mid,midi");
    }

    public String getLocalIncludePathsPictures() {
        return string("localIncludePathsPictures", "");
    }

    public String getLocalIncludePathsVideos() {
        return string("localIncludePathsVideos", "");
    }

    public String getLocalIncludePathsMusic() {
        return string("localIncludePathsMusic", "");
    }

    public String getLocalIncludePathsDocuments() {
        return string("localIncludePathsDocuments", "");
    }

    public String getLocalExcludePathsPictures() {
        return string("localExcludePathsPictures", "");
    }

    public String getLocalExcludePathsVideos() {
        return string("localExcludePathsVideos", "");
    }

    public String getLocalExcludePathsMusic() {
        return string("localExcludePathsMusic", "");
    }

    public String getLocalExcludePathsDocuments() {
        return string("localExcludePathsDocuments", "");
    }

    public boolean isForceMediaStreamOverHttp() {
        return flag("forceMediaStreamOverHttp", false);
    }

    public int getOnlineStoragePersistentPercentageThreshold() {
        return integer("onlineStoragePersistentPercentageThreshold", 90);
    }

    public int getOnlineStorageUpgradePercentage() {
        return integer("onlineStorageUpgradePercentage", 80);
    }

    public long getOnlineStorageInitialSize() {
        return number("onlineStorageInitialSize", 0L);
    }

    public int getMessageListPageSize() {
        return integer("messageListPageSize", 50);
    }

    public int getMmsDeletePageSize() {
        return integer("mmsDeletePageSize", 50);
    }

    public int getSmsDeletePageSize() {
        return integer("smsDeletePageSize", 50);
    }

    public int getCallDeletePageSize() {
        return integer("callDeletePageSize", 50);
    }

    public int getMmsImportPageSize() {
        return integer("mmsImportPageSize", 50);
    }

    public int getSmsImportPageSize() {
        return integer("smsImportPageSize", 50);
    }

    public int getCallImportPageSize() {
        return integer("callImportPageSize", 50);
    }

    public int getSmsBackupDaysSince() {
        return integer("smsBackupDaysSince", 0);
    }

    public int getMmsBackupDaysSince() {
        return integer("mmsBackupDaysSince", 0);
    }

    public int getHttpMaxAttempts() {
        return integer("httpMaxAttempts", 7);
    }

    /** Milliseconds before the first retry; each further retry waits twice as long. */
    public int getHttpInitialRetryInterval() {
        return integer("httpInitialRetryInterval", 1000);
    }

    public int getBackupDontStartSecs() {
        return integer("backupDontStartSecs", 0);
    }

    public int getNightlyBackupWindowStartSecOfDay() {
        return integer("nightlyBackupWindowStartSecOfDay", 0);
    }

    public int getNightlyBackupWindowEndSecOfDay() {
        return integer("nightlyBackupWindowEndSecOfDay", 24 * 60 * 60);
    }

    public boolean isCloudShareEnabled() {
        return flag("cloudShareEnabled", true);
    }

    public boolean isCloudShareMusicEnabled() {
        return flag("cloudShareMusicEnabled", true);
    }

    /** The date (ms since the epoch) the server gives items whose date is unknown. */
    public long getTimelineDateUnknown() {
        return number("timelineDateUnknown", 0L);
    }

    /** Socket timeout of file creation in seconds; 0 keeps the HTTP client's default. */
    public int getFileCreateSocketTimeoutSecs() {
        return integer("fileCreateSocketTimeoutSecs", 0);
    }

    public long getEstimatedMmDownloadRate() {
        return number("estimatedMmDownloadRate", 0L);
    }

    public long getEstimatedDvDownloadRate() {
        return number("estimatedDvDownloadRate", 0L);
    }

    public long getAverageCallSize() {
        return number("averageCallSize", 0L);
    }

    public long getAverageSmsSize() {
        return number("averageSmsSize", 0L);
    }

    public long getAverageMmsSize() {
        return number("averageMmsSize", 0L);
    }

    public long getMessageDateDelta() {
        return number("messageDateDelta", 0L);
    }

    public int getEmailFileMaxSize() {
        return integer("maxEmailFileSizeKb", 10 * 1024);
    }

    public String getOptionalVersion() {
        return string("optionalVersion", null);
    }

    public String getMandatoryVersion() {
        return string("mandatoryVersion", null);
    }

    public String getAppUpgradeUrl() {
        return string("appUpgradeUrl", null);
    }

    public AnalyticsSettings getAnalytics() {
        return new AnalyticsSettings(flag("analyticsEnabled", false),
                string("analyticsProvider", ""),
                string("analyticsAppId", ""),
                string("analyticsAppKey", ""),
                string("analyticsUrl", ""),
                integer("analyticsSendInterval", 0));
    }
}
