/*
 * Builds and runs a settings screen with a list of settings rows, a storage quota bar with usage
 * text, an upgrade button or link, and a Google endpoint toggle. onCreateView reads the cached
 * SignUpObject from the "ch_prefs" complex preferences, builds rows from resource arrays and
 * feature flags, and hands them to a SettingsAdapter. A row click opens a detail fragment in the
 * right pane in two-pane mode, or a dialog or activity otherwise. Storage figures go from the
 * preferences endpoint keys "onlineStorageUsed" and "onlineStorageAll" into
 * signUpObject.sizeSelected, which is saved back and drawn by getCurrentQuotaUsageText and
 * setProgressBarQuota. NAB requests pass this fragment as their result handler, so results come
 * back through onNabCallSuccess or onNabCallFail.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fusionone.android.sync.provider.ContactsCloud;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.fusionone.android.wsgmodel.contactscommonobjects.Contact;
import com.fusionone.android.wsgmodel.contactscommonobjects.Telephone;
import com.fusionone.android.wsgmodel.contactscommonobjects.TelephoneTypeEnum;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.model.Feature;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.AccountSummaryUtils;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.MemoriesUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AboutActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WebViewActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AppVersionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.nab.GoogleAuthLogin;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.bridato.syncdrive.android.ui.nab.adapters.SettingsAdapter;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.utils.units.ByteUnit;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Serves as the preference-change, view-click, list-item-click and NAB-result listener at once, so
 * every callback path reads and writes the same signUpObject and view fields.
 */
