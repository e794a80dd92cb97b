/*
 * Answers configuration lookups by mapping each EConfigInfoKey to a getter on the ApiConfigManager
 * it holds. Each typed getter handles its own set of keys and returns null for any key it does not
 * list. The generic getValue handles three keys that return objects directly. For every other key
 * it tries the typed getters in a fixed order (String, Integer, Long, Boolean, Float, List, Uri)
 * and keeps the first non-null result. Carrier keys read from the manager's global config and
 * yield null when none is set. The class keeps no values of its own, so every call reflects the
 * manager's state at that moment.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.net.Uri;

import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.configs.carrier.CarrierDetails;

import java.util.List;

/**
 * Stateless adapter from the IConfigInfo key interface onto ApiConfigManager getters; its fields
 * are final and set once in the constructor.
 */
public class ConfigInfoImpl implements IConfigInfo {

  /**
   * Source of every value returned here. It is dereferenced on each lookup without a null check,
   * so a null manager passed to the constructor surfaces as a NullPointerException on the first
   * key that reaches a getter.
   */
  private final ApiConfigManager mApiConfigManager;

  /**
   * Stores both collaborators as given. No validation is done, and nothing is read from them until
   * a lookup method runs.
   */
  public ConfigInfoImpl(final ApiConfigManager apiConfigManager, final ApiConfigUpdater apiConf) {
    mApiConfigManager = apiConfigManager;
    mApiConfigUpdater = apiConf;
  }

  /**
   * Declared after the constructor, but Java allows a final field to be assigned there regardless
   * of declaration order.
   */
  private final ApiConfigUpdater mApiConfigUpdater;

  /**
   * Resolves a key to whatever type it is stored as. Because it switches on the enum, a null key
   * throws NullPointerException before any lookup. The three keys listed first return their result
   * as is, even when it is null, and skip the typed fallback entirely.
   */
  @Override
  public Object getValue(final EConfigInfoKey key) {
    Object returnObject = null;
    switch (key) {
      // The recipe object is returned directly, so a null recipe from the manager reaches the
      // caller as null and no typed getter is consulted for this key.
      case SNCR_CLOUD_SDK_CONFIG_THUMBNAIL_RECIPE:
        returnObject = mApiConfigManager.getThumbnailRecipe();
        break;
      // Yields the global config object itself, or null when the manager has none. The check and
      // the returned value come from two separate calls to getGlobalConfig.
      case SNCR_CLOUD_SDK_GLOBAL_CONFIG:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig() : null;
        break;
      // getSelfRegistration() is only called when a global config is present. Otherwise the result is null.
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_SELF_REGISTRATION_IOS:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getSelfRegistration() : null;
        break;
      default:
        // Try each typed getter in turn until one yields a value
        int defaultValue = 0;
        // Tries each typed getter in turn and stops as soon as one gives a non-null value. Example
        // with the carrier MCC key and a global config present: step 0 (String) gives null, the
        // counter becomes 1, step 1 (Integer) returns the MCC, and the loop ends with the counter
        // at 2. Without a global config, all seven steps give null. The loop stops when the
        // counter reaches 7, and null is returned. The order decides which type wins if a key were
        // handled by more than one getter.
        do {
          switch (defaultValue) {
            case 0:
              returnObject = getStringValue(key);
              break;
            case 1:
              returnObject = getIntValue(key);
              break;
            case 2:
              returnObject = getLongValue(key);
              break;
            case 3:
              returnObject = getBooleanValue(key);
              break;
            case 4:
              returnObject = getFloatValue(key);
              break;
            case 5:
              returnObject = getListOfValues(key);
              break;
            case 6:
              returnObject = getUriValue(key);
              break;
            default:
              break;
          }
          // Advances to the next getter only after the current attempt, so the loop condition sees
          // the value just fetched.
          defaultValue++;
        } while (returnObject == null && defaultValue < 7);
        break;
    }
    return returnObject;
  }

