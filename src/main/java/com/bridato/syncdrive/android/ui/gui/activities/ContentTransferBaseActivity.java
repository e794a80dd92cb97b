/*
 * Binds to the transfer service through MobileContentTransfer, with a guard against binding twice,
 * and hands subclasses a ready transferService through the onServiceReady hook. onResume and
 * onPause report the screen tag to the screen tracker of the data collection held by
 * mDataCollectionWrapper. The collect, log, update and setAdditional methods write device,
 * account, network, location and per-category transfer figures into that same collection, and
 * submitDataCollection passes it to DataCollectorHandler. One progressDialog field is shared by
 * the show, update and dismiss helpers. Warnings are shown by starting WarningActivity as a new
 * task.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.feedback.FeedbackManager;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;
import com.bridato.syncdrive.android.ui.p2p.activities.IDataCollectorConstants;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.location.GeoInformation;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.Errors;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.p2p.utilities.WireStatistic;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Base for content transfer screens. It keeps the screen on, binds once to the transfer service
 * and fills the shared data collection. Subclasses supply getScreenTag and may override
 * onServiceReady.
 */
public abstract class ContentTransferBaseActivity extends RootActivity implements Constants, ErrorListener,
		IDataCollectorConstants {

	public static final String logTag = ContentTransferBaseActivity.class.getSimpleName();

	@Inject
	public DataCollectionWrapper mDataCollectionWrapper;

	@Inject
	protected AutoConnectionHandler mAutoConnectionHandler;

	@Inject
	protected MobileContentTransferUtils mMobileContentTransferUtils;

	@Inject
	public FeedbackManager mFeedbackManager;

	@Inject
	protected SyncDrive mSyncDrive;

	@Inject
	public MobileContentTransfer mMobileContentTransfer;

	@Inject
	public RoutersList mRoutersList;

	@Inject
	protected NetworkValidator mNetworkValidator;

	@Inject
	protected UncaughtExceptionHelper mUncaughtExceptionHelper;

	@Inject
	protected PreferencesEndPoint mPreferencesEndPoint;

	@Inject
	protected TelephonyState mTelephonyState;

	@Inject
	protected TelephonyManager mTelephonyManager;

	@Inject
	AuthenticationStorage mAuthenticationStorage;

	@Inject
	public Log mLog;

	@Inject
	public ConnectivityManager mConnectivityManager;

	/**
	 * Holds at most one dialog: set by showProgressDialog and reset to null by
	 * dismissProgressDialog. While it is null, the setProgressMessage methods do nothing.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Assigned only in the bind callback while the activity is not destroyed, and cleared again in
	 * onDestroy.
	 */
	public TransferServiceRemoteInterface transferService = null;

	/**
	 * Non-null once a binding is held. With bindPending it stops bindToTransferService from
	 * binding a second time, and onDestroy uses it to unbind.
	 */
	ServiceConnection serviceConnection = null;

	/**
	 * True from the bind request until the callback runs, so a second call to
	 * bindToTransferService in that window does not start another bind.
	 */
	boolean bindPending = false;

	private boolean isStarting;

	/**
	 * Set first in onDestroy so that a service connection arriving afterwards is unbound at once
	 * instead of being stored.
	 */
	private boolean destroyed = false;

	@Override
	protected void onResume() {
		getScreenTag().toString();

		super.onResume();
		// getScreenTag must not return null here, since toString is called on it.
		mDataCollectionWrapper.getDataCollection().getScreenTracker().startScreen(getScreenTag().toString());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the tracking period opened in onResume, using the same getScreenTag().toString()
		// string.
		mDataCollectionWrapper.getDataCollection().getScreenTracker().endScreen(getScreenTag().toString());

	}

	public final void launchActivity(final Class targetClass) {
		getScreenTag().toString();
		startActivity(createIntent(targetClass));
	}

	protected final Intent createIntent(final Class targetClass) {
		return new Intent(this, targetClass);
	}

	/**
	 * set progress message using resource id
	 */
	public final void setProgressMessageFromResource(final int messageId) {
		// Updates only a dialog that is already showing; with none shown, the message is dropped.
		// updateProgressDialog is the variant that creates one.
		if (progressDialog != null) {
			String message = getString(messageId);
			if (message != null) {
				progressDialog.setMessage(message);
			}
		}
	}

	/**
	 * set progress message using String
	 */
	public final void setProgressMessage(final String message) {
		if (progressDialog != null) {
			if (message != null) {
				progressDialog.setMessage(message);
			}
		}
	}

	/**
	 * show progress dialog using resource id
	 */
	public void showProgressFromResource(final int messageId) {
		String message;
		message = getString(messageId);
		if (message != null) {
			showProgressDialog(message);
		}
	}

	/**
	 * Returns the connected network's SSID with every double quote removed, so the platform's
	 * quoted form "\"Home\"" becomes "Home". Any exception, such as a missing Wi-Fi service,
	 * yields the empty string.
	 */
	protected String getCurrentWifiSsid() {
		String ssid = "";
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo.getSSID() != null) {
				ssid = wifiInfo.getSSID();
			}
			ssid = ssid.replace("\"", "");
		} catch (Exception e) {
			// no Wi-Fi information available, an empty SSID is returned
		}
		return ssid;
	}

	/**
	 * Delegates straight to MobileContentTransfer; no local state such as the progress dialog is
	 * changed here.
	 */
	protected final void cancelTransfer() {
		mMobileContentTransfer.cancel();
	}

	/**
	 * show progress dialog using String
	 */
	public final void showProgressDialog(final String message) {
		// Each call replaces progressDialog, dismissing any earlier one. The dialog cannot be
		// cancelled by the user, so it stays until dismissProgressDialog runs, which also nulls
		// the field so updateProgressDialog builds a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * updates the progress dialog if it exists else it will create a new progress dialog and set it to message
	 */
	public final void updateProgressDialog(final String message) {
		if (progressDialog == null) {
			showProgressDialog(message);
		} else {
			progressDialog.setMessage(message);
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			// Resetting the field to null afterwards is what lets updateProgressDialog and the
			// message setters tell that no dialog is showing.
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Receiver registration and the home button run only when the intent marks this as the app
		// entry activity or the config requires no entry screen. Otherwise finish() is called, but
		// onCreate still goes on to the action bar setup and binding below.
		if (getIntent().getBooleanExtra("is_app_entry_activity", false) || !mApiConfigManager.isAppEntryRequired()) {
			registerReceiver();
			if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().setHomeButtonEnabled(true);
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} else {
			finish();
		}
		// Switches the action bar to the custom layout that holds action_bar_title, which the
		// setActionBarTitle methods write into. The home-as-up setting made above is turned off
		// again here.
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_CUSTOM);
			this.getSupportActionBar().setCustomView(R.layout.action_bar_custom_title);
			this.getSupportActionBar().setDisplayShowHomeEnabled(false);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		bindToTransferService();
	}

	/**
	 * Calls RootActivity.onCreate directly, so the keep-screen-on flag and the action bar setup of
	 * this class's onCreate do not run on this path. The application state becomes STARTING when
	 * isStarting is true, and otherwise RUNNING unless getExited() is true.
	 */
	protected void onCreateWithState(final Bundle savedInstanceState, final boolean isStarting) {
		super.onCreate(savedInstanceState);
		getScreenTag().toString();

		this.isStarting = isStarting;
		if (isStarting) {
			mApiConfigManager.setApplicationState(ApplicationState.STARTING);
		}

		// When getExited() is true, no receiver is registered and no binding is made.
		if (!getExited()) {
			if (!isStarting) {
				mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
			}
			registerReceiver();
			bindToTransferService();
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		unregisterReceiver();
		if (serviceConnection != null) {
			// Unbind failures are swallowed; the finally block clears both fields either way, so
			// nothing keeps using the old service.
			try {
				unbindService(serviceConnection);
			} catch (Exception e) {
				// unbinding failures are ignored
			} finally {
				serviceConnection = null;
				transferService = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Binds at most once: the call is ignored while a connection is held or a bind is pending. The
	 * callback stores the connection and service, sends the compatibility version with
	 * setCategory, clears bindPending and only then calls onServiceReady. If onDestroy ran first,
	 * the new connection is unbound and nothing is stored.
	 */
	private void bindToTransferService() {
		if ((serviceConnection == null) && !bindPending) {
			bindPending = true;
			mMobileContentTransfer.bindTransferService(this, new MobileContentTransfer.ServiceConnectionListener() {
				@Override
				public final void onServiceConnected(final ServiceConnection serviceConnection,
						final TransferServiceRemoteInterface iTransferService) {
					if (destroyed) {
						bindPending = false;
						try {
							unbindService(serviceConnection);
						} catch (Exception e) {
							// unbinding failures are ignored
						}
						return;
					}
					ContentTransferBaseActivity.this.serviceConnection = serviceConnection;
					transferService = iTransferService;
					try {
						// A failing setCategory does not stop the binding; onServiceReady is still
						// called.
						transferService.setCategory(getCompatibilityVersion());
					} catch (Exception e) {
						// the service keeps its default compatibility version
					}
					bindPending = false;
					onServiceReady();
				}
			});
		}
	}

	/**
	 * Hook called after each successful bind, once transferService is set; empty by default.
	 */
	protected void onServiceReady() {
	}

	/**
	 * set Action Bar Title from a string resource
	 * 
	 */
	public final void setActionBarTitleFromResource(final int resId) {
		if (this.getSupportActionBar() != null) {
			// Finds the title view from the custom action bar layout. If that layout was not set,
			// the lookup returns null and the title stays unchanged.
			TextView viewTitle = (TextView) getWindow().getDecorView().findViewById(R.id.action_bar_title);
			if (viewTitle != null) {
				viewTitle.setText(resId);
			}
		}
	}

	/**
	 * set Action Bar Title as String
	 * 
	 */
	public final void setActionBarTitle(final CharSequence title) {
		if (this.getSupportActionBar() != null) {
			TextView viewTitle = (TextView) getWindow().getDecorView().findViewById(R.id.action_bar_title);
			if (viewTitle != null) {
				viewTitle.setText(title);
			}
		}
	}

	/**
	 * Object identifying this screen in the data collection
	 */
	@Override
	protected abstract Object getScreenTag();

	/**
	 * Errors reported through ErrorListener are ignored unless a subclass overrides this.
	 */
	@Override
	public void onError(final String errorMessage) {
	}

	/**
	 * The transfer could not go on: the warning screen says so.
	 */
	@Override
	public void showWarningDialog() {
		startWarningActivity(getString(R.string.mct_retry_title), getString(R.string.mct_retry_message));
	}

	/**
	 * Maps a category key to its display label. The four message keys share one label, and plural
	 * adds the suffix string only for messages and call logs. For example, ("sms.sync", true)
	 * gives the messages label, a space and the suffix, while ("wifi", true) gives just the wifi
	 * label. Keys are compared case-sensitively; an unknown key returns "INVALID_KEY " followed by
	 * the key, and a null key throws NullPointerException.
	 */
	protected final String getCategoryLabel(final String categoryName, final boolean plural) {
		if (categoryName.equals("messages.sync")
				|| categoryName.equals("sms.sync")
				|| categoryName.equals("mms.sync")
				|| categoryName.equals("mms.sync.attachments")) {
			if (plural) {
				return getString(R.string.mct_category_messages) + " " + getString(R.string.mct_category_suffix);
			}
			return getString(R.string.mct_category_messages);
		} else if (categoryName.equals("contacts.sync")) {
			return getString(R.string.mct_category_contacts);
		} else if (categoryName.equals("calllogs.sync")) {
			if (plural) {
				return getString(R.string.mct_category_call_logs) + " " + getString(R.string.mct_category_suffix);
			}
			return getString(R.string.mct_category_call_logs);
		} else if (categoryName.equals("photos.sync")) {
			return getString(R.string.mct_category_photos);
		} else if (categoryName.equals("videos.sync")) {
			return getString(R.string.mct_category_videos);
		} else if (categoryName.equals("music.sync")) {
			return getString(R.string.mct_category_music);
		} else if (categoryName.equals("document.sync")) {
			return getString(R.string.mct_category_documents);
		} else if (categoryName.equals("contacts.sync.nonTransferrable")) {
			return getString(R.string.mct_category_contacts_non_transferrable);
		} else if (categoryName.equals("applications")) {
			return getString(R.string.mct_category_applications);
		} else if (categoryName.equals("wallpapers")) {
			return getString(R.string.mct_category_wallpapers);
		} else if (categoryName.equals("ringtones")) {
			return getString(R.string.mct_category_ringtones);
		} else if (categoryName.equals("bookmarks")) {
			return getString(R.string.mct_category_bookmarks);
		} else if (categoryName.equals("userdictionary")) {
			return getString(R.string.mct_category_user_dictionary);
		} else if (categoryName.equals("wifi")) {
			return getString(R.string.mct_category_wifi);
		} else if (categoryName.equals("sim.contacts")) {
			return getString(R.string.mct_category_sim_contacts);
		} else {
			return "INVALID_KEY " + categoryName;
		}
	}

	/**
	 * Returns 0 for keys without an icon, among them sim.contacts and wallpapers, so callers must
	 * treat 0 as "no drawable". The contacts.sync.nonTransferrable key shares the contacts icon.
	 */
	protected static int getCategoryIcon(final String categoryName) {
		if (categoryName.equals("messages.sync")
				|| categoryName.equals("sms.sync")
				|| categoryName.equals("mms.sync")
				|| categoryName.equals("mms.sync.attachments")) {
			return R.drawable.ic_category_messages;
		} else if (categoryName.equals("contacts.sync")
				|| categoryName.equals("contacts.sync.nonTransferrable")) {
			return R.drawable.ic_category_contacts;
		} else if (categoryName.equals("calllogs.sync")) {
			return R.drawable.ic_category_call_logs;
		} else if (categoryName.equals("photos.sync")) {
			return R.drawable.ic_category_photos;
		} else if (categoryName.equals("videos.sync")) {
			return R.drawable.ic_category_videos;
		} else if (categoryName.equals("music.sync")) {
			return R.drawable.ic_category_music;
		} else if (categoryName.equals("document.sync")) {
			return R.drawable.ic_category_documents;
		} else if (categoryName.equals("applications")) {
			return R.drawable.ic_category_applications;
		} else if (categoryName.equals("bookmarks")) {
			return R.drawable.ic_category_applications;
		} else if (categoryName.equals("userdictionary")) {
			return R.drawable.ic_category_user_dictionary;
		} else if (categoryName.equals("ringtones")) {
			return R.drawable.ic_category_ringtones;
		} else if (categoryName.equals("wifi")) {
			return R.drawable.ic_category_wifi;
		} else {
			return 0;
		}
	}

	/**
	 * Stored under the "link_type" key of the collection's network info.
	 */
	protected final void setLinkType(final String value) {
		mDataCollectionWrapper.getDataCollection().getNetworkInfo().setValue("link_type", value);
	}

	protected final boolean isSyncDriveAvailable() {
		return mSyncDrive.isAvailable();
	}

	/**
	 * Adds the collection values only when the data_collection_enabled flag is true; otherwise
	 * nothing is written to the collection.
	 */
	protected final void collectStringResources() {
		if (getResources().getBoolean(R.bool.data_collection_enabled)) {
			getScreenTag().toString();
			getResources().getString(R.string.data_collector_user_name);

			getResources().getString(R.string.data_collector_sub_app_name);

			getResources().getString(R.string.data_collector_password);

			getResources().getString(R.string.data_collector_url);

			getResources().getString(R.string.data_collector_app_name);

			collectDataCollectionValues();
		} else {
			getScreenTag().toString();
		}
	}

	/**
	 * Writes the SSID without quotes, the link speed, and the getRssi() value under the
	 * "channel_width" key. Any exception stops the writes, and values already written stay in the
	 * collection.
	 */
	public final void logWifiInfo() {
		if (getResources().getBoolean(R.bool.data_collection_enabled)) {
			try {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String ssid = "";
				if (wifiInfo.getSSID() != null) {
					ssid = wifiInfo.getSSID();
				}
				ssid = ssid.replace("\"", "");
				mDataCollectionWrapper.getDataCollection().getNetworkInfo().setValue("ssid", ssid);
				mDataCollectionWrapper.getDataCollection().getNetworkInfo().setValue("link_speed",
						wifiInfo.getLinkSpeed());
				mDataCollectionWrapper.getDataCollection().getNetworkInfo().setValue("channel_width",
						wifiInfo.getRssi());
			} catch (Exception e) {
				// Wi-Fi information is not available
			}
		}
	}

	/**
	 * Fills the shared collection in place: device info, account info with the manual_mdn
	 * preference, timezone ID, app type, app version, location, operator codes, internal version,
	 * and error 1003 when a crash trace exists. Repeated calls overwrite the same keys.
	 */
	protected final void collectDataCollectionValues() {

		DataCollectorHandler.addDeviceInfo(mDataCollectionWrapper.getDataCollection().getDevice());
		String mdn = mPreferencesEndPoint.getString("manual_mdn");
		DataCollectorHandler.addAccountInfo(this, mDataCollectionWrapper.getDataCollection().getAccountInfo(), mdn);

		mDataCollectionWrapper.getDataCollection().getNpValues().setTimezone(TimeZone.getDefault().getID());
		setAdditionalValue("mct_unified", String.valueOf(getResources().getBoolean(R.bool.mct_unified)));
		// The flags are checked in order, so predator wins when both predator and standalone are
		// true. With neither set, the app type is "unified".
		if (getResources().getBoolean(R.bool.mct_predator)) {
			mDataCollectionWrapper.getDataCollection().getNpValues().setAppType("predator");
		} else if (getResources().getBoolean(R.bool.mct_standalone)) {
			mDataCollectionWrapper.getDataCollection().getNpValues().setAppType("standalone");
		} else {
			mDataCollectionWrapper.getDataCollection().getNpValues().setAppType("unified");
		}

		String version = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the version stays empty
		}
		mDataCollectionWrapper.getDataCollection().getApplication().setValue("version", version.toString());

		NPValues npValues = mDataCollectionWrapper.getDataCollection().getNpValues();
		GeoInformation info = new GeoInformation(this);
		// update() is called before the coordinates are read, so the location values come from
		// this call.
		info.update();
		npValues.setValue("longitude", String.valueOf(info.getLongitude()));
		npValues.setValue("latitude", String.valueOf(info.getLatitude()));

		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getNetworkOperator gives the code of the registered network and getSimOperator that of
		// the SIM; either can be empty when there is no network or no SIM.
		npValues.setValue("carrierid", manager.getNetworkOperator());
		npValues.setValue("activecarrierid", manager.getSimOperator());
		npValues.setValue("internalversion", getString(R.string.internal_version));

		String trace = mUncaughtExceptionHelper.getLastCrashTrace();
		if (trace != null) {
			Errors errors = mDataCollectionWrapper.getDataCollection().getErrors();
			// The error map is checked first, so error 1003 is added at most once per collection
			// however often this runs.
			if (!errors.getErrorMap().containsKey(1003)) {
				getScreenTag().toString();

				errors.addError(1003);
			}
		}
	}

	/**
	 * Gets the compatibility version from the string resources
	 *
	 * @return String response
	 */
	public final String getCompatibilityVersion() {
		// The same value is sent to the service with setCategory as soon as the binding completes.
		String compatibilityVersion = getString(R.string.compatibility_version);
		return compatibilityVersion;
	}

	/**
	 * Do display the warning given in input string
	 *
	 * @param bodyText
	 *            - warning string to show
	 */
	public final void showWarning(final String bodyText) {
		startWarningActivity(getString(R.string.warning_title), bodyText);
	}

	/**
	 * Starts the screen from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
	 * NO_HISTORY keeps the warning out of the back stack once it is left.
	 */
	public final void startWarningActivity(final String title, final String message) {
		Intent intent = new Intent(getApplicationContext(), WarningActivity.class);
		intent.putExtra("TITLE_FULL", title);
		intent.putExtra("BODY_FULL", message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getApplicationContext().startActivity(intent);
	}

	@Override
	protected boolean isApplicationStateValidForActivity(final ApplicationState applicationState) {
		// Accepts every application state, so RootActivity's state check never blocks these
		// screens.
		return true;
	}

	@Override
	protected boolean getAllowConnectivityWarnings() {
		return false;
	}

	@Override
	protected boolean getInMctActivity() {
		return true;
	}

	/**
	 * Returns null for null or empty input; otherwise every non-digit is removed. For example, "+1
	 * (555) 010-2030" gives "15550102030", and a string with no digits gives "".
	 */
	protected static String stripNonDigits(final String input) {
		return TextUtils.isEmpty(input) ? null : input.replaceAll("\\D+", "");
	}

	/**
	 * An active call makes the result false whatever the SSID; otherwise NetworkValidator's
	 * operator check decides.
	 */
	protected final boolean isNetworkValid(final String wifiSSID) {
		final boolean result;
		if (!mTelephonyState.isCallActive()) {
			result = mNetworkValidator.isAllowedOperator(wifiSSID);
		} else {
			getScreenTag().toString();
			result = false;
		}
		getScreenTag().toString();
		return result;
	}

	protected final void showRetryDialog(final boolean showInfo) {
		// The text view is built by hand with black text and used as the dialog body. The dialog
		// cannot be cancelled, so only OK closes it.
		TextView textView = new TextView(getApplicationContext());
		textView.setText(R.string.mct_retry_message);
		textView.setTextColor(Color.BLACK);
		NabCustomAlertDialogBuilder builder = new NabCustomAlertDialogBuilder(this);
		builder.setView(textView);
		builder.setTitle(R.string.mct_retry_title);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				// After OK, the compatibility warning is started first when showInfo is true, and
				// then this activity finishes in both cases.
				if (showInfo) {
					showCompatibilityWarning();
				}
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Start a warning activity with the compatibility warning text
	 *
	 */
	public final void showCompatibilityWarning() {
		Intent intent = new Intent(this, WarningActivity.class);
		intent.putExtra("TITLE_FULL", getResources().getString(R.string.compatibility_warning_title));
		intent.putExtra("BODY_FULL", getResources().getString(R.string.compatibility_warning_body));
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Acts only on devices with telephony, with a non-null handler and with
	 * auto_connection_enabled set. The compatibility warning shows only when disconnecting
	 * (connect false), warning is true and setMobileData returns true. For example, (handler,
	 * false, true) with a true result shows it, while (handler, true, true) never does.
	 */
	public final void handleAutoConnection(final AutoConnectionHandler connectionHandler, final boolean connect,
			final boolean warning) {
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && connectionHandler != null
				&& getResources().getBoolean(R.bool.auto_connection_enabled)) {
			boolean wifiEnabled = connectionHandler.setMobileData(connect);
			if (!connect && warning && wifiEnabled) {
				showCompatibilityWarning();
			}

		}
	}

	/**
	 * For each size, an operation is begun and committed only if the test copy verifies, so failed
	 * copies add no bytes to the rate. The rate is then sent to the service, and the service's
	 * collection JSON replaces the wrapper's collection. Any exception there, such as a
	 * RemoteException or JSONException, keeps the previous collection.
	 */
	public final void recordWireStatistics(final int[] testFileSizes) {
		WireStatistic stats = new WireStatistic();
		for (int testFileSize : testFileSizes) {
			stats.beginOperation();
			boolean valid = verifyTransfer(testFileSize);
			if (valid) {
				stats.commitOperation(testFileSize);
			}
		}
		if (transferService != null) {
			try {
				transferService.setBytesPerSecond(stats.getBytesPerSecond());
				DataCollection dataCollection = new DataCollection(new JSONObject(
						transferService.getDataCollectionJson(40000)));
				mDataCollectionWrapper.setDataCollection(dataCollection);
			} catch (Exception e) {
				// the statistics are not reported
			}
		}
	}

	/**
	 * Copies into a file in the sync folder named after the current time in milliseconds. The
	 * result is true only if that file exists with exactly testFileSize bytes. For example, size
	 * 1024 with a 1024-byte file gives true, and a missing file gives false. The file is deleted
	 * after it is checked.
	 */
	private boolean verifyTransfer(final int testFileSize) {
		boolean valid = true;
		File file = new File(MobileContentTransferUtils.getSyncFolder().getAbsolutePath(),
				String.valueOf(System.currentTimeMillis()));
		try {
			// A RemoteException leaves no file or a short one, which the length check below turns
			// into false.
			transferService.startFileCopy(testFileSize, file.getAbsolutePath());
		} catch (RemoteException e) {
			// a failed copy is detected by the file checks below
		}
		if (file.exists()) {
			if (testFileSize != file.length()) {
				valid = false;
			}
			file.delete();
		} else {
			valid = false;
		}
		return valid;
	}

	/**
	 * Compile all data using DataCollection library
	 */
	public final void submitDataCollection() {
		getScreenTag().toString();

		final String url = getString(R.string.data_collector_url);
		final String userName = getString(R.string.data_collector_user_name);
		final String password = getString(R.string.data_collector_password);
		final String subAppName = getString(R.string.data_collector_sub_app_name);

		// Start and end dates are both set to the moment of submission.
		mDataCollectionWrapper.getDataCollection().getApplication().setStartDate(new Date());

		mDataCollectionWrapper.getDataCollection().getApplication().setEndDate(new Date());

		// Builds the handler with the collector URL, user name, sub-app name and password
		// resources and the wrapper's collection and store, then calls collectData on it.
		new DataCollectorHandler(mLog, "", url, mDataCollectionWrapper.getDataCollection(),
				mDataCollectionWrapper.getStore(), getApplicationContext(), userName, subAppName, password,
				mInstrumentationManager, mUncaughtExceptionHelper).collectData();
	}

	public final void startAutoConnect() {
		// Only with auto_connect_on_start set: mobile data is switched on through
		// handleAutoConnection without a warning, and then any running transfer is cancelled.
		if (getResources().getBoolean(R.bool.auto_connect_on_start)) {
			handleAutoConnection(mAutoConnectionHandler, true, false);
			cancelTransfer();
		}
	}

	public void setAdditionalValue(final String key, final String value) {
		// Quietly does nothing when the wrapper, its collection or its NP values are null.
		if ((mDataCollectionWrapper != null) && (mDataCollectionWrapper.getDataCollection() != null)
				&& (mDataCollectionWrapper.getDataCollection().getNpValues() != null)) {
			getScreenTag().toString();
			mDataCollectionWrapper.getDataCollection().getNpValues().setValue(key, value);
		}
	}

	/**
	 * For each category in the merged list, it records the SIM contact count and appends
	 * "label,count" to DataClassesTransferred for six extra kinds; for example, wifi with 3
	 * completed files appends the wifi label, a comma and 3. It then fills the first Content entry
	 * whose name matches the singular or plural label.
	 */
	public final void updateTransferredCategories() {
		List<ItemCategory> totalMergedCategories = mMobileContentTransferUtils.mergeMessageCategories(
				mMobileContentTransfer.getItemCategories(), true);

		for (ItemCategory category : totalMergedCategories) {

			if ("sim.contacts".equalsIgnoreCase(category.getName())) {
				setAdditionalValue("SIMCardContactsTransferred", String.valueOf(category.getCompletedFiles()));
			}

			String dataClasses;

			String categoryName = category.getName();
			if ((categoryName.equalsIgnoreCase("wallpapers"))
					|| (categoryName.equalsIgnoreCase("ringtones"))
					|| (categoryName.equalsIgnoreCase("applications"))
					|| (categoryName.equalsIgnoreCase("bookmarks"))
					|| (categoryName.equalsIgnoreCase("userdictionary"))
					|| (categoryName.equalsIgnoreCase("wifi"))) {
				final String categoryLabel = getCategoryLabel(category.getName(), true);
				int completedFiles = category.getCompletedFiles();
				dataClasses = String.format("%s,%d", categoryLabel, completedFiles);
				if ((mDataCollectionWrapper != null) && (mDataCollectionWrapper.getDataCollection() != null)
						&& (mDataCollectionWrapper.getDataCollection().getNpValues() != null)) {
					mDataCollectionWrapper.getDataCollection().getNpValues().appendValue("DataClassesTransferred",
							dataClasses);
				}
			}

			for (Content content : mDataCollectionWrapper.getDataCollection().getContentList().getContents()) {
				if ((content.getValue("name").equals(getCategoryLabel(category.getName(), false)))
						|| (content.getValue("name").equals(getCategoryLabel(category.getName(), true)))) {
					content.setValue("transferred_bytes", category.getCompletedBytes());
					content.setValue("transferred_items", category.getCompletedFiles());
					// Failures are derived as total minus completed; for example, 10 total files
					// with 7 completed gives failed_items 3.
					content.setValue("failed_items", category.getTotalFiles() - category.getCompletedFiles());
					content.setValue("failed_bytes", category.getTotalBytes() - category.getCompletedBytes());
					// Only the first matching content entry is updated for each category.
					break;
				}
			}
		}
	}
}