public class SettingsFragment
        extends AbstractBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, NabResultHandler {

    public static final String
            GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME = "GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME";
    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes.
     */
    public static final long
            GET_ACCOUNT_SUMMARY_REQUEST_INTERVAL_MS = 2 * 60 * 1000;
    /**
     * Compared with NabException error codes in onNabCallFail, not used as an activity request
     * code; a failure with this code only dismisses the progress dialog and shows no error.
     */
    private static final int REQUEST_CREDENTIALS = 37;
    static final String TAG = SettingsFragment.class.getName();
    /**
     * Request code for SettingsDataclassesActivity; onActivityResult reloads the data classes only
     * for this code combined with RESULT_OK.
     */
    private static final int REQUEST_SETTINGS_DATA = 1;
    /** Minimal amount of time between online storage status requests, in milliseconds */
    private static final long STORAGE_METER_MIN_UPDATE_INTERVAL_MS = 60 * 1000;

    /**
     * Used for the pause-on-roaming flag and passed to the adapter, while storage values and the
     * listener registration go through mPep, which is injected with the same type.
     */
    @Inject
    PreferencesEndPoint mPreferenceEndPoint;
    ToggleButton mgoogleToggleButton;
    RelativeLayout googleToggleButtonLayout;
    SettingsAdapter settingsAdapter;
    SignUpObject signUpObject;
    TextView mTextCurrentUsage;
    /**
     * Row titles from a resource array; each title's index in this array becomes its SettingsRow
     * id, which onItemClick switches on.
     */
    String[] settings;
    /**
     * Holds only the most recently shown spinner: showProgressDialog replaces it, and NAB results
     * and the offline-content tasks dismiss whatever it currently points to.
     */
    ProgressDialog progressDialog;
    @Inject
    Log mLog;
    @Inject
    PreferencesEndPoint mPep;
    @Inject
    StorageMeterTaskFactory mStorageMeterTaskFactory;
    @Inject
    NabManager mNabManager;
    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    SpanTokensHelper mSpanTokensHelper;
    @Inject
    PackageNameHelper mPackageNameHelper;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    PreferenceManager mPreferenceManager;
    @Inject
    InstrumentationManager mInstrumentationManager;
    @Inject
    BaInstalledHelper mBaInstalledHelper;
    @Inject
    SyncDrive mSyncDrive;
    @Inject
    NabUiUtils mNabUiUtils;
    @Inject
    MemoriesUtils mMemoriesUtils;
    @Inject
    NabUtil mNabUtil;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject
    OfflineAccessManager mOfflineAccessManager;
    @Inject
    BaseActivityUtils mBaseActivityUtils;

    /**
     * Built by field initializers at construction, so both runnables only capture this fragment
     * and touch views only when run; this one redraws the quota from stored values, and the
     * request runnable below asks the server for fresh figures.
     */
    Runnable mStorageUpdateRunnable = createStorageUpdateRunnable();
    private ProgressBar mQuotaBar;
    ErrorDisplayer errorDisplayer;
    private Runnable mStorageUpdateRequestRunnable = createStorageUpdateRequestRunnable();
    /**
     * In the code here this handler is only used by onPause, to remove pending posts of
     * mStorageUpdateRequestRunnable.
     */
    private Handler mStorageUpdateHandler = new Handler();
    private TextView mUpgradeText;
    private Button mUpgradeButton;
    private final boolean mMakeNabCall = false;
    /**
     * Set to GET_ACCOUNT_SUMMARY in onCreateView when getRememberMe is false.
     */
    private NabActions currentNabActions = null;
    private ProgressBar mGoogleProgress;
    /**
     * Holds the last address accepted by onEmailAdressUpdated; the UPDATEACCOUNT result writes
     * this value into the settings table and signUpObject, so that method must run before that
     * result is handled.
     */
    private String emailAdr;
    /**
     * Rows in display order. The adapter receives an array holding the same SettingsRow objects,
     * so clearing mSelected here in onItemClick also clears it in the adapter's rows.
     */
    private List<SettingsRow> settings_data = null;
    private View mTopBar;
    /**
     * Assigned in onAttach by a cast, so the host activity must be a NabSettingsActivity or attach
     * throws ClassCastException; it is null after onDetach, which makes getComPreferences and the
     * two-pane checks valid only while attached.
     */
    private NabSettingsActivity mActivity;
    private SharedPreferences mPrefs;

    /**
     * Reset to null on every GET_GOOGLE_ENDPOINT result when the endpoint feature is on and the
     * mode is not restricted; filled by handleGoogleAuth when the response carries an auth URL.
     */
    private String launchGoogleURL = null;

    /**
     * Created only when offline access is enabled; the offline-content tasks write its secondary
     * title and the clear dialog quotes it, so those paths assume it exists.
     */
    SettingsRow mOfflineContentSettingsRow;

    /**
     * Asks for a storage-meter refresh on each start unless getRememberMe is true; the runnable
     * itself drops the request when the last one ran under a minute ago.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isAccountDeactivated()) {
            mStorageUpdateRequestRunnable.run();
        }
    }

    /**
     * Reloads signUpObject from the stored copy so that values saved while the fragment was paused
     * are what gets drawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        final ComplexPreferences comPreferences = ComplexPreferences
                .getComplexPreferences(getActivity().getApplicationContext(), "ch_prefs",
                        Context.MODE_PRIVATE);
        signUpObject = comPreferences.getObject("sign_up_object_13_5", SignUpObject.class);

        // The check also sets upgrade and quota visibility; the text is drawn first because
        // getCurrentQuotaUsageText returns "" for a null object, while setProgressBarQuota
        // dereferences it and needs the null check.
        if (isQuotaDisplayedIfFeatureIsNotThere()) {
            mTextCurrentUsage.setText(getCurrentQuotaUsageText());
            if (signUpObject != null) {
                setProgressBarQuota();
            }
            mStorageUpdateRequestRunnable.run();
        }
    }

    /**
     * Pending storage requests are cancelled only when the activity is finishing, so an ordinary
     * pause keeps them queued.
     */
    @Override
    public void onPause() {
        if (getActivity().isFinishing()) {
            mStorageUpdateHandler.removeCallbacks(mStorageUpdateRequestRunnable);
        }
        super.onPause();
    }

    /**
     * Only REQUEST_SETTINGS_DATA is acted on; other codes, including the 10 used for the Google
     * login in handleGoogleAuth, fall through to the default branch.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_SETTINGS_DATA: {
                if (resultCode == Activity.RESULT_OK) {
                    // Rebuilds the data classes after the detail activity saved changes and swaps
                    // them into the adapter; notifyDataSetChanged makes the rows redraw with the
                    // new state.
                    DataClass[] dataClasses = DataClass.getDataClasses(mActivity, mApiConfigManager,
                            mNabUtil, mBaInstalledHelper, mBaseActivityUtils,
                            mAuthenticationStorage, mSyncDrive, mNabManager, false);
                    settingsAdapter.swapDataClass(dataClasses);
                    settingsAdapter.notifyDataSetChanged();
                }
            } break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the single listener registration matching the one made in onCreateView.
        mPep.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Has two jobs: it sets the visibility of the upgrade controls and the quota widgets, and it
     * returns whether the quota is shown. When getRememberMe is true it returns false at once and
     * leaves all visibility untouched. The quota is shown only if a stored signUpObject has a
     * nonzero sizeSelected and "onlineStorageAll" holds something other than the -1 default. For
     * example, sizeSelected 0 with a stored total hides both the text and the bar and returns
     * false.
     */
    final boolean isQuotaDisplayedIfFeatureIsNotThere() {
        if (isAccountDeactivated()) {
            return false;
        }
        int purchase = R.string.upgrade_storage;
        if (signUpObject != null) {
            if (signUpObject.features.size() > 0) {
                // Indexes the sorted list with features.size() - 1, so it relies on
                // getSortedFeatures returning as many entries as features holds; when the last
                // sorted feature's code equals the account's current featureCode, the highest-plan
                // text replaces the upgrade text.
                if (((Feature) signUpObject.getSortedFeatures().get(signUpObject.features.size()
                        - 1)).featureCode.equals(signUpObject.featureCode)) {
                    purchase = R.string.upgrade_highest_plan;
                }
            }
        }

        // upgrade_display_mode 1 shows the button, 2 shows an inline link in the text view, and
        // any other value hides both; "##" is passed as the token argument of applySpans.
        int actionToTake = getActivity().getResources()
                .getInteger(R.integer.upgrade_display_mode);
        if (actionToTake == 1) {
            this.enableUpgradeButton(purchase, "##");
        } else if (actionToTake == 2) {
            enableHyperLinkAndDisableButton(purchase, "##");
        } else {
            mUpgradeText.setVisibility(View.GONE);
            mUpgradeButton.setVisibility(View.GONE);
        }
        if (signUpObject != null) {
            // The return value of getExistingFeature is not used here.
            signUpObject.getExistingFeature();
            // -1 is the default returned when "onlineStorageAll" was never stored, so both a
            // recorded used size and a stored total are needed to show the quota.
            if ((signUpObject.sizeSelected != 0)
                    && (mPep.getLong("onlineStorageAll", -1L) != -1)) {
                mTextCurrentUsage.setVisibility(View.VISIBLE);
                mQuotaBar.setVisibility(View.VISIBLE);
                return true;
            }
        }
        // Hides the quota when the upgrade display is enabled or any of the three required values
        // is missing, so the caller can skip redrawing it.
        if (isUpgradeDisplayEnabled()
                || mPep.getLong("onlineStorageAll", -1L) == -1
                || signUpObject == null || signUpObject.sizeSelected == 0) {
            mTextCurrentUsage.setVisibility(View.GONE);
            mQuotaBar.setVisibility(View.GONE);
            return false;

        }
        return true;

    }

    private boolean isAccountDeactivated() {
        // Every deactivated-account check in this class uses this value, as does the direct
        // getRememberMe call in the row filter of onCreateView.
        return mAuthenticationStorage.getRememberMe();
    }

    /**
     * Applies colour, underline, bold and the clickable span to the token part of the purchase
     * string. LinkMovementMethod is required for the ClickableSpan to receive taps, and the button
     * is hidden so that only one upgrade control is visible.
     */
    private void enableHyperLinkAndDisableButton(final int purchaseString, final String hyperlink) {
        CharSequence text =
                SpanTokensHelper.applySpans(getString(purchaseString), hyperlink,
                        new ForegroundColorSpan(getResources().getColor(R.color.upgrade_link)),
                        new UnderlineSpan(), new StyleSpan(Typeface.BOLD),
                        new UpgradeClickableSpan());
        mUpgradeText.setText(text);
        mUpgradeText.setMovementMethod(LinkMovementMethod.getInstance());
        mUpgradeText.setVisibility(View.VISIBLE);
        mUpgradeButton.setVisibility(View.GONE);
    }

    /**
     * Same token handling with no spans; clicks come back to onClick with id upgrade_button.
     */
    private void enableUpgradeButton(final int upgradeString, final String hyperlink) {
        CharSequence title =
                SpanTokensHelper.applySpans(getActivity().getString(upgradeString), hyperlink);
        mUpgradeButton.setText(title);
        mUpgradeButton.setOnClickListener(this);
        mUpgradeButton.setVisibility(View.VISIBLE);
        mUpgradeText.setVisibility(View.GONE);
    }

    private void showCannotUpgradeDialog(final String message, final String title) {
        // Information dialog with a single OK button that only dismisses it.
        mNabUiUtils.showAlertDialog(getActivity(), MessageType.INFORMATION, title, message,
                null, null, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onAttach(final Activity activity) {
        // Kept before super.onAttach so the reference exists when the base class attach logic
        // runs.
        mActivity = (NabSettingsActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        // Cloning the inflater with the application context means the views are inflated with that
        // context rather than the activity, and the root is inflated with no parent, so it is not
        // attached here.
        inflater = inflater.cloneInContext(this.getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.settings_fragment, null);

        mTextCurrentUsage = (TextView) view.findViewById(R.id.current_usage_text);
        mQuotaBar = (ProgressBar) view.findViewById(R.id.quota_bar);
        mGoogleProgress = (ProgressBar) view.findViewById(R.id.google_progress);

        final ComplexPreferences comPreferences = getComPreferences();

        // Creates and saves an empty SignUpObject on first use, so a stored copy exists for the
        // later reads in onResume and the refresh paths.
        signUpObject = comPreferences.getObject("sign_up_object_13_5", SignUpObject.class);
        if (signUpObject == null) {
            signUpObject = new SignUpObject();
            comPreferences.putObject("sign_up_object_13_5", signUpObject);
            comPreferences.commit();
        }

        // Get top bar
        mTopBar = view.findViewById(R.id.top_bar);

        // Cache the size used by preference
        final long sizeused = mPep.getLong("onlineStorageUsed", -1L);
        // signUpObject cannot be null at this point because of the block above, so only the
        // presence of a stored used size decides whether it is copied in or the top bar is hidden.
        if (sizeused != -1 && signUpObject != null) {
            signUpObject.sizeSelected = sizeused;
        } else {
            // If we don't have proper data for the top bar then don't show it
            mTopBar.setVisibility(View.GONE);
        }

        mUpgradeButton = (Button) view.findViewById(R.id.upgrade_button);
        mUpgradeText = (TextView) view.findViewById(R.id.upgrade_text);
        // Registered once the views it updates are found (on every view creation, but
        // unregistered only in onDestroy).
        mPep.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        googleToggleButtonLayout = (RelativeLayout) view.findViewById(R.id.google_toggle_layout);
        mgoogleToggleButton = (ToggleButton) view.findViewById(R.id.google_toggle_button);
        // The restricted-mode check runs after the feature flag, so restricted mode always wins
        // and hides the toggle even when the endpoint feature is enabled.
        if (getResources().getBoolean(R.bool.google_endpoint_enabled)) {
            googleToggleButtonLayout.setVisibility(View.VISIBLE);
        }
        if (mApiConfigManager.isRestrictedMode()) {
            googleToggleButtonLayout.setVisibility(View.GONE);
        }
        // The toggle starts out matching the provisioned state stored by mNabUtil;
        // GET_GOOGLE_ENDPOINT and DELETE_GOOGLE_ENDPOINT results change that state later.
        if (mNabUtil.isGoogleEndPointProvisioned()) {
            mgoogleToggleButton.setChecked(true);
        } else {
            mgoogleToggleButton.setChecked(false);
        }

        // Called only for its visibility side effects; the result is ignored here.
        isQuotaDisplayedIfFeatureIsNotThere();
        if (getResources().getBoolean(R.bool.use_extended_settings)) {
            settings = getResources().getStringArray(R.array.settings_items_extended);
        } else {
            settings = getResources().getStringArray(R.array.settings_items);
        }

        boolean showTopBar = getResources().getBoolean(R.bool.show_top_bar);
        if (showTopBar == false) {
            mTopBar.setVisibility(View.GONE);
        }

        settings_data = new ArrayList<SettingsRow>();

        boolean twoPane = mActivity.isTwoPane();

        // Worked example: with a five-title array, two-pane mode, the top bar shown, no restricted
        // mode and getRememberMe false, ids 0, 1, 2 and 3 are kept and 4 is dropped. Index 0 is
        // never skipped, so the first row always has id 0 when the array is not empty.
        for (int i = 0; i < settings.length; i++) {
            // skip the email entry unless the top bar is shown and the configuration is not restricted,
            // skip the about entry in two pane view
            // and skip the network entry for a deactivated account
            if (!((!(showTopBar && !mApiConfigManager.isRestrictedMode()) && i == 3)
                    || (twoPane && i == 4)
                    || (mAuthenticationStorage.getRememberMe() && i == 1))) {
                settings_data.add(new SettingsRow(i, settings[i]));
            }
        }
        // Rows 101, 102 and 103 are added only in two-pane mode, and their ids match the
        // onItemClick cases. 101 needs a What's New URL, 102 needs a FAQ URL and an FAQ display
        // mode equal to the settings mode, and 103 is always added.
        if (twoPane) {
            if (!TextUtils.isEmpty(mApiConfigManager.getWhatsNewUrl())) {
                settings_data.add(new SettingsRow(101, getString(R.string.settings_whats_new)));
            }
            if (!TextUtils.isEmpty(mApiConfigManager.getFaqUrl())
                    && getResources().getInteger(R.integer.faq_display_mode)
                    == getResources().getInteger(R.integer.faq_display_mode_settings)) {
                settings_data.add(new SettingsRow(102,
                        getString(R.string.settings_faq)));
            }
            settings_data.add(new SettingsRow(103,
                    getString(R.string.settings_app_version)));
        }
        // Adding a new item to settings for notification type selection.
        settings_data.add(new SettingsRow(7,
                getString(R.string.settings_notification_type)));
        settings_data.add(new SettingsRow(6, getString(R.string.settings_sync_on_wifi)));
        // Row 9 shows the offline storage summary as its secondary title;
        // updateOfflineAccessStorageUsage fills it in after the list is built.
        if (mOfflineAccessManager.isOfflineAccessEnabled()) {
            mOfflineContentSettingsRow =
                    new SettingsRow(9,
                            getString(R.string.settings_clear_offline_content));
            settings_data.add(mOfflineContentSettingsRow);
            updateOfflineAccessStorageUsage();
        }
        boolean pauseOnRoamingFeatureEnabled =
                mActivity.getResources().getBoolean(R.bool.pause_on_roaming_enabled);
        // When the feature is on, the contains check applies the default only once: the flag is
        // stored as true, "is.roaming.allowed" is written as 1 in the settings table, and the sync
        // settings are pushed. Later choices are left as they are. When the feature is off, the
        // flag is forced to false on every view creation.
        if (pauseOnRoamingFeatureEnabled) {
            settings_data.add(new SettingsRow(8,
                    getString(R.string.settings_pause_on_roaming)));
            if (!mPreferenceEndPoint.getSharedPreferences().contains(
                    "settings_pause_sync_backup_upon_roaming")) {
                mPreferenceEndPoint.putBoolean("settings_pause_sync_backup_upon_roaming",
                        true);
                ContentValues values = new ContentValues();
                values.put("name",
                        "is.roaming.allowed");
                values.put("value", 1);
                Settings$SettingsTable.updateSettingByName(mActivity.getContentResolver(),
                        "is.roaming.allowed", values);
                try {
                    // A NabException here is only printed, so the stored flag stays true even if
                    // the push failed.
                    mNabManager.updateSyncSettings(false, null);
                } catch (final NabException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mPreferenceEndPoint.putBoolean(
                    "settings_pause_sync_backup_upon_roaming", false);
        }
        // Row 104 opens the management page built from the URL template in onItemClick.
        if (getResources().getBoolean(R.bool.directory_management_enabled)) {
            settings_data.add(new SettingsRow(104, getString(R.string.settings_directory_management)));
        }

        final DataClass[] dataClasses = DataClass.getDataClasses(mActivity, mApiConfigManager,
                mNabUtil, mBaInstalledHelper,
                mBaseActivityUtils, mAuthenticationStorage, mSyncDrive,
                mNabManager, false);
        // The adapter takes an array, but the array holds the same row objects as settings_data,
        // which onItemClick still walks for deselection.
        SettingsRow[] datarows = new SettingsRow[settings_data.size()];
        settings_data.toArray(datarows);
        settingsAdapter = new SettingsAdapter(mActivity.getApplicationContext(), mLog, R.layout.settings_row,
                datarows, dataClasses, mAuthenticationStorage, mPreferenceEndPoint, mNabManager,
                this);
        LayoutInflater lInflater = mActivity.getLayoutInflater();
        View footer = lInflater.inflate(R.layout.settings_footer, null);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setAdapter(settingsAdapter);
        lv.setOnItemClickListener(this);

        // The toggle's clicks go to onClick, which sends either the enable or the delete request
        // depending on its new checked state.
        mgoogleToggleButton.setOnClickListener(this);
        // A deactivated account gets no top bar and no account-summary setup; otherwise the
        // current action and the plain "ch_prefs" preferences are prepared.
        if (isAccountDeactivated()) {
            // If iAccountIsDeactivated then no need to issue get account
            // summary call
            mTopBar.setVisibility(View.GONE);
        } else {

            currentNabActions = NabActions.GET_ACCOUNT_SUMMARY;

            mPrefs = mActivity
                    .getSharedPreferences("ch_prefs",
                            Context.MODE_PRIVATE);

        }

        // In two-pane mode the first row, id 0 as shown by the filter above, is preselected and
        // its data-class details open in the detail container so the right pane is not empty.
        if (mActivity.isTwoPane()) {
            SettingsRow row = settingsAdapter.getItem(0);
            row.mSelected = true;
            showDataClassesSettingsDialog(row);
        }

        return view;
    }

    /**
     * Loads the offline storage summary in doInBackground and writes it into row 9 in
     * onPostExecute, then redraws the list and dismisses the spinner shown in onPreExecute.
     */
    private void updateOfflineAccessStorageUsage() {

        new AsyncTask(mLog) {
            @Override
            protected String doInBackground(Object[] params) {
                return fetchOfflineStorageSummary();
            }

            private String fetchOfflineStorageSummary() {

                // Keep the progress spinner visible for at least 500 ms
                long started = System.currentTimeMillis();

                String offlineStorage = mOfflineAccessManager.getStorageSummary();

                long finished = System.currentTimeMillis();
                long elapsedTime = finished - started;
                // Pads the call to at least 500 ms: if getStorageSummary takes 120 ms, the task
                // sleeps for the remaining 380 ms. If interrupted, it only prints the exception
                // and returns early.
                if (elapsedTime < 500) {
                    try {
                        Thread.sleep(500 - elapsedTime);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }

                return offlineStorage;
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog(getString(R.string.clearing_offline_content));
            }

            @Override
            protected void onPostExecute(Object result) {
                String offlineAccessStorageSummary = (String) result;
                mOfflineContentSettingsRow.mSecondaryTitle = offlineAccessStorageSummary;
                settingsAdapter.notifyDataSetChanged();
                mDialogFactory.dismissDialog(getActivity(), progressDialog);
            }
        }.execute();
    }

    /**
     * Sends GET_GOOGLE_ENDPOINT with "googleEndpointStatus" set to true; the answer comes back
     * through the GET_GOOGLE_ENDPOINT branch of onNabCallSuccess.
     */
    private void checkIfGoogleIsRequiredAndCallGoogleEndPoint() {
        if (getResources().getBoolean(R.bool.google_endpoint_enabled)) {
            final HashMap<String, Object> nabParams = new HashMap<String, Object>();
            nabParams.put("googleEndpointStatus", true);
            mNabManager.getRequestHandler().executeAction(NabActions.GET_GOOGLE_ENDPOINT, nabParams, this);
        }
    }

    /**
     * Uses mActivity, so it can only be called between onAttach and onDetach.
     */
    final ComplexPreferences getComPreferences() {
        return ComplexPreferences.getComplexPreferences(mActivity.getApplicationContext(),
                "ch_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroyView() {
        MemoriesUtils.cleanUp();
        super.onDestroyView();
    }

    /**
     * Formats current_usage_format from used size, total and percentage, and returns "" when
     * signUpObject is null. A used size larger than the total is clamped to the total and saved,
     * so the text never shows more used than available. The total is always shown without
     * decimals, the used size keeps decimals only when it is in gigabytes, and it is never shown
     * in bytes or kilobytes.
     */
    final String getCurrentQuotaUsageText() {
        String changePlan = "";
        if (signUpObject != null) {

            long totalGB = mPep.getLong("onlineStorageAll", -1L);
            UnitValuePair used = UnitValuePair
                    .truncateSize(Math.round((double) signUpObject.sizeSelected));
            UnitValuePair total = UnitValuePair.truncateSize(Math.round((double) totalGB));
            // Rounding a long through double leaves values up to 2^53 unchanged, so this is
            // effectively sizeSelected > totalGB.
            if (Math.round((double) signUpObject.sizeSelected)
                    > Math.round((double) totalGB)) {
                signUpObject.sizeSelected = totalGB;
                final ComplexPreferences comPreferences = getComPreferences();
                comPreferences.putObject("sign_up_object_13_5", signUpObject);
                comPreferences.commit();
                used = UnitValuePair
                        .truncateSize(Math.round((double) signUpObject.sizeSelected));
            }
            total.setForceNoDecimals(true);
            if (!used.getUnit().equals(
                    ByteUnit.GIGA_BYTES)) {
                used.setForceNoDecimals(true);
            }

            used.setForceNoBytesOrKBytes(true);
            long usagePercentage = 0;
            usagePercentage = calculatePercentage(used, total, totalGB, usagePercentage);
            changePlan = getResources().getString(R.string.current_usage_format,
                    used.toString(), total.toString(), String.valueOf(usagePercentage) + "%");
        }

        return changePlan;
    }

    /**
     * Returns the incoming value, 0 from the caller, unless both truncated values are positive.
     * The percentage itself comes from the raw sizeSelected and totalGB rather than the truncated
     * pairs: 1536 of 2048 gives round(75.0) = 75, and any result above 100 is capped at 100.
     */
    private long calculatePercentage(final UnitValuePair used,
            final UnitValuePair total, final long totalGB, long usagePercentage) {
        if (used.getValue() > 0 && total.getValue() > 0) {
            usagePercentage = Math.round(
                    100 * ((double) signUpObject.sizeSelected) / (double) totalGB);
            if (usagePercentage > 100) {
                usagePercentage = 100;
            }
        }
        return usagePercentage;
    }

    /**
     * Both the maximum and the progress are divided by 1024 before the int cast, which keeps
     * values up to about 2^41 within int range. For example, a total of 10485760 gives a maximum
     * of 10240, and a missing total of -1 gives -1 / 1024 = 0. This method dereferences
     * signUpObject, so callers check it first.
     */
    final void setProgressBarQuota() {

        long totalGB = mPep.getLong("onlineStorageAll", -1L);

        mQuotaBar.setMax((int) (totalGB / 1024L));

        if (android.os.Build.VERSION.SDK_INT < 14) {
            mQuotaBar.setProgress(0);
        }
        mQuotaBar.setProgress((int) (signUpObject.sizeSelected / 1024L));

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Clears every selection first so that at most one row stays highlighted, and only
        // two-pane mode marks the clicked row.
        for (SettingsRow row : settings_data) {
            row.mSelected = false;
        }

        SettingsRow row = settingsAdapter.getItem(position);
        if (mActivity.isTwoPane()) {
            row.mSelected = true;
        }

        switch (row.mId) {
            case 0:
                showDataClassesSettingsDialog(row);
                break;
            case 1:
                showNetworkSettingsDialog(row);
                break;
            case 2:
                showIntervalSettingsDialog(row);
                break;
            case 3:
                showEmailSettingsDialog(row);
                break;
            case 4:
                showAboutActivity(row);
                break;

            case 5:
                startActivity(
                        new Intent(getActivity(), DevicemangementActivity.class));
                break;
            case 104:
                // Fills the template placeholders: the login id for ${email}, the package name
                // plus "://" plus REDIRECT_PATH for ${redirect_url}, an empty string for
                // ${cancel_url}, and the default locale's language for ${language}. String.replace
                // throws on a null replacement, so the template and the login id must be non-null.
                String targetURL =
                        mApiConfigManager.getManagementUrlTemplate()
                                .replace("${email}", mAuthenticationStorage.getLoginId())
                                .replace("${redirect_url}",
                                        mPackageNameHelper.getPackageName() + "://" + WebViewFragment.REDIRECT_PATH)
                                .replace("${cancel_url}", "")
                                .replace("${language}",
                                        getNotNullString(Locale.getDefault().getLanguage()));
                // Uses the title overload, so in single-pane mode the page opens in
                // WebViewActivity instead of doing nothing.
                showWebViewFragment(getString(R.string.directory_management_title), targetURL);
                break;
            case 7:
                showNotificationTypeDialog(row);
                break;
            case 101:
                // The row overload acts only in two-pane mode, which is the only mode where rows
                // 101 and 102 are added.
                showWebViewFragment(row, mApiConfigManager.getWhatsNewUrl());
                break;

            case 103:
                showAppVersion(row);
                break;
            case 102:
                showWebViewFragment(row, mApiConfigManager.getFaqUrl());
                break;
        }
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * The row argument is not used; the about screen is always a separate activity.
     */
    private void showAboutActivity(SettingsRow row) {
        startActivity(
                new Intent(getActivity(), AboutActivity.class));
    }

    /**
     * In two-pane mode the detail container is replaced in place. Otherwise the activity is
     * started for REQUEST_SETTINGS_DATA, so onActivityResult reloads the data classes. The title
     * rewrite turns "Choose what to back up" into "Choose what to Back Up " with a trailing space.
     */
    private void showDataClassesSettingsDialog(SettingsRow row) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction().replace(R.id.settings_details_container,
                    new SettingsDataclassesDialog(),
                    SettingsDataclassesDialog.class.getName()).commit();
        }
        else {
            startActivityForResult(
                    new Intent(getActivity(), SettingsDataclassesActivity.class)
                            .putExtra("title", row.mTitle.replace("back up", "Back Up ")),
                    REQUEST_SETTINGS_DATA);
        }
    }

    /**
     * Acts only in two-pane mode and loads the URL into a new WebViewFragment in the detail
     * container; the row argument is not read.
     */
    private void showWebViewFragment(SettingsRow row, String targetURL) {
        if (mActivity.isTwoPane()) {
            Bundle args = new Bundle();
            args.putString(WebViewFragment.EXTRA_URL, targetURL);
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.settings_details_container,
                    webViewFragment, WebViewFragment.class.getName()).commit();
        }
    }

    /**
     * Two-pane mode puts the page in the detail container, while single-pane mode passes both the
     * title and the URL to WebViewActivity.
     */
    private void showWebViewFragment(String pageTitle, String targetURL) {
        if (mActivity.isTwoPane()) {
            Bundle args = new Bundle();
            args.putString(WebViewFragment.EXTRA_URL, targetURL);
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.settings_details_container,
                    webViewFragment, WebViewFragment.class.getName()).commit();
        } else {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra(WebViewFragment.EXTRA_TITLE, pageTitle);
            intent.putExtra(WebViewFragment.EXTRA_URL, targetURL);
            startActivity(intent);
        }
    }

    /**
     * Only in two-pane mode, the only mode where row 103 exists.
     */
    private void showAppVersion(SettingsRow row) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction().replace(R.id.settings_details_container,
                    new AppVersionFragment(), AppVersionFragment.class.getName()).commit();
        }
    }

    /**
     * Same swap-and-redraw as the RESULT_OK path of onActivityResult, for callers that already
     * hold the new data classes.
     */
    public void onDataClassSettingUpdated(DataClass[] dataClasses) {
        settingsAdapter.swapDataClass(dataClasses);
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Two-pane mode shows a fresh fragment in the detail container; single-pane mode builds the
     * dialog with the row title and shows it over the activity.
     */
    private void showNotificationTypeDialog(SettingsRow row) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction().replace(R.id.settings_details_container,
                    new SettingsNotificationTypeDialog(),
                    SettingsNotificationTypeDialog.class.getName()).commit();
        }
        else {
            SettingsNotificationTypeDialog dialog =
                    new SettingsNotificationTypeDialog(row.mTitle);
            dialog.show(mActivity);
        }
    }

    /**
     * Same pattern as the other dialogs; the title rewrite turns "How to back up" into "How to
     * Back Up ".
     */
    private void showNetworkSettingsDialog(SettingsRow row) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction().replace(R.id.settings_details_container,
                    new SettingsNetworkDialog(), SettingsNetworkDialog.class.getName()).commit();
        }
        else {
            SettingsNetworkDialog dialog =
                    new SettingsNetworkDialog(
                            row.mTitle.replace("back up", "Back Up "));
            dialog.show(mActivity);
        }
    }

    /**
     * Records the page start, redraws the rows so they show the new network choice, and confirms
     * with a short toast.
     */
    public void onNetworkSettingUpdated() {
        mInstrumentationManager.startPage("SettingsHowToBackup");
        settingsAdapter.notifyDataSetChanged();
        mToastFactory.makeToast(getString(R.string.network_setting_updated), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same split between the pane and the dialog, with the same "back up" title rewrite.
     */
    private void showIntervalSettingsDialog(SettingsRow row) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction().replace(R.id.settings_details_container,
                    new SettingsIntervalDialog(), SettingsIntervalDialog.class.getName()).commit();
        }
        else {
            SettingsIntervalDialog dialog =
                    new SettingsIntervalDialog(
                            row.mTitle.replace("back up", "Back Up "));
            dialog.show(mActivity);
        }
    }

    /**
     * Records the page start, redraws the rows and confirms the interval change with a short
     * toast.
     */
    public void onIntervalSettingUpdated() {
        mInstrumentationManager.startPage("SettingsWhenToBackup");
        settingsAdapter.notifyDataSetChanged();
        mToastFactory.makeToast(getString(R.string.interval_setting_updated), Toast.LENGTH_SHORT).show();
    }

    /**
     * When email_setting_read_only is true, a single-pane click does nothing. The title rewrite
     * turns "Email address" into "Email Address ".
     */
    private void showEmailSettingsDialog(SettingsRow row) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction().replace(R.id.settings_details_container,
                    new SettingsEmailDialog(), SettingsEmailDialog.class.getName()).commit();
        }
        else if (!mActivity.getResources().getBoolean(R.bool.email_setting_read_only)) {
            SettingsEmailDialog dialog =
                    new SettingsEmailDialog(row.mTitle.replace("address", "Address "));
            dialog.show(mActivity);
        }
    }

    /**
     * Returns true only for a non-empty address that passes isValidEmailValid. A valid address is
     * written to the settings table row "email.address", stored in emailAdr for the UPDATEACCOUNT
     * path, and saved in the stored signUpObject. An invalid address only shows a toast.
     */
    public boolean onEmailAdressUpdated(String newEmail) {
        boolean isFail = true;
        mInstrumentationManager.startPage("SettingsEmailAddress");
        if (!TextUtils.isEmpty(newEmail)
                && mNabUiUtils.isValidEmailValid(newEmail)) {
            isFail = false;

            this.emailAdr = newEmail;
            ComplexPreferences comPreferences = ComplexPreferences
                    .getComplexPreferences(getActivity().getApplicationContext(),
                            "ch_prefs", Context.MODE_PRIVATE);

            ContentValues values = new ContentValues();
            values.put("name", "email.address");
            values.put("value", this.emailAdr);

            Settings$SettingsTable.updateSettingByName(getActivity()
                    .getContentResolver(), "email.address", values);
            settingsAdapter.notifyDataSetChanged();

            signUpObject.email = this.emailAdr;
            comPreferences.putObject("sign_up_object_13_5", signUpObject);
            comPreferences.commit();

            mToastFactory.makeToast(getString(R.string.email_updated), Toast.LENGTH_SHORT).show();

        } else {
            mToastFactory.makeToast(getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
        }
        return !isFail;
    }

    @Override
    public void onNabCallSuccess(final NabActions action, final Map<String, Object> response) {
        // NAB results can arrive after the fragment has detached, and every branch below needs the
        // activity.
        if (getActivity() == null) {
            return;
        }
        mDialogFactory.dismissDialog(getActivity(), progressDialog);
        final ComplexPreferences comPreferences = ComplexPreferences
                .getComplexPreferences(getActivity().getApplicationContext(),
                        "ch_prefs", Context.MODE_PRIVATE);
        ContentValues values = new ContentValues();
        switch (action) {
            // Any non-empty status other than "on", compared without case, turns buddy sync off; a
            // null or empty status changes nothing. Then the profile is sent if dirty rows exist,
            // or requested otherwise, and the cursor is closed either way.
            case BUDDY_GET_PREFERENCE:
                final String preDef = (String) response.get("buddystatus");
                if (preDef != null && preDef.length() > 0) {
                    if (preDef.equalsIgnoreCase("on")) {
                        mNabUtil.updateBuddySyncStatus(true);
                    } else {
                        mNabUtil.updateBuddySyncStatus(false);
                    }
                    final Cursor profileCursorWithDirty = mNabUtil.getProfileDataExistWithDirtyFlag();
                    if (profileCursorWithDirty != null && profileCursorWithDirty.getCount() > 0) {
                        sendProfileToServer(profileCursorWithDirty);
                    } else {
                        mNabManager.getRequestHandler().executeAction(NabActions.GET_PROFILE_CONTACT, null, this);
                    }
                    if (profileCursorWithDirty != null) {
                        profileCursorWithDirty.close();
                    }
                }
                break;

            case SET_PROFILE_CONTACT:
                // Nothing to do!
                break;

            // Writes the address held in emailAdr into the settings table and the stored sign-up
            // object, then redraws and confirms.
            case UPDATEACCOUNT:
                values.put("name", "email.address");
                values.put("value", emailAdr);
                Settings$SettingsTable.updateSettingByName(getActivity()
                        .getContentResolver(), "email.address", values);
                settingsAdapter.notifyDataSetChanged();

                if (signUpObject != null) {
                    signUpObject.email = emailAdr;
                }
                comPreferences.putObject("sign_up_object_13_5", signUpObject);
                comPreferences.commit();

                mToastFactory.makeToast(getString(R.string.email_updated), Toast.LENGTH_SHORT).show();
                break;
            // A null or empty response changes nothing. Features come from the
            // "available_feature_codes" table when present, so a response without it stores an
            // empty feature list. A stored object gets the new features and code; without one, a
            // new object is built with the "lcid" value from the plain preferences and counted as
            // a first sign-up.
            case GET_ACCOUNT_SUMMARY:
                if (response != null && response.size() > 0) {
                    ArrayList<Feature> features = new ArrayList<Feature>();
                    if (response.containsKey("available_feature_codes")) {
                        Hashtable<String, Hashtable> feature_codes =
                                (Hashtable<String, Hashtable>) response.get(
                                        "available_feature_codes");

                        if (feature_codes != null && feature_codes.size() > 0) {
                            AccountSummaryUtils.addFeatures(features, feature_codes);
                        }
                    }
                    String featureCode = AccountSummaryUtils.getFeatureCode(response);

                    boolean isFirstSignUp = false;
                    // This local variable hides the field until it is copied into the field after
                    // saving.
                    SignUpObject signUpObject =
                            comPreferences.getObject("sign_up_object_13_5",
                                    SignUpObject.class);
                    if (signUpObject != null) {
                        signUpObject.features = features;
                        signUpObject.featureCode = featureCode;
                    } else {
                        SharedPreferences prefs = getActivity()
                                .getSharedPreferences("ch_prefs",
                                        Context.MODE_PRIVATE);
                        signUpObject = new SignUpObject(prefs.getString("lcid", null),
                                false, featureCode, features);
                        isFirstSignUp = true;
                    }

                    updateSettingsTableWithEmail(response, values, signUpObject);

                    comPreferences.putObject("sign_up_object_13_5", signUpObject);
                    comPreferences.commit();
                    this.signUpObject = signUpObject;

                    // Short-circuit evaluation means the visibility check runs here only for a
                    // first sign-up. Otherwise the used size is copied in, saved again and drawn,
                    // and the top bar is revealed.
                    if (isFirstSignUp && isQuotaDisplayedIfFeatureIsNotThere()) {
                        getActivity().runOnUiThread(mStorageUpdateRunnable);
                    } else {
                        long sizeUsed = mPep.getLong("onlineStorageUsed", -1L);
                        if (sizeUsed != -1) {
                            signUpObject.sizeSelected = sizeUsed;
                        }
                        comPreferences.putObject("sign_up_object_13_5", signUpObject);
                        comPreferences.commit();
                        if (isQuotaDisplayedIfFeatureIsNotThere()) {
                            mTextCurrentUsage.setText(getCurrentQuotaUsageText());
                            setProgressBarQuota();
                        }
                        if (mTopBar != null) {
                            mTopBar.setVisibility(View.VISIBLE);
                        }
                    }
                    settingsAdapter.notifyDataSetChanged();

                    if (getResources().getBoolean(R.bool.google_endpoint_enabled)) {
                        checkIfGoogleIsRequiredAndCallGoogleEndPoint();
                    }
                }
                break;

            // 0 marks the endpoint as not provisioned after a successful delete.
            case DELETE_GOOGLE_ENDPOINT:
                mNabUtil.updateGoolgeEnpointSettings(0);
                break;

            // The existence flag takes precedence over "auth_url", so a response with both only
            // updates the stored state. The cast unboxes the flag, so a null value would throw.
            // The toggle is shown again whatever the flags were.
            case GET_GOOGLE_ENDPOINT:
                if (getResources().getBoolean(R.bool.google_endpoint_enabled)
                        && !mApiConfigManager.isRestrictedMode()) {
                    launchGoogleURL = null;
                    // A stored value of 1 marks the endpoint as provisioned and 0 as not
                    // provisioned.
                    if (response
                            .containsKey("PARAM_IS_GOOGLE_ENDPOINT_EXISTS")) {
                        if ((Boolean) response.get("PARAM_IS_GOOGLE_ENDPOINT_EXISTS")) {
                            mNabUtil.updateGoolgeEnpointSettings(1);
                        } else {
                            mNabUtil.updateGoolgeEnpointSettings(0);
                        }
                    } else if (response.containsKey("auth_url")) {
                        handleGoogleAuth(response);

                    }
                }
                showGoogleToggleButton();
                break;

            default: {
                break;
            }
        }
    }

    /**
     * Only a response with "email" changes anything: the address goes into the sign-up object and
     * the "email.address" settings row through the shared ContentValues.
     */
    private void updateSettingsTableWithEmail(final Map<String, Object> response,
            final ContentValues values, final SignUpObject signUpObject) {
        if (response.containsKey("email")) {
            signUpObject.email = (String) response.get("email");
            values.put("name", "email.address");
            values.put("value", signUpObject.email);
            Settings$SettingsTable.updateSettingByName(getActivity().getContentResolver(),
                    "email.address", values);
        }
    }

    /**
     * Builds the login URL from auth_url, accountName and the app token, which is Base64-encoded
     * without line breaks and then URI-encoded. For a token "ab" that gives "YWI=" and then
     * "YWI%3D". accountName is appended as it is. The token must be present or getBytes throws.
     * The result code 10 is not handled in onActivityResult.
     */
    private void handleGoogleAuth(final Map<String, Object> response) {
        launchGoogleURL =
                (String) response.get("auth_url")
                        + "/?endpoint=syncml&msisdn=" + (String) response.get("accountName")
                        + "&app_token=" + Uri.encode(Base64.encodeToString(
                                ((String) response.get("PARAM_APP_TOKEN"))
                                        .getBytes(), Base64.NO_WRAP));
        Intent googleAuthLoginIntent = new Intent(getActivity()
                .getApplicationContext(), GoogleAuthLogin.class);
        googleAuthLoginIntent.putExtra("GOOGLE_LOGIN_URL", launchGoogleURL);
        googleAuthLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(googleAuthLoginIntent,
                10);
        return;
    }

    /**
     * Takes the _ID of the last row in the dirty-profile cursor; the caller checks that the count
     * is above 0, so contactId is set before use.
     */
    private void sendProfileToServer(final Cursor profileCursorWithDirty) {
        int contactId = 0;
        while (profileCursorWithDirty.moveToNext()) {
            contactId =
                    profileCursorWithDirty.getInt(profileCursorWithDirty
                            .getColumnIndex(BaseColumns._ID));
        }

        // The body runs once, since it ends in an unconditional return.
        while (true) {
            Cursor cursor = mActivity.getContentResolver().query(ContactsCloud.Data.CONTENT_URI,
                    null, "contact_id=?",
                    new String[] {
                        String.valueOf(contactId)
                    }, null);

            Contact contact = Contact.create();
            contact.markDirty(true);
            Telephone mobileTelephone = new Telephone();

            String mimeType;
            // Only one Telephone is built, so each phone row overwrites the number and the last
            // one wins. MOBILE is set once any row has type 2 and is never cleared. Name rows map
            // data2 to the nickname and data3 to the first name.
            while (cursor.moveToNext()) {
                mimeType =
                        cursor.getString(cursor.getColumnIndex("mimetype"));
                if (mimeType.equals("vnd.vcast.cursor.item/name")) {
                    final String namePrefix =
                            cursor.getString(cursor
                                    .getColumnIndex("data2"));
                    final String givenName =
                            cursor.getString(cursor
                                    .getColumnIndex("data3"));

                    contact.setNickname(namePrefix);
                    contact.setFirstName(givenName);
                } else if (mimeType
                        .equals("vnd.vcast.cursor.item/phone_v2")) {
                    final int type =
                            cursor.getInt(cursor
                                    .getColumnIndex("data2"));
                    final String number =
                            cursor.getString(cursor
                                    .getColumnIndex("data1"));
                    mobileTelephone.setNumber(number);
                    if (type == 2) {
                        mobileTelephone.setType(TelephoneTypeEnum.MOBILE.toString());
                    }
                }
            }
            cursor.close();

            List<Telephone> telephoneList = new ArrayList<Telephone>();
            telephoneList.add(mobileTelephone);
            contact.setTelephones(telephoneList);

            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("profilecontact", contact);
            // The request's success comes back as SET_PROFILE_CONTACT, which onNabCallSuccess
            // ignores.
            mNabManager.getRequestHandler().executeAction(NabActions.SET_PROFILE_CONTACT, param, this);
            return;
        }
    }

    @Override
    public void onNabCallFail(final NabException ex) {

        // Any failure shows the toggle again on the UI thread. Every code other than
        // REQUEST_CREDENTIALS also resets the toggle to the stored provisioned state and shows the
        // error through a new ErrorDisplayer.
        final Activity activity = getActivity();
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showGoogleToggleButton();

                }
            });

            if (ex.getErrorCode() == REQUEST_CREDENTIALS) {
                mDialogFactory.dismissDialog(getActivity(), progressDialog);
            } else {
                mDialogFactory.dismissDialog(getActivity(), progressDialog);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mgoogleToggleButton.setChecked(mNabUtil
                                .isGoogleEndPointProvisioned());

                        errorDisplayer =
                                mErrorDisplayFactory.newErrorDisplayer(activity);
                        errorDisplayer.showErrorDialog(ex);

                    }
                });
            }
        }
    }

    /**
     * Makes a new, non-cancelable spinner each time, so it stays up until a success, a failure or
     * an offline task dismisses it; a null message leaves the text unset.
     */
    void showProgressDialog(final String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(getActivity());
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    private Runnable createStorageUpdateRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                fillInOnlineStorageMeterBar();
            }
        };
    }

    /**
     * Throttles the storage-meter requests: if the last one ran 45 s ago, 45000 < 60000 and
     * nothing happens; after 60 s or more, a new task is created with null and executed.
     */
    private Runnable createStorageUpdateRequestRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                long lastExecuted = StorageMeterTask.getLastExecutedTime();
                long timeSinceLastUpdate = System.currentTimeMillis() - lastExecuted;
                if (timeSinceLastUpdate >= STORAGE_METER_MIN_UPDATE_INTERVAL_MS) {
                    mStorageMeterTaskFactory.create(null).execute();
                }
            }
        };
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isQuotaDisplayedIfFeatureIsNotThere()) {
                        if ("onlineStorageUsed".equals(key)) {
                            mStorageUpdateRunnable.run();
                        }
                        if ("sign_up_object_13_5".equals(key)) {
                            final ComplexPreferences comPreferences = getComPreferences();
                            signUpObject =
                                    comPreferences.getObject("sign_up_object_13_5",
                                            SignUpObject.class);
                            mTextCurrentUsage.setText(getCurrentQuotaUsageText());
                            if (signUpObject != null) {
                                setProgressBarQuota();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops if the quota is hidden or no used size is stored. Otherwise it reloads the stored
     * object, copies in the used size, saves it, and redraws the text and the bar.
     */
    final void fillInOnlineStorageMeterBar() {
        if (!isQuotaDisplayedIfFeatureIsNotThere()) {
            return;
        }
        final long sizeUsed = mPep.getLong("onlineStorageUsed", -1L);
        if (sizeUsed != -1L) {
            final ComplexPreferences comPreferences = getComPreferences();
            signUpObject =
                    comPreferences.getObject("sign_up_object_13_5", SignUpObject.class);
            if (signUpObject != null) {
                signUpObject.sizeSelected = sizeUsed;
                comPreferences.putObject("sign_up_object_13_5", signUpObject);
                comPreferences.commit();

                mTextCurrentUsage.setText(getCurrentQuotaUsageText());
                setProgressBarQuota();
            }
        }
    }

    @Override
    public void onClick(final View src) {

        final int id = src.getId();
        // The upgrade text reaches this branch through UpgradeClickableSpan. If the upgrade
        // display is disabled, a message dialog appears; if it is enabled but the quota is hidden,
        // an unavailable dialog appears; otherwise UpgradeActivity starts, with SINGLE_TOP when it
        // uses the dialog theme.
        if (id == R.id.upgrade_text || id == R.id.upgrade_button) {
            if (!isUpgradeDisplayEnabled()) {
                showCannotUpgradeDialog(getString(R.string.upgrade_disabled_message),
                        getString(R.string.upgrade_disabled_title));
                return;
            } else {
                if (isQuotaDisplayedIfFeatureIsNotThere()) {
                    final boolean useDialogTheme = mBaseActivityUtils.useDialogTheme();
                    final Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                    intent.putExtra("use_dialog_theme", useDialogTheme);
                    if (useDialogTheme) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    startActivity(intent);
                } else {
                    showCannotUpgradeDialog(getString(R.string.upgrade_unavailable_message),
                            getString(R.string.upgrade_unavailable_title));
                    return;
                }
            }
        } else if (id == R.id.google_toggle_button) {
            // A ToggleButton flips its checked state before the click listener runs, so checked
            // here means the user just turned it on and an enable request is sent; unchecked sends
            // the delete.
            if (mgoogleToggleButton.isChecked()) {
                showProgressDialog(getActivity().getString(R.string.google_endpoint_enabling));
                mNabManager.getRequestHandler().executeAction(NabActions.GET_GOOGLE_ENDPOINT,
                        null, this);
            } else {
                showProgressDialog(getActivity().getResources().getString(
                        R.string.google_endpoint_disabling));
                mNabManager.getRequestHandler().executeAction(NabActions.DELETE_GOOGLE_ENDPOINT, null,
                        this);

            }

        } else if (id == R.id.clear_offline_content_button) {
            showClearOfflineContentDialog();
        }
    }

    private void showClearOfflineContentDialog() {
        // The warning quotes the current offline summary; cancel has no listener, and only the
        // confirm button runs clearOfflineContent.
        final DialogDetails confirmDeleteAllDialogDetails =
                new DialogDetails(getActivity(),
                        MessageType.WARNING, getString(R.string.clear_offline_content_title),
                        getString(R.string.clear_offline_content_message,
                                mOfflineContentSettingsRow.mSecondaryTitle),
                        getString(R.string.dialog_cancel), null,
                        getString(R.string.clear_offline_content_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                clearOfflineContent();
                            }


                        });

        DialogFactory.createDialog(confirmDeleteAllDialogDetails).show();

    }

    /**
     * Clears the offline content, then reads the summary again so row 9 shows the new figure; the
     * same 500 ms minimum keeps the spinner visible long enough to be seen.
     */
    final void clearOfflineContent() {
        new AsyncTask(mLog) {

            @Override
            protected Object doInBackground(final Object[] params) {

                return fetchOfflineStorageSummary();
            }

            @Override
            protected void onPostExecute(final Object result) {
                String status = (String) result;
                mOfflineContentSettingsRow.mSecondaryTitle = status;
                settingsAdapter.notifyDataSetChanged();
                mDialogFactory.dismissDialog(getActivity(), progressDialog);

            }

            @Override
            protected void onPreExecute() {

                showProgressDialog(getString(R.string.clearing_offline_content));
            }

            private String fetchOfflineStorageSummary() {
                // Keep the progress spinner visible for at least 500 ms
                long started = System.currentTimeMillis();

                mOfflineAccessManager.clearOfflineContent();

                String offlineStorage = mOfflineAccessManager.getStorageSummary();

                long finished = System.currentTimeMillis();
                long elapsedTime = finished - started;
                if (elapsedTime < 500) {
                    try {
                        Thread.sleep(500 - elapsedTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return offlineStorage;
            }


        }.execute();

    }

    private boolean isUpgradeDisplayEnabled() {
        return getActivity().getResources().getBoolean(R.bool.upgrade_display_enabled);
    }

    /**
     * The null checks let it run from NAB callbacks before onCreateView has found the views.
     */
    final void showGoogleToggleButton() {
        if (mGoogleProgress != null && mgoogleToggleButton != null
                && getResources().getBoolean(R.bool.google_endpoint_enabled)) {
            mGoogleProgress.setVisibility(View.INVISIBLE);
            mgoogleToggleButton.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings("unused")
    private void showGoogleProgress() {
        if (mGoogleProgress != null && mgoogleToggleButton != null
                && getResources().getBoolean(R.bool.google_endpoint_enabled)) {
            mGoogleProgress.setVisibility(View.VISIBLE);
            mgoogleToggleButton.setVisibility(View.INVISIBLE);
        }
    }

    public String getBuddyMobNumber() {
        // Looks up the mobile number of the profile contact whose id mNabUtil reports.
        return mNabUtil.getBuddyProfileMobileNumber(
                mNabUtil.getProfileContactId());
    }

    protected String getNotNullString(String value) {
        // Used to avoid a null language code when filling the ${language} placeholder.
        return value == null ? "" : value;
    }

    /** Clickable part of the upgrade text, starts the same flow as the upgrade button. */
    class UpgradeClickableSpan extends ClickableSpan {

        @Override
        public void onClick(final View widget) {
            // The widget is the TextView holding the span, so onClick sees id upgrade_text and
            // follows the same branch as the button.
            SettingsFragment.this.onClick(widget);
        }
    }
}
