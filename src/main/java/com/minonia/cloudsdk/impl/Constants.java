/*
 * Gathers shared constants in one interface so that other classes can refer to them by name:
 * string keys, action and screen names, integer codes, sizes, timeouts and two small enums.
 * Nothing here runs or changes at run time, because every member is a compile-time constant or an
 * enum. Several differently named constants hold the same text or the same number. Code comparing
 * by value therefore cannot tell those constants apart, and such pairs cannot both appear as
 * labels in one switch.
 */
package com.minonia.cloudsdk.impl;

/**
 * Interface fields are implicitly public, static and final, so the repeated modifiers change
 * nothing. Primitive and String constants are inlined into each class that reads them when that
 * class compiles. After a value here changes, every user must be recompiled to see it. A class
 * that implements this interface gets all of these names in scope without qualifying them.
 */
public interface Constants {
    /**
     * String values mix snake_case, camelCase, PascalCase and text containing spaces. Only the
     * exact text counts when a key is matched, so two constants with identical text act as one key
     * in any single map.
     */
    public static final String CERT_BYTES = "cert_bytes";
    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String USER_LOGIN_ALREADY = "user_login_already";
    public static final String DELAYED_DISMISS_DIALOG = "delayed_dismiss_dialog";
    public static final String EXTRA_PAGE_INDEX = "page_index";
    public static final String RESULT_EXTRA = "result";
    public static final String REFRESH_ALWAYS = "refresh_always";
    public static final String APP_IN_REGISRATION_PROCESS = "app_in_registration_process";
    public static final String IS_IN_APP_NATIVE_REGISTRATION = "isInAppNativeRegistration";
    /**
     * These three values start with a dot, so they can be appended straight to a dotted prefix.
     * For example, "com.example" + LOGOUT gives "com.example.LOGOUT".
     */
    public static final String USER_CHANGED = ".userChanged";
    public static final String LOGOUT = ".LOGOUT";
    public static final String WIFI_LOGIN = ".wifilogin";
    public static final String APP_LOGOUT_AND_RELOGIN = "app_logout_and_relogin";
    public static final String STANDALONE_LOGOUT = "standalone_logout";
    public static final String MEDIA_LOGOUT_AND_RELOGIN = "media_logout_and_relogin";
    public static final String USE_PAGINATION = "use_pagination";
    public static final String PAGING_LINKS = "paging_links";
    public static final String EXTRA_FILTER_UID = "filter_uid";
    public static final String EXTRA_CALLED_FROM_NOTIFICATION = "called_from_notification";
    public static final String EXTRA_IS_GET_CONTENT_INTENT = "is_get_content_intent";
    public static final String CONTENT_PERMISSION = "content_permission";
    public static final String CONTENT_PERMISSION_DETAIL = "permission_detail";
    /**
     * SHARE_UID holds "share_uid" and SHARE_ID below holds "shareUid". These are two different
     * keys, so writing with one and reading with the other finds nothing.
     */
    public static final String SHARE_UID = "share_uid";
    public static final String ITEM_TYPE = "item_type";
    /**
     * NAME and FILE_NAME both hold "name", so in one map they address the same entry. Storing one
     * overwrites the other.
     */
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String ADD_ADDITIONAL_CONTACTS = "add_contacts_share";
    public static final String DOWNLOAD_SHARED_CONTENT = "DownloadSharedContent";
    public static final String MYFILES_PATH = "myfiles_path";
    public static final String MYFILES_SERIALIZABLE = "myfiles_serializable";
    public static final String CURRENT_ACCOUNT_NAME = "currentAccountName";
    public static final String MCT_SERVER_INDEX = "mct_server_index";
    public static final String USE_DIALOG_THEME = "use_dialog_theme";
    public static final String ACCOUNT_NAME = "account_name";
    public static final String ACCOUNT_KEY = "account_key";
    public static final String GROUP_CONTACTS = "group_contacts";
    public static final String SHARE_CONTACTS_EDIT = "share_contact_edit";
    public static final String SHARE_CONTACT_GUID = "shared_contact_guid";
    public static final String SHARE_GROUPS_EDIT = "share_groups_edit";
    public static final String IS_FAVORITE = "is_favorite";
    public static final String GROUP_NUMBER = "group_number";
    public static final String RESOURCE_GUID = "resource_guid";
    public static final String RESOURCE_NAME = "resource_name";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String THUMBNAIL_PATH = "thumbnail_path";
    public static final String THUMBNAIL_HEIGHT = "thumbnail_height";
    public static final String THUMBNAIL_WIDTH = "thumbnail_width";
    public static final String EXPECTING_IMAGE_HEIGHT = "expected_image_height";
    public static final String EXPECTING_IMAGE_WIDTH = "expected_image_width";
    public static final String ORIENTATION = "orientation";
    public static final String EXTRA_FILE_COUNT = "fileCount";
    public static final String ITEM_UID = "itemUid";
    public static final String CONTENT_TOKEN = "content_token";
    public static final String SHARE_TOKEN = "shareToken";
    public static final String SERVER_PATH = "path";
    public static final String SERVER_PATH_TRANSCODED = "path_transcoded";
    /**
     * MODE is the key, and MODE_REMOTE and MODE_LOCAL below are the integer values defined next to
     * it.
     */
    public static final String MODE = "MODE";
    public static final String KEY = "P2P";
    /**
     * Neither mode is 0. An int field or lookup that falls back to Java's default of 0 therefore
     * matches neither MODE_REMOTE nor MODE_LOCAL, and a switch over the two would hit its default
     * branch.
     */
    public static final int MODE_REMOTE = 1;
    public static final int MODE_LOCAL = 2;
    public static final String REMOVE_SHARE = "RemoveShare";
    public static final String REFRESH_LIST_PARAM = "refresh";
    public static final String ENTER_EMAIL_ADDRESS_VIEW = "EnterEmailAddressView";
    public static final String SOURCE_PHONE_SCAN_VIEW = "SourcePhoneScanView";
    public static final String SOURCE_PHONE_ACCESS_CODE_VIEW = "SourcePhoneAccessCodeView";

