/*
 * Runs one upload request. execute checks the items in its argument bundle, and startUploads
 * resets the shared UploadQueue, posts the ongoing notification, registers callbacks and queues
 * the items: the first three at once, the rest in a background runnable. Per-item events then
 * reach UploadFileAction$UploadFileUploadCallback, and state changes reach onProgressUpdate; both
 * work on the same builders, uploadProgress and progressText. Every instance shares the static
 * currentNotification builder, which each constructor sets to null. Each constructor also
 * registers a MyHandler for wifi messages, and the callback unregisters it when the upload ends.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.WifiConnectionStateListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.transport.PauseableTransport$Callback;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.AsyncTaskWrapper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.UploadDownloadStatusActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs$WifiDialogType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.AlertActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory$NotificationWrapper;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningButtonsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public final class UploadFileAction implements Constants, FileAction, PauseableTransport$Callback {
	
	/**
	 * Read from the "restore_last_fp" argument; when true, startUploads puts the queue's last item
	 * back at the front and resumes it.
	 */
	private boolean restoreLastFp = false;
	
	/**
	 * Shared by all instances; allocateId hands out 0, -1, -2 and so on.
	 */
	private static int requestIdCounter = 0;
		
	private final int requestId;
	
	/**
	 * Loaded from a resource boolean in initCallbacks. When true, the warning dialogs are skipped
	 * and finishAction alone reports the stop.
	 */
	boolean warningsEnabled = false;
	
	final LocalDataEndPoint localDataEndPoint;
	
	final UploadQueue uploadQueue;
	
	final ToastFactory toastFactory;
    final SyncUtils syncUtils;
    final PreferenceManager preferenceManager;
    final ApiConfigManager apiConfigManager;
    final SyncState syncState;
    final StorageMeterTaskFactory storageMeterTaskFactory;
    final WifiConnectionStateListener wifiConnectionStateListener;

	/**
	 * Static, so a new action drops the builder of any earlier one; every use checks it for null.
	 */
	static NotificationCompat.Builder currentNotification = null;

	private final NotificationCompat.Builder ongoingBuilder;
	
	final NotificationCompat.Builder completionBuilder;
	
	private final NotificationFactory$NotificationWrapper errorNotification;
	
	final NotificationFactory$NotificationWrapper cancelNotification;
	
	final NotificationManager notificationManager;
	
	/**
	 * Last percentage shown by onProgress and reused by onProgressUpdate; volatile, so reads see
	 * writes made on other threads.
	 */
	volatile int uploadProgress;
	
	/**
	 * Set once the toast has been shown, so each action shows it at most once across all its
	 * paths.
	 */
	volatile boolean toastShown = false;
	
	/**
	 * Last title chosen by onProgress; onProgressUpdate falls back to it when a state has no
	 * status text.
	 */
	String progressText = null;
		
	private GuiCallback<Boolean> guiCallback;
	
	UploadFileAction$UploadFileUploadCallback uploadCallback;
		
	/**
	 * Created on the constructing thread, so runnables posted to it run on that thread's looper.
	 */
	final Handler handler = new Handler();
		
	/**
	 * Last state from onProgressUpdate; progress refreshes go through only at 0, and the
	 * AlertActivity handlers reset it to 0.
	 */
	volatile int currentState;

	/**
	 * Do not show progress dialogs, status bar items etc for this action
	 */
	final boolean silent;

	/**
	 * Items still waiting to be queued; startUploads removes from this list and the AlertActivity
	 * handlers add back to its front.
	 */
	List<DescriptionItem> items;

	private final byte[] certBytes;

	final UploadStatusUiUpdater statusUiUpdater;
	
	private final NotificationUtils notificationUtils;

	final FileDownloadController fileDownloadController;

	FileActionListener listener;

	final PreferencesEndPoint preferences;

	final Log log;
	
	private final Resources resources;
	
	final Converter converter;

	private final WarningFactory warningFactory;
	
	private final ActivityRuntimeState runtimeState;
	
	private final LocalDescriptionHelper localDescriptionHelper;
	
	private final NetworkSwitchingDialogs networkSwitchingDialogs;
	
	final TransferStatusActivityUtils transferStatusUtils;

	final Context context;

	private Bundle args;

    /**
     * Created and registered in each constructor, and unregistered by the callback's end events.
     */
    final Handler messageHandler;

	private final NotificationFactory notificationFactory;
	
	/**
	 * Builds a non-silent action. Builders and wrappers are made before initCallbacks, and the
	 * message handler is registered only after every earlier step has succeeded.
	 */
	@SuppressLint("StringFormatMatches")
	public UploadFileAction(Log log, SyncUtils syncUtils, PreferencesEndPoint preferences, Converter converter, NotificationUtils notificationUtils, PreferenceManager preferenceManager, ApiConfigManager apiConfigManager, SyncState syncState, UploadQueue uploadQueue, NotificationManager notificationManager, LocalDescriptionHelper localDescriptionHelper, UploadStatusUiUpdater statusUiUpdater, LocalDataEndPoint localDataEndPoint, StorageMeterTaskFactory storageMeterTaskFactory, Resources resources, FileDownloadController fileDownloadController, WifiStatusProvider wifiStatusProvider, ToastFactory toastFactory, WifiConnectionStateListener wifiConnectionStateListener, WarningFactory warningFactory, TransferStatusActivityUtils transferStatusUtils, NetworkSwitchingDialogs networkSwitchingDialogs,
			Context context, PackageSignatureHelper packageSignatureHelper, ActivityRuntimeState runtimeState,
			NotificationFactory notificationFactory) {
		this.log = log;
        this.notificationFactory = notificationFactory;
		this.networkSwitchingDialogs = networkSwitchingDialogs;
		this.syncUtils = syncUtils;
		this.preferences = preferences;
		this.converter = converter;
		this.resources = resources;
		this.notificationUtils = notificationUtils;
		this.preferenceManager = preferenceManager;
		this.apiConfigManager = apiConfigManager;
		this.syncState = syncState;
		this.uploadQueue = uploadQueue;
		this.notificationManager = notificationManager;
		this.localDescriptionHelper = localDescriptionHelper;
		this.statusUiUpdater = statusUiUpdater;
		this.localDataEndPoint = localDataEndPoint;
		this.storageMeterTaskFactory = storageMeterTaskFactory;
		this.fileDownloadController = fileDownloadController;
		this.wifiConnectionStateListener = wifiConnectionStateListener;
		this.toastFactory = toastFactory;
		this.warningFactory = warningFactory;
		this.transferStatusUtils = transferStatusUtils;
		this.context = context;
		this.runtimeState = runtimeState;
		// Fetched once and added as the "cert_bytes" extra on the status intents.
		this.certBytes = packageSignatureHelper.getCertificateBytes();
		this.silent = false;
		// Drops the builder left by any earlier action.
		currentNotification = null;
		ongoingBuilder = createOngoingBuilder();
		completionBuilder = createClearNotifsBuilder();
		errorNotification = createErrorWrapper();
		cancelNotification = createCancelWrapper();
		this.requestId = allocateId();
		this.initCallbacks();
        messageHandler = new UploadFileAction$MyHandler(this.log, wifiStatusProvider, this.uploadQueue, this.context, this.transferStatusUtils);

        this.wifiConnectionStateListener.register(messageHandler);
        // Like the silent constructor, a running upload keeps its status and notify flag.
        if (!this.uploadQueue.isUploading()) {
            this.uploadQueue.setUploadStatus(-1, 0);
            this.uploadQueue.setNotifyUser(true);
        }
	}
	
	@SuppressLint("StringFormatMatches")
	public UploadFileAction(Log log, SyncUtils syncUtils, PreferencesEndPoint preferences, Converter converter, NotificationUtils notificationUtils, PreferenceManager preferenceManager, ApiConfigManager apiConfigManager, SyncState syncState, UploadQueue uploadQueue, NotificationManager notificationManager, LocalDescriptionHelper localDescriptionHelper, UploadStatusUiUpdater statusUiUpdater, LocalDataEndPoint localDataEndPoint, StorageMeterTaskFactory storageMeterTaskFactory, Resources resources, FileDownloadController fileDownloadController, WifiStatusProvider wifiStatusProvider, ToastFactory toastFactory, WifiConnectionStateListener wifiConnectionStateListener, WarningFactory warningFactory, TransferStatusActivityUtils transferStatusUtils, NetworkSwitchingDialogs networkSwitchingDialogs,
			Context context, PackageSignatureHelper packageSignatureHelper, ActivityRuntimeState runtimeState, NotificationFactory notificationFactory, boolean silent) {
		this.log = log;
        this.toastFactory = toastFactory;
        this.wifiConnectionStateListener = wifiConnectionStateListener;
		this.syncUtils = syncUtils;
		this.preferences = preferences;
		this.converter = converter;
		this.notificationUtils = notificationUtils;
		this.preferenceManager = preferenceManager;
		this.apiConfigManager = apiConfigManager;
		this.syncState = syncState;
		this.uploadQueue = uploadQueue;
		this.notificationManager = notificationManager;
		this.localDescriptionHelper = localDescriptionHelper;
		this.statusUiUpdater = statusUiUpdater;
		this.localDataEndPoint = localDataEndPoint;
		this.storageMeterTaskFactory = storageMeterTaskFactory;
		this.resources = resources;
		this.fileDownloadController = fileDownloadController;
		this.warningFactory = warningFactory;
		this.transferStatusUtils = transferStatusUtils;
		this.networkSwitchingDialogs = networkSwitchingDialogs;
		this.context = context;
		this.runtimeState = runtimeState;
		this.notificationFactory = notificationFactory;
		this.certBytes = packageSignatureHelper.getCertificateBytes();
		// A queue that already notifies the user cannot run silently
		if (silent && uploadQueue.isNotifyUser()) {
			silent = false;
		}
		this.silent = silent;
		currentNotification = null;
		ongoingBuilder = createOngoingBuilder();
		completionBuilder = createClearNotifsBuilder();
		errorNotification = createErrorWrapper();
		cancelNotification = createCancelWrapper();
		this.requestId = allocateId();
		initCallbacks();
        messageHandler = new UploadFileAction$MyHandler(this.log, wifiStatusProvider, this.uploadQueue, this.context, this.transferStatusUtils);

        wifiConnectionStateListener.register(messageHandler);
        if (!this.uploadQueue.isUploading()) {
			this.uploadQueue.setUploadStatus(-1, 0);
			// A new silent session turns user notification off for the queue.
			this.uploadQueue.setNotifyUser(!silent);
		}
	}
	
	/**
	 * Unlike the other two, this constructor always resets the status and notify flag, even while
	 * uploading; with postpone and no saved state the status becomes 2, otherwise -1.
	 */
	public UploadFileAction(Log log, SyncUtils syncUtils, PreferencesEndPoint preferences, Converter converter, NotificationUtils notificationUtils, PreferenceManager preferenceManager, ApiConfigManager apiConfigManager, SyncState syncState, UploadQueue uploadQueue, NotificationManager notificationManager, LocalDescriptionHelper localDescriptionHelper, UploadStatusUiUpdater statusUiUpdater, LocalDataEndPoint localDataEndPoint, StorageMeterTaskFactory storageMeterTaskFactory, Resources resources, FileDownloadController fileDownloadController, WifiStatusProvider wifiStatusProvider, ToastFactory toastFactory, WifiConnectionStateListener wifiConnectionStateListener, WarningFactory warningFactory, TransferStatusActivityUtils transferStatusUtils, NetworkSwitchingDialogs networkSwitchingDialogs,
			Context context, PackageSignatureHelper packageSignatureHelper, ActivityRuntimeState runtimeState, NotificationFactory notificationFactory, boolean postpone, boolean saveState) {
		this.log = log;
		this.wifiConnectionStateListener = wifiConnectionStateListener;
		this.syncUtils = syncUtils;
		this.preferences = preferences;
		this.converter = converter;
		this.notificationUtils = notificationUtils;
		this.preferenceManager = preferenceManager;
		this.apiConfigManager = apiConfigManager;
		this.syncState = syncState;
		this.uploadQueue = uploadQueue;
		this.notificationManager = notificationManager;
		this.toastFactory = toastFactory;
		this.localDescriptionHelper = localDescriptionHelper;
		this.statusUiUpdater = statusUiUpdater;
		this.localDataEndPoint = localDataEndPoint;
		this.storageMeterTaskFactory = storageMeterTaskFactory;
		this.resources = resources;
		this.fileDownloadController = fileDownloadController;
		this.warningFactory = warningFactory;
		this.transferStatusUtils = transferStatusUtils;
		this.networkSwitchingDialogs = networkSwitchingDialogs;
		this.context = context;
		this.runtimeState = runtimeState;
		this.certBytes = packageSignatureHelper.getCertificateBytes();
		this.notificationFactory = notificationFactory;
		this.silent = false;
		currentNotification = null;
		ongoingBuilder = createOngoingBuilder();
		completionBuilder = createClearNotifsBuilder();
		errorNotification = createErrorWrapper();
		cancelNotification = createCancelWrapper();
		this.requestId = allocateId();
		initCallbacks();
        messageHandler = new UploadFileAction$MyHandler(this.log, wifiStatusProvider, this.uploadQueue, this.context, transferStatusUtils);

        wifiConnectionStateListener.register(messageHandler);
        this.uploadQueue.setSaveState(saveState);
		if (postpone && !saveState) {
			this.uploadQueue.setUploadStatus(2, 0);
		} else {
			this.uploadQueue.setUploadStatus(-1, 0);
		}
		this.uploadQueue.setNotifyUser(true);
	}

	/**
	 * Only flags the queue; the broadcast receiver calls this when the SD card is removed.
	 */
	public final void pauseUpload() {
		uploadQueue.setPaused(true);
	}

	@Override
	public final int getActionId() {
		return requestId;
	}

	@Override
	public final boolean execute(Bundle arguments, FileActionListener listener) {

        this.listener = listener;

		args = arguments;
		// A missing container ends the action through the listener and returns false before
		// anything is queued.
		DescriptionContainer container = (DescriptionContainer) arguments.getSerializable("description_container");
		// Any earlier pause is cleared before the checks.
		uploadQueue.setPaused(false);
		if (container == null) {
			finishAction();
			return false;
		}
		items = container.getResultList();

		boolean sync = args.getBoolean("sync_bundle");
		restoreLastFp = args.getBoolean("restore_last_fp");

		// Outside sync, each item must resolve to an existing local file, and a single size or
		// connection failure aborts the whole request.
		if (!sync) {
			for (int i = 0; i < items.size(); i++) {
				DescriptionItem item = items.get(i);
				String filePath = item.getLocalFilePath();
				if (filePath == null || filePath.length() == 0) {
					// An empty stored path is resolved through the description helper.
					filePath = localDescriptionHelper.getLocalFilePath(context, item.getIdPathFile(), item.getFileType());
				}
				if (filePath != null && new File(filePath).exists()) {
					item.setTranscodedPath(filePath);
					// A null result is treated as a connection problem and false as a file that is
					// too large.
					Boolean enabled = fileDownloadController.checkFileSize(item.getFileSize());
					if (enabled != null) {
						if (!enabled) {
							if (!warningsEnabled) {
								showFileSizeWarning();
							}
							finishAction();
							return false;
						}
					} else {
						if (!warningsEnabled) {
							showConnectionWarning();
						}
						finishAction();
						return false;
					}
				} else {
					// Missing files are dropped and i is stepped back so the item that moves into
					// this index is not skipped; removing index 2 of 5 leaves i at 2 after the
					// loop increment.
					items.remove(i--);
				}
			}
		} else {

			// Sync requests carry precomputed warning flags instead of per-item checks.
			if (args.getBoolean("triggerConnectionWarning")) {
				if (!warningsEnabled) {
					showConnectionWarning();
				}
				finishAction();
				return false;
			}

			if (args.getBoolean("triggerFileSizeWarning")) {
				if (!warningsEnabled) {
					showFileSizeWarning();
				}
				finishAction();
				return false;
			}
		}

		// With flag 8 set, the new request is refused with a warning, shown in place when the
		// context is an Activity and started otherwise; execute still returns true.
		if (uploadQueue.isUploading() && (uploadQueue.getStatusFlags() & 8) != 0) {
			if (context instanceof Activity)
                warningFactory.showWarning((Activity)context,"err_uploading_in_progress");
			else
                warningFactory.startWarning(context,"err_uploading_in_progress");
			finishAction();
		} else {
			// onCancelled and onError check the cancelled flag, and the background queuing loop
			// stops while sync is stopped, so both are cleared before starting.
			statusUiUpdater.setCancelled(false);
			syncState.setStopped(false);

			startUploads();
		}
		return true;
	}

	private void initCallbacks() {
		warningsEnabled = resources.getBoolean(R.bool.ak);
		
		guiCallback = new AbstractGuiCallback() {
		
			@Override
			public final void onSuccess(Object result) {
				// A false result is treated as a refusal: either the listener is told to cancel,
				// or notifications are cleared, a warning with a button is shown and cancelUpload
				// is posted to the handler. Sync is cancelled in both cases.
				if (!(Boolean) result) {
					if (warningsEnabled) {
						finishAction();
					} else {
						cancelNotifications();
						Bundle bundle = new Bundle();
						bundle.putInt("TITLE", R.string.vl);
						bundle.putInt("HEAD", R.string.vk);
						bundle.putInt("BODY", R.string.vj);
						bundle.putInt("BUTTON", R.string.oM);
						Intent intent = new Intent(UploadFileAction.this.context,
						WarningButtonsActivity.class);
						intent.putExtras(bundle);
						launchIntent(intent, true);
						handler.post(new Runnable() {
							@Override
							public void run() {
								cancelUpload();							
							}
						});
						
					}
					
					syncUtils.cancelSync(true);
				}
			}
			
			@Override
			public final boolean onError(Exception error) {
				boolean logout = false;
				// Only the login error code cancels the upload; every error ends the action when
				// warningsEnabled is true, and true is always returned.
				if (error != null && error instanceof ModelException) {
					if ("err_cannot_login".equals(((ModelException) error)
							.getCode())) {
						logout = true;
					}
				}
				if (logout) {
					cancelUpload();
				}
				if (warningsEnabled)
					finishAction();
				return true;
			}
		};

		uploadCallback = new UploadFileAction$UploadFileUploadCallback(this, log);
	}
	
	protected final void cancelNotifications() {
		// Notifications are left alone when sync is off or the action is silent.
		if (syncUtils.isSyncEnabled() && !silent) {
    		notificationManager.cancel(3);
	    	notificationManager.cancel(47857);
		}
	}
	
	final void showConnectionWarning() {
		// The connection warning is skipped while the runtime state reports the UI as not visible.
		if (runtimeState.isVisible()) {
			Bundle bundle = new Bundle();
			bundle.putInt("TITLE", R.string.tx);
			bundle.putInt("HEAD", R.string.ul);
			bundle.putInt("BODY", R.string.uk);
			
			Intent intent = new Intent(context,	WarningActivity.class);
			intent.putExtras(bundle);
			launchIntent(intent, true);
		}
	}
	
	private void showFileSizeWarning() {
		Bundle bundle = new Bundle();
		bundle.putInt("TITLE", R.string.tx);
		bundle.putInt("HEAD", R.string.vB);
		String msg = context.getString(R.string.vx);
		// The limit comes in KB and is shown in MB with one decimal; for example 5120 KB gives
		// "5.0 MB".
		int maxSize = apiConfigManager
				.getMaxUploadSizeKb();
		msg += " " + new DecimalFormat("0.0").format(maxSize / 1024.0) + " MB ";
		msg += context.getString(R.string.vA);
		bundle.putString("BODY_FULL", msg);
		
		Intent intent = new Intent(context, WarningActivity.class);
		intent.putExtras(bundle);
		launchIntent(intent, true);
	}
	
	protected final void handleError(Exception e) {
		// An unmounted SD card returns before any notification or preference change, so the
		// in-progress preference keeps its value.
		if (e instanceof ModelException
				&& "err_sdcard_unmounted".equals(((ModelException) e)
						.getCode())) {
			return;
		}

		Intent intent;
		if (e instanceof ModelException
				&& "err_no_tmp_space_on_device".equals(((ModelException) e)
						.getCode())) {
			// Each known error code maps to its own warning; anything else, including exceptions
			// that are not ModelException, gets the generic upload failure warning.
			intent = warningFactory.createWarningIntent(context,
					"err_no_tmp_space_on_device");
		} else if (e instanceof ModelException
				&& "err_card_not_inserted".equals(((ModelException) e)
						.getCode())) {
			intent = warningFactory.createWarningIntent(context, "err_card_not_inserted");
		} else if (e instanceof ModelException
				&& "err_file_could_not_be_uploaded_need_to_log_in"
						.equals(((ModelException) e).getCode())) {
			intent = warningFactory.createWarningIntent(context,
					"err_file_could_not_be_uploaded_need_to_log_in");
		} else if (e instanceof ModelException
				&& "err_filenotfound".equals(((ModelException) e)
						.getCode())) {
			intent = warningFactory.createWarningIntent(context,
					"err_filenotfound");
		} else {
			intent = warningFactory.createWarningIntent(context,
					"err_file_could_not_be_uploaded");
		}

		errorNotification.getNotification().contentIntent = PendingIntent
				.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		errorNotification.setLatestEventInfo(context.getString(R.string.tx), transferStatusUtils.getSummaryText(),
				errorNotification.getNotification().contentIntent);
		errorNotification.getNotification().tickerText = context.getString(R.string.tx);

		// Silent actions remove the progress, error and completion notifications instead of
		// posting the error.
		if (!silent) {
			notificationManager.notify(
					64017,
					errorNotification.getNotification());
		} else {
			notificationManager.cancel(3);
			notificationManager.cancel(64017);
			notificationManager.cancel(47857);
		}

		if (preferences != null) {
			preferences.putBoolean("is_upload_in_progress_key",
					false);
		}
	}
	
	private void launchIntent(Intent i, boolean isStartActivity) {
		
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already on the intent before
		// clear-top and single-top are added.
		if (!(context instanceof Activity)) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(i);
		
	}
	
	private void startUploads() {
		// A blocked upload returns without touching the queue, the notifications or the listener.
		if (apiConfigManager.isUploadBlocked()) {
			return;
		}

		// The queue is reset and a new session started before any item is added; the session's
		// second argument follows !silent.
		uploadQueue.reset();
		uploadQueue.startSession(UploadQueue.class.getName(), !silent);
		String txt = context.getString(R.string.gQ);
		int icon = R.drawable.cm;
		Intent notificationIntent = new Intent(
				"com.bridato.syncdrive.intent.action.UPLOAD_STATUS",null,context,UploadDownloadStatusActivity.class);
		notificationIntent.putExtra("cert_bytes", certBytes);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		long when = System.currentTimeMillis();
		NotificationCompat.Builder builder = notificationFactory.createBuilder(context, icon, txt, when);
		builder.setContentIntent(contentIntent);
		builder.setProgress(100, 0, false);
		// From here on, the static field shares this builder, and the callbacks fill in its title
		// and text.
		currentNotification = builder;
		// The ongoing notification and the preferences are set only when nothing is running and no
		// status flag is set.
		if (!uploadQueue.isUploading() && uploadQueue.getStatusFlags() == 0) {
			String contentText;
			if (items.size() == 1) {
				String path = items.get(0).getTranscodedPath();
				if (path != null) {
					// The file name is the part after the last slash, so "/sdcard/DCIM/a.jpg"
					// gives "a.jpg"; a path with no slash is used whole, since lastIndexOf returns
					// -1.
					contentText = path.substring(path.lastIndexOf("/") + 1);
				} else {
					contentText = "";
				}
			} else {
				Resources res = context.getResources();
				contentText = String.valueOf(items.size()) + " "
						+ res.getString(R.string.gV);
			}
			CharSequence contentTitle = context
					.getString(R.string.wr);
			PendingIntent pi = PendingIntent.getActivity(context, 0,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			ongoingBuilder.setContentTitle(contentTitle).setContentText(
					contentText).setContentIntent(pi).setTicker(context.getString(R.string.wr));
			if (!silent) {
				notificationManager.notify(3,
						ongoingBuilder.build());
			}
			if (preferences != null) {
				preferences.putBoolean("is_upload_in_progress_key",
						true);
				preferences.putString(
						"upload_in_progress_name_key",
						contentText);
			}
			notificationManager.cancel(47857);
			setNotificationIntent(true);
		}
		// From here on, the cancel broadcast reaches this action.
		UploadFileAction$UploadBroadcastReceiver.setActiveAction(log, this);

		uploadQueue.setCallbacks(uploadCallback, this, guiCallback);

		boolean hasRestoredFp = false;
		if (restoreLastFp) {
			try {
				// getLastItem may throw IllegalStateException when there is nothing to restore,
				// and that case is ignored.
				DescriptionItem item = uploadQueue.getLastItem();
				if (item != null) {
					// An item with the same file name is removed before the restored one is put
					// first, so it is not queued twice.
					removeDuplicate(items, item);
					items.add(0, item);
					hasRestoredFp = true;
				}
			} catch (IllegalStateException e) {
				// nothing to restore
			}
		}
		if (hasRestoredFp) {
			// The restored item is resumed rather than added, and it is taken out of items so the
			// loops below skip it.
			uploadQueue.resumeItem(items.get(0));
			items.remove(0);
		}

		// Up to three items are queued synchronously; for a list of 5, items 0 to 2 go now and the
		// other 2 go in the background runnable.
		for (int i = 0; i < 3 && items.size() > 0; i++) {
			uploadQueue.addItem(items.get(0));
			items.remove(0);
		}

		new AsyncTaskWrapper(log, handler, new Runnable() {

			@Override
			public void run() {

				for (DescriptionItem item : items) {
					// The background loop stops early if sync is stopped or uploads become
					// blocked, and clear() then discards the leftover items.
					if (syncState.isStopped() || apiConfigManager.isUploadBlocked()) {
						break;
					}
					uploadQueue.addItem(item);
				}
				items.clear();
			}
		}, new Runnable() {

			@Override
			public void run() {
				
				// If the queue ended up empty, the upload is cancelled and the action ended;
				// otherwise, when the last state was 0, the title and progress are refreshed once.
				if (uploadQueue.getItemCount() == 0) {
					cancelUpload();
					if (!warningsEnabled)
						showConnectionWarning();
					finishAction();
				} else if (currentState == 0) {
					if (!uploadQueue
							.isUserUpload()) {
						setNotificationTitle(log, statusUiUpdater.getProgressTitle(context));
						transferStatusUtils.setTitle(statusUiUpdater.getProgressTitle(context));
					} else {
						setNotificationTitle(log, transferStatusUtils.getSummaryText());
						transferStatusUtils.setTitle(transferStatusUtils.getSummaryText());
					}
					String status = transferStatusUtils.getDetailText();
					if (currentNotification != null && status != null) {
						currentNotification.setContentText(status);
					}
					if (uploadCallback != null) {
						uploadCallback.refreshProgress();
					}
				}
			}
		}).execute();
	}
	
/**
 * Removes only the first item with the same file name, and returning right after the removal keeps
 * the for-each iterator from throwing ConcurrentModificationException. An item with an empty name
 * matches nothing.
 */
private void removeDuplicate(List<DescriptionItem> items, DescriptionItem itemToAdd) {
		
		String fileName = itemToAdd.getFileName();
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		for (DescriptionItem dItem: items) {
			String itemName = dItem.getFileName();
			if (fileName.equals(itemName)) {
				items.remove(dItem);
				return;
			}
			
		}
		
		
	}
	
	@Override
	public final int getTransferType() {
		return 3;
	}
	
	@Override
	public final Bundle getArguments() {
		return args;
	}
	
	/**
	 * When in progress, only the ongoing builder's tap target changes; otherwise the completion
	 * builder gets the success title, summary and ticker.
	 */
	void setNotificationIntent(boolean inProgress) {
		Intent intent;
		if (inProgress) {
    		intent = new Intent("com.bridato.syncdrive.intent.action.UPLOAD_STATUS",null,context,UploadDownloadStatusActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent();
		}
		intent.putExtra("cert_bytes", certBytes);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (!inProgress) {
			completionBuilder.setContentTitle(context
					.getString(R.string.tp));
			completionBuilder.mContentInfo = transferStatusUtils.getSummaryText();
			completionBuilder.setTicker(context
					.getString(R.string.tp));
		} else if (currentNotification != null) {
			currentNotification.setContentIntent(pi);
		}
	}
	
	private NotificationCompat.Builder createClearNotifsBuilder() {
		// Tapping the completion notification broadcasts to ClearNotifsBroadcastReceiver with
		// notifid 3; FLAG_CANCEL_CURRENT replaces any earlier pending intent that uses request
		// code 4096.
		Intent intent = new Intent(context,ClearNotifsBroadcastReceiver.class);
		intent.putExtra("notifid", 3);
		NotificationCompat.Builder builder = notificationFactory.createBuilder(context, R.drawable.cm, context.getString(R.string.gM),System.currentTimeMillis());
		
		builder.setContentIntent(PendingIntent.getBroadcast(context, 4096, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		return builder;
	}
	
	private NotificationFactory$NotificationWrapper createCancelWrapper() {
		return this.notificationFactory.createNotification(context, R.drawable.cm, context.getString(R.string.gi), System.currentTimeMillis(), 0);
	}
	
	private NotificationFactory$NotificationWrapper createErrorWrapper() {
		return this.notificationFactory.createEmptyWrapper(context);
	}
	
	/**
	 * Changes only the builder; the new title appears at the next notify.
	 */
	static void setNotificationTitle(Log log, String title) {
		if (currentNotification != null) {
			currentNotification.setContentTitle(title);
		}
	}
	
	/**
	 * Only state 4 clears the content text; any other value leaves it unchanged.
	 */
	private void updateNotificationText(int state) {
		if (currentNotification != null) {
			if (state == 4) {
				currentNotification.setContentText("");
			}
		}
	}
	
	/**
	 * The info text shows up at the next build of the builder.
	 */
	void setNotificationInfo(String info) {
		if (currentNotification != null) {
			currentNotification.mContentInfo = info;
		}
	}
	
	/**
	 * Progress is a percentage against a fixed max of 100. Whenever a notification exists it is
	 * reposted under id 3, unless the action is silent.
	 */
	void updateProgress(int progress) {
		if (currentNotification != null) {
			currentNotification.setProgress(100, progress, false);
			if (!silent) {
				notificationManager.notify(3, currentNotification.build());
			}
		}
	}

	public final void cancelUpload() {
		// Unless silent, a cancelled notice replaces the progress notification under 47857. The
		// in-progress preference is then cleared, and only after that is the queue cancelled.
		if (errorNotification != null) {
			Intent intent;
			intent = new Intent();
			errorNotification.getNotification().contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// The title depends on whether sync is enabled.
			String title = context.getString(syncUtils.isSyncEnabled() ? R.string.aV : R.string.gi);
			errorNotification.setLatestEventInfo(title, transferStatusUtils.getCancelledText(), errorNotification.getNotification().contentIntent);
			errorNotification.getNotification().tickerText = title;
			if (!silent) {
				notificationManager.cancel(3);
				errorNotification.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(47857, errorNotification.getNotification());
			}
		}
		if (preferences != null) {
			preferences.putBoolean("is_upload_in_progress_key",	false);
		}
		uploadQueue.cancel();
	}

	@Override
	public final void onProgressUpdate(int state, boolean clearOnFinish) {
		// State 8 asks the user about the current item; every other state refreshes the
		// notification and status screen from the stored progress.
		currentState = state;
		if (state == 8) {

			final DescriptionItem item = uploadQueue
					.getCurrentItem();

			// For user uploads the alert opens directly. Its first listener toasts once and clears
			// flag 8; the second sets the state back to 0 and puts the item at the front of items.
			// Listeners are keyed by the request id as a string, e.g. "-1".
			if (uploadQueue.isUserUpload()) {
				Intent i = new Intent(context, AlertActivity.class);
				i.putExtra("id", "" + requestId);
				i.putExtra("title", R.string.tR);
				i.putExtra("message", R.string.tU);
				i.putExtra("actionbuttontext", R.string.wu);
				i.putExtra("cancelbuttontext", R.string.mZ);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				AlertActivity.setListeners("" + requestId, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!silent && !toastShown) {
									toastShown = true;
									String msg = context.getString(
											R.string.oI, context.getString(R.string.aB));
									toastFactory.makeToast(msg,
											Toast.LENGTH_SHORT).show();
								}
								uploadQueue.clearStatusFlag(8);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								currentState = 0;
								removeDuplicate(items, item);
								items.add(0, item);
							}

						});

				launchIntent(i, true);

			} else {
				// Other uploads replace the progress notification with one that cannot be cleared
				// and opens the alert when tapped; both listeners reset the state to 0.
				notificationManager.cancel(3);
				Intent i = new Intent(context, AlertActivity.class);
				i.putExtra("id", "" + requestId);
				i.putExtra("title", R.string.tR);
				i.putExtra("message", R.string.tU);
				i.putExtra("actionbuttontext", R.string.wu);
				i.putExtra("cancelbuttontext", R.string.mZ);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				AlertActivity.setListeners("" + requestId, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								currentState = 0;
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								currentState = 0;
								removeDuplicate(items, item);
								items.add(0, item);
							}

						});

				NotificationFactory$NotificationWrapper error = notificationFactory.createEmptyWrapper(context);
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				error.getNotification().flags = Notification.FLAG_NO_CLEAR;
				error.getNotification().contentIntent = contentIntent;
				error.setLatestEventInfo(context.getString(R.string.tx),
						transferStatusUtils.getSummaryText(), contentIntent);
				error.getNotification().tickerText = context
						.getString(R.string.tR);
				notificationManager.notify(3,
						error.getNotification());
			}

		} else {
			// When a state has no status text, the last progressText is used.
			String status = transferStatusUtils.getStatusText(state,
					uploadQueue.isBackup());
			if (status == null) {
				status = progressText;
			}
			updateProgress(uploadProgress);
			setNotificationTitle(log, status);
			setNotificationInfo(uploadProgress + "%");
			// With clearOnFinish false, 4 is passed, which clears the content text and makes the
			// progress View.INVISIBLE; with true, the text stays and the progress is View.VISIBLE.
			if (clearOnFinish) {
				updateNotificationText(0);
			} else {
				updateNotificationText(4);
			}
			if (currentNotification != null && !silent) {
				notificationManager.notify(3,
						currentNotification.build());
			}
			transferStatusUtils.setProgress(uploadProgress, status, "");
			transferStatusUtils
					.setProgressVisibility(clearOnFinish ? 0
							: 4);
		}
	}
	
	@Override
	public final boolean shouldSwitchToMobile() {
		// Returns the user's answer from the wifi-to-mobile dialog for this queue.
		boolean answer = networkSwitchingDialogs.showDialog(NetworkSwitchingDialogs$WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION, uploadQueue);

		return answer;
	}
	
	private NotificationCompat.Builder createOngoingBuilder() {
		String ticker = context.getString(R.string.wr);
		long when = System.currentTimeMillis();
		NotificationCompat.Builder builder = notificationFactory.createBuilder(context,
				R.drawable.cm, ticker, when);
		builder.setOngoing(true);
		builder.setProgress(100, 0, false);
		return builder;
	}
	
	private static synchronized int allocateId() {
		// Returns the current value and then decrements it, so ids run 0, -1, -2; synchronized so
		// two constructors never receive the same id.
		return requestIdCounter --;
	}
	
	final void finishAction() {
		// Without a listener, ending the action does nothing.
		if (listener != null) {
			listener.shouldCancel(this);
		}
	}
	
	/**
	 * Synchronized so another caller of this method cannot see the temporary only-alert-once
	 * setting.
	 */
	protected final synchronized void updateNotification(boolean alert) {
		if (currentNotification != null) {
			if (alert) {
				currentNotification.setOnlyAlertOnce(true);
			}
			if (uploadQueue.isNotifyUser()) {
				notificationManager.notify(3, currentNotification.build());
			}
			if (alert) {
				currentNotification.setOnlyAlertOnce(false);
			}
		}
	}
}
