/*
 * Controls the visibility of the sync-all and cancel-sync menu items and acts on their selection.
 * A local backupInProgress flag is set by selection, markBackupRunning, refreshBackupState and
 * changes to three backup status preferences, and the cancel item shows only when that flag and
 * the stored status or SyncState both say a backup runs. Cancelling goes through a confirmation
 * dialog once setPendingSync has been called and the context is an Activity, with dialogShowing
 * keeping a second dialog from opening. registerListeners and unregisterListeners are meant to be
 * called in pairs, and both need the injected mNabManager to be set.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.view.Menu;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.NabSyncManager$NabSyncListener;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;

public class SyncAllNowMenuHelper implements OnClickListener, OnDismissListener,
        OnSharedPreferenceChangeListener, Constants, NabSyncManager$NabSyncListener
{
		/**
		 * Marks a host screen (an Activity) that shows this helper's confirmation dialog.
		 */
		public interface ShowDialog
		{
		}

		private final SyncState syncState;
        private final SyncUtils syncUtils;
        private final PreferencesEndPoint preferencesEndPoint;
        /**
         * Local belief that a backup runs; updateMenu combines it with isBackupRunning rather than
         * trusting it alone.
         */
        private boolean backupInProgress;
        private boolean pendingSync = false;
        private final DialogFactory dialogFactory;
        /**
         * Set when the confirmation dialog is shown and cleared by onClick or onDismiss, so
         * repeated cancel selections cannot stack dialogs.
         */
        private boolean dialogShowing = false;
        private OfflineModeManager offlineModeManager;
        
        @Inject
        NabManager mNabManager;
        
        @Inject
        protected ApiConfigManager mApiConfigManager;

        @Inject
	public SyncAllNowMenuHelper(Log logger, SyncState syncState, SyncUtils syncUtils,
			NabUtil nabUtil, PreferencesEndPoint preferencesEndPoint,
			OfflineModeManager offlineModeManager, DialogFactory dialogFactory , @Named("reAuthenticateEndpoint") boolean requiresAuthentication) 
	{
			this.syncState = syncState;
			this.syncUtils = syncUtils;
			this.preferencesEndPoint = preferencesEndPoint;
			this.offlineModeManager = offlineModeManager;
			this.dialogFactory = dialogFactory;
	}

		public final void setPendingSync()
		{
			pendingSync = true;
		}

		/**
		 * Pair with unregisterListeners. Each adds this object as a listener to both the shared preferences
		 * and the NAB sync manager.
		 */
		public final void registerListeners()
        {
            preferencesEndPoint.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            this.mNabManager.getNabSyncManager().addListener(this);
        }
        
        public final void unregisterListeners()
        {
            preferencesEndPoint.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            this.mNabManager.getNabSyncManager().removeListener(this);
        }
        
        public final void refreshBackupState()
        {
            backupInProgress = isBackupRunning();
        }

        public final void markBackupRunning()
        {
        	backupInProgress = true;
        }

		public final boolean onItemSelected(Context context, MenuItem menuItem) {
			boolean isComsumed = false;
            int itemId = menuItem.getItemId();
            
            // The flag is set before the sync starts; until a status preference reads 1 or
            // SyncState reports syncing, updateMenu still shows sync-all and hides cancel.
            if (itemId == R.id.sync_all_now) {
				backupInProgress = true;
				syncUtils.checkUpdatesThenSync(context.getApplicationContext(), 1);
				isComsumed = true;

			} else if (itemId == R.id.cancel_sync_all) {

				// While a dialog is open the selection does nothing but is still reported as
				// consumed.
				if (!dialogShowing) {
					// ask for confirmation before cancelling, if requested
					if (pendingSync && context instanceof Activity) {
						// Only the positive cancel_sync button gets this helper as its click
						// listener; continue_sync has none and just closes the dialog, which
						// onDismiss handles.
						DialogDetails details = new DialogDetails(
								(Activity) context, MessageType.INFORMATION,
								context.getString(R.string.cancel_sync),
								context.getString(R.string.cancel_sync_message),
								context.getString(R.string.cancel_sync), this,
								context.getString(R.string.continue_sync), null);
						final AlertDialog dialog = DialogFactory
								.createDialog(details);
						dialog.setOnDismissListener(this);
						dialog.setOwnerActivity((Activity) context);
						dialogShowing = true;
						dialogFactory
							.showDialog((Activity) context, dialog);
					} else {
						cancelSync();
					}
				}
				isComsumed = true;
			}
			return isComsumed;
		}

        private void cancelSync()
		{
			backupInProgress = false;
			syncUtils.stopSync();
		}
        
		public final boolean updateMenu(Menu menu)
        {
			boolean isPrepared = false;
			MenuItem syncAll = menu.findItem(R.id.sync_all_now);
			if (syncAll != null) {
				// With backupInProgress true and isBackupRunning true, cancel shows and sync-all
				// hides; any other combination shows sync-all and hides cancel.
				syncAll.setVisible(!backupInProgress || !isBackupRunning());
			}
			MenuItem cancel = menu.findItem(R.id.cancel_sync_all);
			if (cancel != null) {
				cancel.setVisible(backupInProgress && isBackupRunning());
			}

			// Offline mode can only hide an item that the lines above made visible and never shows
			// one, so while offline both items are hidden.
			if (offlineModeManager.isOfflineModeEnabled()) {
				boolean isOffline = offlineModeManager.isOffline();
				if (syncAll != null && syncAll.isVisible()) {
					syncAll.setVisible(!isOffline);
				}
				if (cancel != null && cancel.isVisible()) {
					cancel.setVisible(isOffline ? false : true);
				}
			}
			return isPrepared;
        }

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			if ("backup_status".equals(key)
					|| "contacts_backup_status".equals(key)
					|| "mm_backup_status".equals(key)) {
				// Any one of the three keys changing recomputes the flag from all three, where 1
				// means running and a missing key reads 0; SyncState is not consulted here.
				backupInProgress = sharedPreferences.getInt(
						"backup_status", 0) == 1
						|| sharedPreferences.getInt("contacts_backup_status",
								0) == 1
						|| sharedPreferences.getInt("mm_backup_status", 0) == 1;
			}
		}

		private boolean isBackupRunning() {
			// Same three status keys as onSharedPreferenceChanged, plus SyncState.isSyncing, so a
			// sync without a status preference still counts as running.
			return preferencesEndPoint.getSharedPreferences().getInt(
					"backup_status", 0) == 1
					|| preferencesEndPoint
							.getSharedPreferences().getInt("mm_backup_status", 0) == 1
					|| preferencesEndPoint.getSharedPreferences().getInt("contacts_backup_status",
							0) == 1 || syncState.isSyncing();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reached only from the dialog's cancel_sync button, so a click both clears the dialog
			// guard and stops the sync.
			dialogShowing = false;
			cancelSync();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			dialogShowing = false;
		}

		/**
		 * NAB sync manager callback after registerListeners; it just asks SyncUtils to refresh the
		 * sync status.
		 */
		@Override
		public final void onSyncStateChanged()
		{
			syncUtils.updateSyncStatus();
		}


}