    /**
     * A check against this length accepts exactly four characters. For example, "1234".length() ==
     * PIN_LENGTH is true, and "123" or "12345" fail.
     */
    public static final int PIN_LENGTH = 4;

    public static final String SETTINGS = "Settings";
    /**
     * SETTINGS_DEVICES and SETTINGS_EMAIL_ADDRESS on the next line both hold
     * "SettingsEmailAddress". Any comparison by value treats them as the same screen name, and
     * both cannot be case labels in one string switch because duplicate labels do not compile.
     */
    public static final String SETTINGS_DEVICES = "SettingsEmailAddress";
    public static final String SETTINGS_EMAIL_ADDRESS = "SettingsEmailAddress";
    public static final String MUSIC_SCREEN = "MusicScreen";
    public static final String ALL_DOCUMENTS_SCREEN = "AllDocuments";
    public static final String TOOLS = "Tools";
    public static final String DOWNLOADING_DOCUMENTS = "OnDownloadingDocuments";
    public static final String EMAIL_UPDATED = "EMAIL_UPDATED";
    public static final String CONTENT_TYPE = "content_type";
    public static final String COLLECTION_NAMES = "collection_names";
    public static final String QUERY_DTO_KEY = "query_dto_key";
    public static final String NUMBER_OF_ELEMENTS = "number_of_elements";
    public static final String INITIAL_SYNC_KEY = "initial_sync_key";
    /**
     * The value contains a space. Java strings allow that, but the space is part of the key and
     * must match exactly.
     */
    public static final String LIST_ITEM_COUNT = "list item count";
    public static final String FILE_TITLE = "title";
    /**
     * FILE_SIZE and SIZE both hold "size", and EXTRA_FILE_SIZE holds "fileSize", a different key.
     * Reading with the wrong one of these returns nothing or another entry's value.
     */
    public static final String FILE_SIZE = "size";
    public static final String SCREEN_MODE = "screenMode";
    public static final String PHOTO_DETAIL = "PhotoDetail";
    public static final String PHOTO_ACTION = "photoaction";
    public static final String CHANGED_QUOTA = "changedquota";
    public static final String EXISTING_QUOTA = "existingquota";
    public static final String DESCRIPTION_CONTAINER = "description_container";
    public static final String DEFAULT_ADDRESSBOOK_NAME = "default";
    public static final String EXISTING_ITEM_COUNT = "existing_item_count";
    public static final String UPDATED_ITEM_COUNT = "updated_item_count";
    public static final String UPDATED_ITEM_NAME = "updated_item_name";
    /**
     * UPGRADE_FAILED and RESTORE_FAILED both hold "failed", and the two SUCCEEDED constants both
     * hold "succeeded". A received value alone therefore does not show whether it came from an
     * upgrade or a restore. Only the key it was stored under, UPGRADE_RESULT or RESTORE_RESULT,
     * tells them apart.
     */
    public static final String UPGRADE_FAILED = "failed";
    public static final String UPGRADE_SUCCEEDED = "succeeded";
    public static final String UPGRADE_RESULT = "upgraderesult";
    public static final String RESTORE_FAILED = "failed";
    public static final String RESTORE_SUCCEEDED = "succeeded";
    public static final String COLLECTION_NAME = "collection_name";
    /**
     * TYPE_CONTACTS and TYPE_GROUPS carry the same text as DISPLAY_CONTACTS_CLASS and
     * DISPLAY_GROUP_CLASS further down. Comparisons treat each pair as equal.
     */
    public static final String TYPE_CONTACTS = "contacts";
    public static final String TYPE_GROUPS = "groups";
    public static final String PIN_ACTION = "INTENT_SEND_PIN";
    /**
     * REFRESH_LIST_CODE is 2. The two result codes that follow are 10 and 11, and 10 is also the
     * value of DOCUMENTS_PICKED. That makes no difference unless one code path compares values
     * from both sets.
     */
    public static final int REFRESH_LIST_CODE = 2;
    public static final int RESULT_REFRESH_CAUSED_BY_DELETION = 10;
    public static final int RESULT_REFRESH_CAUSED_BY_FAVORITE = 11;
    public static final String PASSPHRASE = "passphrase";
    public static final String IS_PAUSABLE = "is_pausable";
    public static final String DOWNLOAD_DIR = "download_dir";
    public static final String NOTIFICATION = "notification";
    public static final String TYPE_NOCHANGE = "nochange";
    public static final String CONTACTS_COUNT = "contacts_count";
    public static final String TYPE_CONTACT_GROUP_DOWNLOAD = "contact_group_download";
    /**
     * TYPE_UPGRADE, TYPE_DOWNGRADE and TYPE_NOCHANGE hold three distinct texts, so they can all be
     * case labels in one string switch on a value stored under UPGRADE_TYPE.
     */
    public static final String TYPE_UPGRADE = "upgrade";
    public static final String TYPE_DOWNGRADE = "downgrade";
    public static final String UPGRADE_TYPE = "upgradetype";
    public static final String RESTORE_BUTTON_SELECTED = "RestoreButtonSelected";
    public static final String RESTORE_CANCELLED = "RestoreCancelled";
    public static final String RESTORE_COMPLETED = "RestoreCompleted";
    public static final String UPGRADE_CANCELLED = "UpgradeCancelled";
    public static final String UPGRADE_COMPLETED = "UpgradeCompleted";
    public static final String AUTHENTICATED_ONCE = "authenticated_once";
    public static final String HOME_SCREEN = "HomeScreen";
    public static final String QUICK_START_OVERLAY_VIEW = "QuickStartOverlayView";
    public static final String CREATE_SHARE_SCREEN = "CreateShareScreen";
    public static final String PHOTOS_SCREEN = "PhotosScreen";
    public static final String UPLOAD = "Upload";
    public static final String RECENTLY_UPLOADED = "recently uploaded";
    public static final String ALL_FILES = "AllFiles";
    public static final String DETAILS_TYPE = "details_type";
    public static final String SHARE_ID = "shareUid";
    public static final String GROUP_TYPE = "group_type";
    public static final String SHARE_RECIPIENTS_IDS = "share_recipient_ids";
    public static final String SHARE_GROUP_RECIPIENTS_IDS = "share_group_recipient_ids";
    public static final String ALBUM_ART_PATH = "album_art_path";
    public static final String SMART_ALBUM = "smart_album";
    public static final String NON_HANDSET_ROOT_FOLDER = "non_handset_root_folder";
    public static final String IS_ACTION_BAR_WITHOUT_SPINNER = "is_action_bar_without_spinner";
    public static final String SHARE_SUB_FOLDER_LINK = "share_sub_folder_link";
    public static final String GROUP_RECIPIENT = "group_recipient";
    public static final String SHARE_ITEM_DTO = "share_item_dto";
    public static final String EXTRA_FILE_SIZE = "fileSize";
    public static final String FAILED_FILES = "failedFiles";
    /**
     * This value and the later action strings use a dotted, reverse-domain form. Matching compares
     * the whole string, so a change to any segment breaks matching with senders or receivers that
     * still use the old text.
     */
    public static final String TRANSFER_PROGRESS_KEY = "com.minonia.p2p.TransferRunning";
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    public static final String IMAGE = "image";
    public static final String SAMSUNG_MANUFACTURER = "samsung";
    public static final String DROID_CHARGE_MODEL = "SCH-I510";
    public static final String DROID_CHARGE_RELEASE = "2.3.6";
    /**
     * Together with REFRESH_LIST_CODE (2) and the PICKED and UPDATE codes further down, the
     * integer codes run 2, 3, 4, 5, 6, 7, 8, 9, 10 without repeats. A new code needs an unused
     * number to stay distinguishable in one handler.
     */
    public static final int SONG_GROUPS_ACTION_CODE = 3;
    public static final int CREATE_ALBUM_PLAYLIST = 4;
    public static final String HHUX = "HHUX";
    public static final String VAULT_SYNC_TO_REFRESH_UI = "vault_sync_to_refresh_ui";
    /**
     * "final static" and "static final" are the same modifiers in a different order. Java gives
     * them identical meaning.
     */
    public final static String WIFI_ONLY = "wifiOnly";
    public final static String WAITING_FOR_WIFI = "waiting_for_wifi";
    public final static String WAITING_FOR_WIFI_FLAGS = "waiting_for_wifi_flags";
    public static final String BACKUP_MANUALLY = "backup_manually";
    public static final String BACKUP_MANUAL_NO_WIFI_OVERRIDE = "backup_manual_no_wifi_override";
    public static final String START_PREV_VIEW_AFTER_CARD_REINSERT = "start_perv_view_after_reinsert";
    public static final String ATTENTION_MOBILE_DONT_ASK_KEY = "attention_mobile_dont_ask";
    public static final String ATTENTION_WIFI_DONT_ASK_KEY = "attention_wifi_dont_ask";
    public static final String ATTENTION_WIFI_MOBILE_DONT_ASK_KEY = "attention_wifi_mobile_dont_ask";
    public static final String BACKUP_UPON_APPLICATION_LAUNCH_KEY = "backup_upon_application_launch";
    public static final String MMS_SYNC_MIGRATED_KEY = "mms_migrated";
    public static final String CALL_LOGS_LAST_SYNC_KEY = "call_logs_last_sync_key";
    public static final String VAULT_SYNC_REPO = "vault_sync_repo";
    public static final String VAULT_SYNC_REQUESTED_TIMESTAMP = "vault_sync_requested_timestamp";
    public static final String VAULT_SYNC_STARTED_TIMESTAMP = "vault_sync_started_timestamp";
    public static final String VAULT_SYNC_FINISHED_TIMESTAMP = "vault_sync_finished_timestamp";
    public static final String VAULT_SYNC_TOTAL_UPDATED_COUNT = "vault_sync_total_updated_count";
    public static final String VAULT_SYNC_ERROR_RESULT = "vault_sync_error_result";
    public static final String MESSAGES_LAST_SYNC_KEY = "message_last_sync_key";
    public static final String CONTACTS_LAST_SYNC_KEY = "contacts_last_sync_key";
    public static final String BATCH_ITEM_COUNT = "batch_item_count";
    public static final String BATCH_OVERALL_BYTE_SIZE = "overall_size";
    public static final String POSITION = "position";
    /**
     * Backup status codes, in numeric order: RESET is -1, PENDING 0, IN_PROGRESS 1, COMPLETED 2,
     * ERROR 3. PENDING equals Java's default int value. An unset int field therefore already reads
     * as BACKUP_PENDING, while reaching RESET takes an explicit -1.
     */
    public static final int BACKUP_PENDING = 0;
    public static final int BACKUP_STATUS_RESET = -1;
    public static final int BACKUP_STATUS_IN_PROGRESS = 1;
    public static final int BACKUP_STATUS_COMPLETED = 2;
    public static final int BACKUP_STATUS_ERROR = 3;
    public static final String AUTOMATIC_BACKUP_INIT = "AutomaticBackupInit";
    public static final String MANUAL_BACKUP_INIT = "ManualBackupInit";
    public static final String BACKUP_COMPLETED = "BackupCompleted";
    public static final String BACKUP_CANCELLED = "BackupCancelled";
    public static final String RESTORE_RESULT = "restoreresult";
    public static final String BACKUP_STATUS = "backup_status";
    public static final String CONTACTS_BACKUP_STATUS = "contacts_backup_status";
    public static final String MM_BACKUP_STATUS = "mm_backup_status";
    public static final String MMS_ITEMS_TIMESTAMP = "mms_items_timestamp";
    public static final String MMS_ITEMS_BACKEDUP_COUNT = "mms_items_backedup_count";
    public static final String SELECTED_DATABASES = "SelectedDatabases";
    public static final String IS_FIRST_IN_BATCH = "is_first";
    public static final String CONTACTS_REFRESH = "contacts_refresh";
    public static final String CONTACTS_LAST_SYNC_BACKUP_TIME = "contacts_lastsync_backuptime";
    public final static String SHOW_GOOGLE_CONFIRMATION_DIALOG = "show_google_confirmation_dialog";
    public final static String REMIND_ME_LATER_TIME_STAMP = "remind_me_later_time_stamp";
    /**
     * In hours. Multiplied by the factor on the next line: 168 × 3,600,000 = 604,800,000, which is
     * seven days' worth of milliseconds and still fits in an int.
     */
    public final static long REMIND_ME_LATER_INTERVAL_DEFAULT_VALUE_HOURS = 168;
    /**
     * The right side is evaluated in int arithmetic: 60 × 60 × 1000 = 3,600,000. That is well
     * below Integer.MAX_VALUE (2,147,483,647), so no overflow happens before the result widens to
     * long.
     */
    public final static long REMIND_ME_LATER_HOURS_TO_MS_MULTIPLIER = 60 * 60 * 1000;//minutes*seconds*miliseconds