  /**
   * Both carrier list keys read the same list from the manager, so they return the same result.
   * Any other key gives null, which lets getValue move on to the Uri getter.
   */
  @Override
  public List<?> getListOfValues(final EConfigInfoKey key) {
    // Held as a list of CarrierDetails, but exposed through the wildcard return type the interface
    // declares.
    List<CarrierDetails> returnObject = null;
    switch (key) {
      case SNCR_CLOUD_SDK_CONFIG_CARRIERS:
      case SNCR_CLOUD_SDK_CONFIG_CARRIERS_ARRAY:
        returnObject = mApiConfigManager.getAllCarrierDetails();
        break;
      default:
        break;
    }
    return returnObject;
  }

  /**
   * Maps numeric keys (sizes, page sizes, thresholds, intervals, counts) to Integer values. An
   * unlisted key gives null, which getValue treats as a miss and follows with the Long getter.
   */
  @Override
  public Integer getIntValue(final EConfigInfoKey key) {
    Integer returnObject = null;
    switch (key) {
      case SNCR_CLOUD_SDK_CONFIG_MAX_DOWNLOAD_SIZE_KB:
        returnObject = mApiConfigManager.getDownloadMaxSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MAX_TRANSCODE_SIZE_KB:
        returnObject = mApiConfigManager.getMaxTranscodeSizeKb();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MAX_UPLOAD_SIZE_KB:
        returnObject = mApiConfigManager.getUploadMaxSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_RECENTLY_UPLOADED:
        returnObject = mApiConfigManager.getPageRecentlyUploaded();
        break;
      case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_MY_VIDEOS:
        returnObject = mApiConfigManager.getPageVideo();
        break;
      case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_MY_PICTURES:
        returnObject = mApiConfigManager.getPagePictures();
        break;
      case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_MY_MUSIC:
        returnObject = mApiConfigManager.getPageMusic();
        break;
      case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_MY_DOCUMENTS:
        returnObject = mApiConfigManager.getPageDocuments();
        break;
      case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE_BROWSE_ALL_FILES:
        returnObject = mApiConfigManager.getPageBrowseAllFiles();
        break;
      case SNCR_CLOUD_SDK_CONFIG_UPGRADE_STORAGE_PERCENTAGE_PERSISTENT:
        returnObject = mApiConfigManager.getOnlineStoragePersistentPercentageTreshold();
        break;
      case SNCR_CLOUD_SDK_CONFIG_UPGRADE_STORAGE_PERCENTAGE:
        returnObject = mApiConfigManager.getOnlineStorageUpgradePercentage();
        break;
      case SNCR_CLOUD_SDK_CONFIG_TW:
        returnObject = mApiConfigManager.getCloudPreviewWidth();
        break;
      case SNCR_CLOUD_SDK_CONFIG_TH:
        returnObject = mApiConfigManager.getCloudPreviewHeight();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MAX_EMAIL_SIZE_KB:
        returnObject = mApiConfigManager.getEmailFileMaxSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_CONCURRENT_CHUNKS:
        returnObject = mApiConfigManager.getUploadThreadCount();
        break;
      // Reads the same manager getter as the upload size key above, so both keys report the same
      // value and a change to that setting affects both.
      case SNCR_CLOUD_SDK_CONFIG_BACKGROUND_UPLOAD_MAX_FILE_SIZE:
        returnObject = mApiConfigManager.getUploadMaxSize();
        break;
      // Reads the same thread count getter as the concurrent chunks key, so these two keys also
      // move together.
      case SNCR_CLOUD_SDK_CONFIG_BACKGROUND_UPLOAD_MAX_QUEUE_SIZE:
        returnObject = mApiConfigManager.getUploadThreadCount();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MAX_CHUNK_SIZE:
        returnObject = mApiConfigManager.getMaxChunkSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MIN_CHUNK_SIZE:
        returnObject = mApiConfigManager.getMinChunkSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MESSAGE_LIST_PAGE_SIZE:
        returnObject = mApiConfigManager.getMessageListPageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MMS_DELETE_PAGE_SIZE:
        returnObject = mApiConfigManager.getMmsDeletePageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MESSAGE_DB_PAGE_SIZE:
        returnObject = mApiConfigManager.getMessagesDBPageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_SMS_BACKUP_DAYS_SINCE:
        returnObject = mApiConfigManager.getSMSBackupDaysSince();
        break;
      // The key is named as a page size but is served by the manager's MMS backup days-since
      // getter; the value is whatever that getter returns.
      case SNCR_CLOUD_SDK_CONFIG_MMS_BACKUP_PAGE_SIZE:
        returnObject = mApiConfigManager.getMMSBackupDaysSince();
        break;
      case SNCR_CLOUD_SDK_CONFIG_SMS_IMPORT_PAGE_SIZE:
        returnObject = mApiConfigManager.getSmsImportPageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MMS_IMPORT_PAGE_SIZE:
        returnObject = mApiConfigManager.getMmsImportPageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_SMS_DELETE_PAGE_SIZE:
        returnObject = mApiConfigManager.getSmsDeletePageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_CALL_IMPORT_PAGE_SIZE:
        returnObject = mApiConfigManager.getCallImportPageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_CALL_DELETE_PAGE_SIZE:
        returnObject = mApiConfigManager.getCallDeletePageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_HTTP_MAX_ATTEMPT:
        returnObject = mApiConfigManager.getHttpMaxAttempts();
        break;
      case SNCR_CLOUD_SDK_CONFIG_HTTP_INITIAL_RETRY_INTERVAL:
        returnObject = mApiConfigManager.getHttpInitialRetryInterval();
        break;
      case SNCR_CLOUD_SDK_CONFIG_NIGHTLY_BACKUP_WINDOW_END_SECS:
        returnObject = mApiConfigManager.getNightlyBackupWindowEndSecOfDay();
        break;
      case SNCR_CLOUD_SDK_CONFIG_NIGHTLY_BACKUP_WINDOW_START_SECS:
        returnObject = mApiConfigManager.getNightlyBackupWindowStartSecOfDay();
        break;
      case SNCR_CLOUD_SDK_CONFIG_BACKUP_DONT_START_SECS:
        returnObject = mApiConfigManager.getBackupDontStartSecs();
        break;
      case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_PERIODICSENDINTERVAL:
        returnObject = mApiConfigManager.getAnalyticsPeriodicSendInterval();
        break;
      // Generic page size, distinct from the per-category page sizes above, which each have their
      // own manager getter.
      case SNCR_CLOUD_SDK_CONFIG_PAGE_SIZE:
        returnObject = mApiConfigManager.getPageSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_FILE_CREATE_SOCKET_TIMEOUT_SECS:
        returnObject = mApiConfigManager.getFileCreateSocketTimeoutSecs();
        break;
      // getMcc() is read only when a global config is present. Otherwise the result is null and
      // getValue goes on to the Long getter.
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_MCC:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getMcc() : null;
        break;
      default:
        break;
    }
    return returnObject;
  }