    public static final String REFRESH_MCT_CLIENT_ADAPTER = "refresh_mct_client_adapter";
    /**
     * The path starts with a slash and has no trailing slash, and it contains spaces. Appending a
     * file name needs a separator, for example DESTINATION_FOLDER + "/" + name gives "/Mobile
     * Content Transfer/" followed by the name.
     */
    public static final String DESTINATION_FOLDER = "/Mobile Content Transfer";
    /**
     * 1048576 is 1024 × 1024. The int CHUNKED_DOWNLOAD_TRIP_POINT further down holds the same
     * number. Changing one does not change the other.
     */
    public static final long CHUNKED_DOWNLOAD_SIZE = 1048576L; //1M

    public static final String SEARCH_QUERY_TYPE = "search_query_type";
    public static final String FIRST_SEARCH = "first_search";
    public static final String SEARCH_STRING = "search string";
    public static final String DATE_RANGE = "DATE_RANGE";

    public static final String PROVISIONING_ACCOUNT = "ProvisioningAccountDialog";
    public static final String IS_FROM_PROVISION_FLOW = "IS_FROM_PROVISION_FLOW";

    /**
     * The two PIN action strings and PEER_DISCOVERED_ACTION share one dotted prefix, and PIN_EXTRA
     * is the key paired with them for the PIN text.
     */
    public static final String PIN_CREATED_ON_SERVER_INTENT = "com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT";
    public static final String PIN_AUTH_INTENT = "com.minonia.p2p.PIN_AUTH_INTENT";
    public static final String PIN_EXTRA = "pin";
    public static final String PEER_DISCOVERED_ACTION = "com.minonia.p2p.PEER_DISCOVERED_ACTION";
    /**
     * 9999 lies inside the valid TCP/UDP port range of 0 to 65535.
     */
    public static final int DEFAULT_PORT = 9999;
    public static final String SSID = "ssid";

    /**
     * 16 × 1024 = 16384 and 5 × 1024 = 5120. Both are int compile-time constants. The buffer size
     * is a little over three times the progress trip value, since 16384 / 5120 = 3.2.
     */
    public static final int OPTIMUM_TRANSFER_BUFFER_SIZE = 16 * 1024;
    public static final int TRANSFER_PROGRESS_TRIP = 5 * 1024;
    public static final int REQUEST_FROM_HH = 1;
    public final static String PREFERENCE_VIEW_MODE = "preference_view_mode";

    /**
     * Byte constants: LIST is 0, GRID 1 and HORIZONTAL_GALLERY 2. Each literal fits in a byte, so
     * no cast is needed. The values are distinct and can be switch labels on a byte read back from
     * the PREFERENCE_VIEW_MODE preference.
     */
    public final static byte PREFERENCE_VIEW_MODE_GRID = 1;
    public final static byte PREFERENCE_VIEW_MODE_LIST = 0;
    public final static byte PREFERENCE_VIEW_MODE_HORIZONTAL_GALLERY = 2;

    public final static String PREFERENCE_SORT = "PREFERENCE_SORT";
    public final static String EMPTY_VIEW_MESSAGE = "empty_view_message";
    public final static String EMPTY_VIEW_DATA = "emtpy_view_data";
    /**
     * Sort values 0 and 1 reuse the numbers of the list and grid view modes. They are told apart
     * only by being stored under PREFERENCE_SORT rather than PREFERENCE_VIEW_MODE.
     */
    public final static byte PREFERENCE_SORT_AZ = 0;
    public final static byte PREFERENCE_SORT_DATE = 1;