  /**
   * Covers ten keys whose values come back as Long, such as the initial storage size, download
   * rates, the reminder interval and the average message and call sizes. Any other key gives null,
   * and getValue then tries the Boolean getter.
   */
  @Override
  public Long getLongValue(final EConfigInfoKey key) {
    Long returnObject = null;
    switch (key) {
      case SNCR_CLOUD_SDK_CONFIG_INITIAL_STORAGE_SIZE:
        returnObject = mApiConfigManager.getOnlineStorageInitialSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_CONFIRM_AFTER_MOBILE_UPLOAD_SIZE_KB:
        returnObject = mApiConfigManager.getConfirmAfterMobileUploadSizeKb();
        break;
      case SNCR_CLOUD_SDK_CONFIG_TIMELINE_DATE_UNKNOWN:
        returnObject = mApiConfigManager.getTimelineDateUnknown();
        break;
      case SNCR_CLOUD_SDK_CONFIG_ESTIMATE_MM_DOWNLOAD_RATE:
        returnObject = mApiConfigManager.getEstimatedMmDownloadRate();
        break;
      case SNCR_CLOUD_SDK_CONFIG_ESTIMATED_DV_DOWNLOAD_RATE:
        returnObject = mApiConfigManager.getEstimatedDvDownloadRate();
        break;
      case SNCR_CLOUD_SDK_CONFIG_REMINDME_LATER_INTERVAL_MS:
        returnObject = mApiConfigManager.getRemindMeLaterIntervalMs();
        break;
      case SNCR_CLOUD_SDK_CONFIG_AVERAGE_CALL_SIZE:
        returnObject = mApiConfigManager.getAverageCallSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_AVERAGE_MMS_SIZE:
        returnObject = mApiConfigManager.getAverageMmsSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_AVERAGE_SMS_SIZE:
        returnObject = mApiConfigManager.getAverageSmsSize();
        break;
      case SNCR_CLOUD_SDK_CONFIG_MESSAGE_DELTA:
        returnObject = mApiConfigManager.getMessageDateDelta();
        break;
      default:
        break;
    }
    return returnObject;
  }