    /**
     * The trailing slash lets a file name be appended directly. For example, "/Minonia/" +
     * PING_DESTINATION_FILE_PREFIX gives "/Minonia/MobileContentDemo".
     */
    public static final String PING_DESTINATION_FOLDER = "/Minonia/";
    public static final String PING_DESTINATION_FILE_PREFIX = "MobileContentDemo";

    public static final String GROUPS_DATA_CLASS = "groups_data_class";
    public static final String PLAYLIST = "playlist";
    public static final String SHOW_ALBUM_ART_LIST_HEADER_VIEW = "show_album_art_header_view";
    public static final String SHOW_MUSIC_CONTROLS = "show_music_controls";
    public static final String PLAYLIST_NAME = "playlist_name";
    public static final String GENRE_NAME = "genre_name";
    public static final String ARTIST_NAME = "artist_name";

    //Upgrade
    public static final String UPGRADE_CONFIRMATION_VIEW = "UpgradeConfirmationView";
    /**
     * Screen-name strings in PascalCase. Each holds the same text as its constant name, which
     * keeps a search for either form in step.
     */
    public static final String TARGET_PAIRING_DISCOVERY_VIEW = "TargetPairingDiscoveryView";
    public static final String TARGET_ACCESS_CODE_VIEW = "TargetAccessCodeView";
    public static final String TARGET_TRANSFER_TO_DEVICE_VIEW = "TargetTransferToDeviceView";
    public static final String TARGET_PHONE_TRANSFER_OPTIONS = "TargetPhoneTransferOptions";

    public static final String SOURCE_TRANSFER_FROM_DEVICE_VIEW = "SourceTransferFromDeviceView";
    public static final String SOURCE_TRANSFERRING_CONTENT_VIEW = "SourceTransferringContentView";

    public static final String TRANSFER_DIRECTION_VIEW = "TransferDirectionView";
    public static final String TRANSFER_SUMMARY_VIEW = "TransferSummaryView";
    public static final String TRANSFER_COMPLETE_VIEW = "TransferCompleteView";

    public static final String USE_WHITELISTED_ROUTER = "UseWhiteListedRouter";

    public static final String SELECT_RECIPIENTS = "select_recipients";



    public static final String CHECK_SPACE = "checkSpace";

    public static final String SELECT_DATA_CLASSES_VIEW = "SelectDataClassesView";
    public static final String DELETE_ACTION = "delete action";

    public static final String OPENING_DOCUMENTS = "OnOpeningDocuments";
    public static final String DOCUMENT_PREFERENCES = "DOCUMENT_PREFERENCES";

    public static final String LOCAL_PATH = "localPath";

    public static final String SPLASH_SCREEN = "SplashScreen";

    public static final String MANAGE_STORAGE_VIEW = "ManageStorageView";
    /**
     * Codes 5 through 8 continue the request-code sequence. SONGS_PICKED (9) and DOCUMENTS_PICKED
     * (10) further down complete it.
     */
    public static final int ALBUM_PLAYLIST_PICKED = 5;
    public static final int VIDEOS_PICKED = 6;
    public static final int PICTURES_PICKED = 7;
    public static final int UPDATE_ITEMS_IN_PLAYLIST = 8;

    public static final String NOTIFICATION_PREFS = "PushNotificationPrefs";

    public static final String FRAGMENT_ITEM_TYPE = "fragment_item_type";
    public static final String IS_STAND_ALONE_VERSION = "is_stand_alone_version";

    public static final String LOCAL_REMOTE_MODE = "local remote mode";

    public static final String ERROR = "error";
    public static final String DEVICE_CONTACTS = "DeviceContacts";
    public static final String DEVICE_SPECIFIC_RESTORE = "DeviceSpecificRestore";

    /**
     * DATA_CHANGE_TYPE_KEY is the key, and the six values after it are distinct texts, so a string
     * switch can list them all.
     */
    public static final String DATA_CHANGE_TYPE_KEY = "data_change_type_key";
    public static final String DATA_CHANGE_TYPE_ALBUM_TIMESTAMP = "data_change_type_album_timestamp";
    public static final String DATA_CHANGE_TYPE_SHARE_TIMESTAMP = "data_change_type_share_timestamp";
    public static final String DATA_CHANGE_TYPE_UPLOAD_TIMESTAMP = "data_change_type_upload_timestamp";
    public static final String DATA_CHANGE_TYPE_ALL_TIMESTAMP = "data_change_type_all_timestamp";
    public static final String DATA_CHANGE_TYPE_DELETE_TIMESTAMP = "data_change_type_delete_timestamp";
    public static final String DATA_CHANGE_TYPE_FAVORITE_TIMESTAMP = "data_change_type_favorite_timestamp";
    public static final String SONG_ITEMS_HASHCODES = "song_items_hashcodes";

    /**
     * Same text as FILE_SIZE, "size". See the note there.
     */
    public static final String SIZE = "size";
    public static final String MESSAGE = "message";

    public static final String GROUP_DESCRIPTION_ITEM_KEY = "group_description_item_key";
    public static final String DOWNLOAD_ORIGINAL = "download_original";
    public static final String DOWNLOAD_PREVIEW = "download_preview";
    public static final String ALLOW_EMPTY_REPOS_PATH = "allowed_empty_repos_path";
    /**
     * These continue the picked-code numbers after PICTURES_PICKED (7) and
     * UPDATE_ITEMS_IN_PLAYLIST (8). DOCUMENTS_PICKED is also numerically equal to
     * RESULT_REFRESH_CAUSED_BY_DELETION.
     */
    public final static int SONGS_PICKED = 9;
    public final static int DOCUMENTS_PICKED = 10;

    public static final String MANDATORY_UPDATE_SCREEN = "MandatoryUpdateScreen";
    public static final String MANDATORY_UPDATE_CLICK = "MandatoryUpdateClick";

    public static final String MESSAGES = "Messages";
    public static final String CALL_LOGS = "CallLogs";
    public static final String CONTACT_DETAIL = "ContactDetail";

    public static final String REPOS_PATH = "repos_path";
    public static final String MIME_TYPE = "mime_type";
    public static final String EXTENSION = "extension";
    public static final String SERVER = "server";
    public static final String SORT_DIRECTION = "direction";
    public static final String SORT_FIELD = "field";
    public static final String CONTACT_KEY = "contact_key";
    public static final String CONTACT_RESTORE = "contact_restore";
    public static final String CONTACT_HISTORY = "ContactHistory";