  /**
   * Only the battery level key is served as a Float. Every other key gives null here.
   */
  @Override
  public Float getFloatValue(final EConfigInfoKey key) {
    Float returnObject = null;
    switch (key) {
      case SNCR_CLOUD_SDK_CONFIG_BATTERY_LEVEL:
        returnObject = mApiConfigManager.getMinBatteryLevel();
        break;
      default:
        break;
    }
    return returnObject;
  }

  /**
   * Serves feature flags and state flags. Some cases assign and break while others return at once.
   * Both reach the caller the same way, since nothing runs after the switch except the return.
   */
  @Override
  public Boolean getBooleanValue(final EConfigInfoKey key) {
    Boolean returnObject = null;
    switch (key) {
      case SNCR_CLOUD_SDK_CONFIG_ALTERNATE:
        returnObject = mApiConfigManager.getExcludeAlternates();
        break;
      // Reports whether the manager has finished initialising its configuration. Callers can use
      // it to tell whether the other values are loaded or still defaults.
      case SNCR_CLOUD_SDK_CONFIG_IS_CLIENT_CONFIG_RETRIEVED:
        returnObject = mApiConfigManager.isConfigInitialized();
        break;
      case SNCR_CLOUD_SDK_CONFIG_FEATURES_CLOUD_SHARE:
        return mApiConfigManager.isCloudShareOptionEnabled();
      case SNCR_CLOUD_SDK_CONFIG_FEATURES_MUSIC_SHARE:
        return mApiConfigManager.isCloudShareOptionForMusicOptionEnabled();
      case SNCR_CLOUD_SDK_CONFIG_IS_CAMERA:
        return mApiConfigManager.isCamera();
      // When no global config is set, this yields null rather than false, so "not known yet" stays
      // distinct from "disabled". Through getValue, that null then falls through to the Float,
      // List and Uri getters, none of which list this key, so the overall result is null.
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_ALLOW_MSISDN_ENRICHED_AUTH:
        return mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager.getGlobalConfig()
            .isMsisdnEnrichedAuthAllowed() : null;
      // Same null-when-absent rule as the key above; only the global config flag read differs.
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_DISABLE_REGISTRATION_PASSWORD:
        return mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager.getGlobalConfig()
            .isRegistrationPasswordDisabled() : null;
      case SNCR_CLOUD_SDK_CONFIG_FORCE_MEDIA_STREAM_OVER_HTTP:
        return mApiConfigManager.forceMediaStreamOverHttp();
      case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_ENABLED:
        return mApiConfigManager.isAnalyticsEnabled();
      default:
        break;
    }
    return returnObject;
  }