    public static final String CONTACT_FAVORITE = "contact_favorite";

    public static final String NOTIFICATION_TYPE_PREFS = "NotificationTypePrefs";
    public static final String NOTIFICATION_TYPE_NORMAL = "notification_type_normal";
    public static final String PUSH_NOTIFICATION = "PushNotification";
    //Share
    public static final String SHARED_BY_ME = "SharedByMe";
    public static final String SHARED_BY_OTHERS = "SharedByOthers";
    public static final String REPOSITORY = "repository";
    public static final String MANAGE_SHARE = "ManageShare";
    public static final String SHARE_LOCATION = "share_location";
    public static final String SHARE_SCREEN = "ShareScreen";
    public static final String PUBLIC_SHARE = "PublicShare";
    public static final String SHARE_CREATION_CANCELLED = "ShareCreationCancelled";
    public static final String SHARE_CREATED = "ShareCreated";

    public static final String UNSHARE = "Unshare";

    /**
     * Action strings all begin with the same dotted prefix followed by an upper-case action name.
     * A receiver matches only the full string, so the prefix and the suffix must both agree.
     */
    public static final String INTENT_ACTION_SYNC_STARTED = "com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED";
    public static final String INTENT_ACTION_SYNC_SUCCEED = "com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED";
    public static final String INTENT_ACTION_SYNC_FAILED = "com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED";
    public static final String INTENT_ACTION_AUTH = "com.minonia.cloudsdk.intent.action.AUTH";
    public static final String INTENT_ACTION_WELCOME = "com.minonia.cloudsdk.intent.action.WELCOME";
    public static final String INTENT_ACTION_MIN_BATTERY_CONFIG_LEVEL_CHANGED = "com.minonia.cloudsdk.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED";
    public static final String INTENT_ACTION_BACKUP_ON_MOBILE_QUESTION = "com.minonia.cloudsdk.intent.action.BACKUP_ON_MOBILE_QUESTION";
    public static final String INTENT_ACTION_AUTH_RETRY = "com.minonia.cloudsdk.intent.action.AUTH_RETRY";
    public static final String INTENT_ACTION_WIZARD = "com.minonia.cloudsdk.intent.action.WIZARD";
    public static final String INTENT_ACTION_CLOUD_FALLBACK_AUTH="com.minonia.cloudsdk.intent.action.CLOUD_FALLBACK_AUTH";
    public static final String INTENT_ACTION_RESTORE_CANCELLATION = "com.minonia.cloudsdk.intent.action.RESTORE_CANCELLATION";
    public static final String INTENT_ACTION_RESTORE_SET_DEFAULT_SMS_APP_QUESTION = "com.minonia.cloudsdk.intent.action.RESTORE_SET_DEFAULT_SMS_APP_QUESTION";

    public static final String INTENT_ACTION_PROVISIONING = "com.minonia.cloudsdk.intent.action.PROVISIONING";
    public static final String INTENT_ACTION_UPLOAD_STATUS = "com.minonia.cloudsdk.intent.action.UPLOAD_STATUS";
    public static final String INTENT_ACTION_DOWNLOAD_STATUS = "com.minonia.cloudsdk.intent.action.DOWNLOAD_STATUS";
    public static final String INTENT_ACTION_CONTACT_UPLOAD_STATUS = "com.minonia.cloudsdk.intent.action.CONTACT_UPLOAD_STATUS";


    /**
     * Contact sync statuses are 0, 1 and 2. SUCCEEDED is 0, so an int left at its default reads as
     * success.
     */
    public static final int CONTACT_SYNC_STATUS_SUCCEEDED = 0;
    public static final int CONTACT_SYNC_STATUS_FAILED = 1;
    public static final int CONTACT_SYNC_STATUS_CANCELLED = 2;
    /**
     * STARTUP_SCREEN (0) and SETTINGS_SCREEN (1) are distinct screen indices. They share numbers
     * with unrelated code sets here but are compared only among themselves.
     */
    public static final int STARTUP_SCREEN = 0;

    public static final String CONTACT_GUID = "contact_guid";
    /**
     * Same texts as TYPE_CONTACTS and TYPE_GROUPS above, so they equal those constants when
     * compared.
     */
    public static final String DISPLAY_CONTACTS_CLASS = "contacts";
    public static final String DISPLAY_GROUP_CLASS = "groups";
    public static final String SETTINGS_HOW_TO_BACKUP = "SettingsHowToBackup";
    public static final String SETTINGS_WHAT_TO_BACKUP = "SettingsWhatToBackup";
    public static final String SETTINGS_WHEN_TO_BACKUP = "SettingsWhenToBackup";
    public static final int SETTINGS_SCREEN = 1;

    /**
     * Same text as NAME, "name". See the note there.
     */
    public static final String FILE_NAME = "name";
    public static final String ADAPTER_VIEW_MODE = "adapter_view_mode";
    public static final String ADAPTER_TYPE = "adapter_type";

    public static final String TAP = "tap";
    public static final String SWIPE = "swipe";

    public final static String SETTINGS_BUDDY_SYNC = "SettingsBuddySync";
    public static final String DELETED_ITEMS = "deleted_items";
    public static final String DELETED_ITEMS_INDEX = "deleted_items_index";
    public static final String PUSH_NOTIFICATION_CLICK_EVENT = "push_notification_click_event";

    public static final String ACTION_GLOBAL_PROGRESS = "com.minonia.p2p.ACTION_GLOBAL_PROGRESS";
    /**
     * PROGRESS_KEY and PROGRESS_EXTRA both hold "progress", so they address one entry.
     * PROGRESS_KEY_WIRE_STATISTIC and PROGRESS_KEY_TALLIES are separate keys.
     */
    public static final String PROGRESS_KEY = "progress";
    public static final String PROGRESS_KEY_WIRE_STATISTIC = "wireStatistic";
    public static final String PROGRESS_KEY_TALLIES = "tallies";
    public static final String PROGRESS_EXTRA = "progress";
    public static final String PAUSE_REASON = "pause_reason";

    public static final String DOWNLOADING_GALLERY_ALBUM = "OnDownloadingGalleryAlbum";
    public static final String DOWNLOADING_PHOTOS = "OnDownloadingPhotos";
    public static final String DOWNLOADING_VIDEOS = "OnDownloadingVideos";
    public static final String DOWNLOADING_MUSIC = "OnDownloadingMusic";
    public static final String OPENING_PHOTOS = "OnOpeningPhotos";
    public static final String PLAYING_VIDEOS = "OnPlayingVideos";
    public static final String ON_PLAYING_MUSIC = "OnPlayingMusic";

    public static final String RETRY_FILE = "retry_file";


    /**
     * 20480 is 20 × 1024. The L suffix makes the literal a long.
     */
    public static final long CONFIRM_AFTER_MOBILE_UPLOAD_SIZE_KB_DEFAULT = 20480L;
    public final static String EXTRA_STATS = "stats";


    /**
     * Same number as CHUNKED_DOWNLOAD_SIZE, 1048576, but typed int. Comparing it with a long
     * widens it without loss.
     */
    public final static int CHUNKED_DOWNLOAD_TRIP_POINT = 1048576;

    public static final int QR_SIZE = 350;

    /**
     * Kept as text rather than a number. Code needing the width has to parse it, for example
     * Integer.parseInt gives 480.
     */
    public static final String VIDEO_TRANSCODE_RECIPE_WIDTH_DEFAULT = "480";

    // Timeout values
    public static final int CLIENT_GENERAL_TIMEOUT = 20000;
    /**
     * Timeouts: general 20000, media 40000, which is twice the general value, and pairing socket
     * 10000, which is half the general value. All are int literals.
     */
    public static final int CLIENT_MEDIA_TIMEOUT = 40000;
    public static final int PAIRING_SOCKET_TIMEOUT = 10000;

    public static final String PAIRING_TIMEOUT = "pairing_timeout";

    public static final String RESTORE_CONTACT_SNAPSHOT = "RestoreContactSnapshot";
    public static final String RESTORE_MEDIA_VIEW = "RestoreMediaView";

    public static final int OP_WRITE_SMS = 15;

    public static final String ACTIVITY_FORCE_CLOSED = "activity_force_closed";

    /**
     * The 60L makes the whole product long. 60 × 60 × 1000 × 24 × 365 = 31,536,000,000, which is
     * above Integer.MAX_VALUE. Without the L the multiplication would be done in int and wrap to a
     * wrong value.
     */
    public final static long MAX_UPLOAD_DOWNLOAD_DISPLAY_TIME = 60L * 60 * 1000 * 24 * 365;//minutes*seconds*miliseconds*hours*days

    /**
     * Four values, with ordinals 0 to 3 in declaration order: SEND, SHARE, OPEN, DOWNLOAD.
     * Reordering them changes ordinal() and compareTo results.
     */
    public enum CopyRightActionType {
        SEND,
        SHARE,
        OPEN,
        DOWNLOAD
    }

    /**
     * Declaration order gives ALL_BLOCKED ordinal 0, OFFLINE_MODE_ONLY 1 and ALL_PASS 2. compareTo
     * follows that order, from most to least blocking, so inserting or reordering values changes
     * any ordinal-based comparison.
     */
    public enum AuthResponseStage{
        ALL_BLOCKED, //block all
        OFFLINE_MODE_ONLY, //block some not all
        ALL_PASS //dont block
    };


}