  /**
   * Largest key set: names, recipes, version strings, service addresses, carrier details, local
   * paths and analytics settings, all returned as String. Being first in getValue's order, a match
   * here ends the lookup at once.
   */
  @Override
  public String getStringValue(final EConfigInfoKey key) {
    String returnObject = null;
    switch (key) {
      // Phone and tablet repository keys deliberately share one case, so both return the same
      // default repository name.
      case SNCR_CLOUD_SDK_CONFIG_DEFAULT_REPOSITORY_NAME:
      case SNCR_CLOUD_SDK_CONFIG_DEFAULT_TABLET_REPOSITORY_NAME:
        returnObject = mApiConfigManager.getDefaultRepoName();
        break;
      case SNCR_CLOUD_SDK_CONFIG_VIDEO_TRANSCODE_RECIPE_WDITH:
        returnObject = mApiConfigManager.getVideoTranscodeRecipeWidth();
        break;
      case SNCR_CLOUD_SDK_CONFIG_FILE_EXTENSIONS_AUDIO_EXTENSIONS:
        returnObject = mApiConfigManager.getAudioFileExtensions();
        break;
      case SNCR_CLOUD_SDK_CONFIG_FILE_EXTENSIONS_DOCUMENT_EXTENSIONS:
        returnObject = mApiConfigManager.getDocumentFileExtensions();
        break;
      case SNCR_CLOUD_SDK_CONFIG_GRANTTYPE:
        returnObject = mApiConfigManager.getGrantType();
        break;
      case SNCR_CLOUD_SDK_CONFIG_SNC_CONFIG_URL:
        returnObject = mApiConfigManager.getGlobalSncUrl();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_OSG_URL:
        returnObject = mApiConfigManager.getOsgAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_DV_URL:
        returnObject = mApiConfigManager.getDvAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_DVEXT_URL:
        returnObject = mApiConfigManager.getDvextAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_ATP_URL:
        returnObject = mApiConfigManager.getAtpAddr(true);
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_MEDIA_URL:
        returnObject = mApiConfigManager.getMediaAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_PVA_URL:
        returnObject = mApiConfigManager.getPvaAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_TV_URL:
        returnObject = mApiConfigManager.getTvAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_CS_URL:
        returnObject = mApiConfigManager.getCsAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_MM_URL:
        returnObject = mApiConfigManager.getMmAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_MSG_URL:
        returnObject = mApiConfigManager.getMsgAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_TANDC_URL:
        returnObject = mApiConfigManager.getTAndCAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_HELP_URL:
        returnObject = mApiConfigManager.getHelpAddr();
        break;
      case SNCR_CLOUD_SDK_CONFIG_URLS_PRIVACY_POLICY_URL:
        returnObject = mApiConfigManager.getPrivacyPolicyURL();
        break;
      case SNCR_CLOUD_SDK_CONFIG_AUDIO_RECIPE:
        returnObject = mApiConfigManager.getAudioTranscodeRecipe();
        break;
      case SNCR_CLOUD_SDK_CONFIG_VIDEO_TRANSCODE_RECIPE:
        returnObject = mApiConfigManager.getVideoTranscodeRecipe();
        break;
      case SNCR_CLOUD_SDK_CONFIG_APP_OPTIONAL_VERSION:
        returnObject = mApiConfigManager.getOptionalVersion();
        break;
      case SNCR_CLOUD_SDK_CONFIG_APP_MANDATORY_VERSION:
        returnObject = mApiConfigManager.getMandatoryVersion();
        break;
      // The app upgrade URL and the plain upgrade URL keys read different manager getters, so they
      // can hold different values.
      case SNCR_CLOUD_SDK_CONFIG_APP_UPGRADE_URL:
        returnObject = mApiConfigManager.getAppUpgradeUrl();
        break;
      case SNCR_CLOUD_SDK_CONFIG_UPGRADE_URL:
        returnObject = mApiConfigManager.getUpgradeAddr();
        break;
      // This and the eleven carrier cases below it all read from the global config and give null
      // when none is set. Through getValue, the null then passes through the remaining typed
      // getters, which do not list these keys, and the final result is null.
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_ICC:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getIcc() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_NAME:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getCarrierName() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_OPCO:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getOpco() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_COUNTRY:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getCountry() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_NAB_URL:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getNabUrl() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_FORGOT_PASSWORD_URL:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getForgotPasswordUrl() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_HELP_URL:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getHelpPageUrl() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_PRIVACY_POLICY_URL:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getPrivacyPolicyUrl() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_REGISTRATION_URL:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getRegistrationUrl() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_SERVICE:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getService() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_TANDC_URL:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getTermsAndConditionsUrl() : null;
        break;
      case SNCR_CLOUD_SDK_CONFIG_CARRIER_ATPPROXY_URL:
        returnObject = mApiConfigManager.getGlobalConfig() != null ? mApiConfigManager
            .getGlobalConfig().getAtpUrl() : null;
        break;
      // The device folder is returned as a String from the manager's folder getter, not as a Uri.
      // Requesting this key through the Uri getter gives null.
      case SNCR_CLOUD_SDK_CONFIG_DEVICE_FOLDER_PATH:
        returnObject = mApiConfigManager.getUriFolder();
        break;
      case SNCR_CLOUD_SDK_CONFIG_LOCAL_INCLUDE_PATHS_PICTURES:
        returnObject = mApiConfigManager.getLocalIncludePathsPictures();
        break;
      case SNCR_CLOUD_SDK_CONFIG_LOCAL_INCLUDE_PATHS_VIDEOS:
        returnObject = mApiConfigManager.getLocalIncludePathsVideos();
        break;
      case SNCR_CLOUD_SDK_CONFIG_LOCAL_INCLUDE_PATHS_MUSIC:
        returnObject = mApiConfigManager.getLocalIncludePathsMusic();
        break;
      case SNCR_CLOUD_SDK_CONFIG_LOCAL_INCLUDE_PATHS_DOCUMENTS:
        returnObject = mApiConfigManager.getLocalIncludePathsDocuments();
        break;
      case SNCR_CLOUD_SDK_CONFIG_LOCAL_EXCLUDE_PATHS_PICTURES:
        returnObject = mApiConfigManager.getLocalExcludePathsPictures();
        break;
      case SNCR_CLOUD_SDK_CONFIG_LOCAL_EXCLUDE_PATHS_VIDEOS:
        returnObject = mApiConfigManager.getLocalExcludePathsVideos();
        break;
      case SNCR_CLOUD_SDK_CONFIG_LOCAL_EXCLUDE_PATHS_MUSIC:
        returnObject = mApiConfigManager.getLocalExcludePathsMusic();
        break;
      case SNCR_CLOUD_SDK_CONFIG_LOCAL_EXCLUDE_PATHS_DOCUMENTS:
        returnObject = mApiConfigManager.getLocalExcludePathsDocuments();
        break;
      // Returned as a String like the other location values; getUriValue lists no keys, so no
      // value here is converted to Uri.
      case SNCR_CLOUD_SDK_CONFIG_SNC_LOCATION_URI:
        returnObject = mApiConfigManager.getSncLocationUri();
        break;
      case SNCR_CLOUD_SDK_CONFIG_SERVICE_ID:
        returnObject = mApiConfigManager.getServiceId();
        break;
      case SNCR_CLOUD_SDK_CONFIG_DOWNLOAD_FOLDER:
        returnObject = mApiConfigManager.getDownloadFolder();
        break;
      case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_PROVIDER:
        returnObject = mApiConfigManager.getAnalyticsProvider();
        break;
      case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_APPID:
        returnObject = mApiConfigManager.getAnalyticsAppId();
        break;
      case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_APPKEY:
        returnObject = mApiConfigManager.getAnalyticsAppKey();
        break;
      case SNCR_CLOUD_SDK_CONFIG_ANALYTICS_URL:
        returnObject = mApiConfigManager.getAnalyticsUrl();
        break;
      default:
        break;
    }
    return returnObject;
  }

  /**
   * The switch holds only a default branch, so every non-null key gives null. A null key still
   * throws NullPointerException, because the switch reads the enum before choosing a branch. It is
   * the last step in getValue's fallback and adds no value there.
   */
  @Override
  public Uri getUriValue(final EConfigInfoKey key) {
    final Uri returnObject = null;
    switch (key) {
      default:
        break;
    }
    return returnObject;
  }

  /**
   * Returns null for every string key without looking anything up. String keys are not translated
   * to EConfigInfoKey, so callers must use the enum overload to get real values.
   */
  @Override
  public Object getValue(final String key) {
    return null;
  }
}
