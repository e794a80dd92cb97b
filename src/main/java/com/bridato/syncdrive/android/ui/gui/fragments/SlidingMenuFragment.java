/*
 * Builds and runs the app's sliding navigation menu as a list fragment. onCreate fills a
 * FloatingMenuAdapter with one entry per destination, keyed by its string resource id. The
 * item-interface callbacks implemented here decide which entries are visible, enabled and
 * selected, and which carry a new-shares count. A click in onListItemClick starts the matching
 * activity and then closes or finishes the host through closeMenu. The logout entry opens a
 * confirmation dialog that may first sync, or wait for, pending contacts before logging out. Both
 * dialogs share the dialogShowing flag, so one cannot be opened while the other is still up.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDrive$NabSyncObserver;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.StandAloneMainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.nab.NabInviteActivity;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;
import com.slidingmenu.lib.SlidingMenu;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.util.Log;

import java.util.Map;

import javax.inject.Inject;

public class SlidingMenuFragment extends ListFragment implements
		DialogInterface.OnDismissListener, Constants,
		FloatingMenuAdapter.FloatingMenuItemInterface, OnAppModeChangedListener {

	@Inject
	Log mLog;
	@Inject
	ApiConfigManager mApiConfigManager;
	@Inject
	MusicManager mMusicManager;
	@Inject
	BaInstalledHelper mBaInstalledHelper;
	@Inject
	LogOutTaskFactory mLogOutTaskFactory;
	@Inject
	AuthenticationStorage mAuthenticationStorage;
	@Inject
	SyncDrive mSyncDrive;
	@Inject
	NabManager mNabManager;
	@Inject
	NabUiUtils mNabUiUtils;
	@Inject
	OfflineModeManager mOfflineModeManager;
	@Inject
	DialogFactory mDialogFactory;
	@Inject
	BaseActivityUtils mBaseActivityUtils;
	@Inject
	ShareStateManager mShareStateManager;
	@Inject
	NabUtil mNabUtil;

	static String className = "SlidingMenuFragment";

	/**
	 * Entry reported as selected by isItemSelected; it starts at home and is replaced through
	 * setSelectedItemId.
	 */
	protected int selectedItemId = R.string.menu_home;

	/**
	 * While true in the full version, isItemVisible hides every entry; onCreate recomputes it and
	 * a successful onAuthResponse clears it.
	 */
	private boolean waitForConfig = true;

	/**
	 * Taken from the "is_stand_alone_version" argument; it switches the visibility and enablement
	 * rules and the home target, and is passed on to most of the activities started from the menu.
	 */
	private boolean standAloneVersion = false;

	/**
	 * Used by closeMenu to post the delayed finish of a main menu host activity.
	 */
	private Handler handler = new Handler();

	/**
	 * Set just before either dialog is shown and cleared on dismiss or on confirm; while set,
	 * neither the logout dialog nor the sync warning dialog opens again.
	 */
	boolean dialogShowing = false;

	/**
	 * True only when logout found a contacts sync already running; the warning dialog's buttons
	 * use it to choose between acting on that sync and logging out directly.
	 */
	boolean nabSyncPending = false;

	/**
	 * Supplied by the host through setSlidingMenu; it must be set before onActivityCreated for the
	 * open listener to be attached, and is dropped in onDestroy.
	 */
	protected SlidingMenu slidingMenu;

	// Finishes the given activity once posted
	private class ActivityRunnable implements Runnable {
		/**
		 * Assigned by closeMenu right before this runnable is posted.
		 */
		private Activity activity;

		public void run() {
			activity.finish();
		}

	}

	/**
	 * One instance is reused for every delayed finish that closeMenu posts.
	 */
	private ActivityRunnable activityRunnable = new ActivityRunnable();

	@Override
	public void onAttach(Activity activity) {
		// Injection runs on attach, so the injected fields are already filled when onCreate reads
		// mOfflineModeManager.
		super.onAttach(activity);
		((InjectedApplication) activity.getApplication()).inject(this);
	}

	public final void postRefresh() {
		// Refresh is scheduled 100 ms later on a new Handler; when the fragment has no activity,
		// nothing is scheduled.
		if (getActivity() != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshAdapter();
				}
			}, 100);
		}
	}

	public final void setSlidingMenu(SlidingMenu menu) {
		slidingMenu = menu;
	}

	public final void setSelectedItemId(int id) {
		selectedItemId = id;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		slidingMenu = null;
	}

	/**
	 * Reads the flags from the arguments, then fills the adapter in display order. waitForConfig
	 * ends up true only when "wait_for_config" is true and the offline manager reports a
	 * restriction, so wait_for_config true with no restriction gives false. Without arguments,
	 * waitForConfig becomes false and standAloneVersion keeps its default of false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			standAloneVersion = getArguments().getBoolean(
					"is_stand_alone_version", false);
			waitForConfig = getArguments().getBoolean(
					"wait_for_config", false);
			waitForConfig = waitForConfig
					& mOfflineModeManager.isOfflineRestricted();
		} else {
			waitForConfig = false;
		}
		// Each addItem passes, in order, the string resource id that onListItemClick later
		// compares with getItemId, the label, the normal icon, the selected icon, and this
		// fragment as the callback interface.
		FloatingMenuAdapter menuAdapter = new FloatingMenuAdapter(
				getActivity().getApplicationContext(), LayoutInflater
						.from(getActivity().getApplicationContext()));
		menuAdapter.addItem(R.string.menu_upgrade,
				getString(R.string.menu_upgrade), R.drawable.menu_icon_contacts,
				R.drawable.menu_icon_contacts, this);
		menuAdapter.addItem(R.string.menu_home,
				getString(R.string.menu_home), R.drawable.menu_icon_home,
				R.drawable.menu_icon_home_selected, this);
		menuAdapter.addItem(R.string.menu_contacts,
				getString(R.string.menu_contacts), R.drawable.menu_icon_contacts,
				R.drawable.menu_icon_contacts_selected, this);
		menuAdapter.addItem(R.string.menu_gallery,
				getString(R.string.menu_gallery), R.drawable.menu_icon_gallery,
				R.drawable.menu_icon_gallery_selected, this);
		menuAdapter.addItem(R.string.menu_music,
				getString(R.string.menu_music), R.drawable.menu_icon_music,
				R.drawable.menu_icon_music_selected, this);
		menuAdapter.addItem(R.string.menu_documents,
				getString(R.string.menu_documents), R.drawable.menu_icon_documents,
				R.drawable.menu_icon_documents_selected, this);
		menuAdapter.addItem(R.string.menu_repository,
				getString(R.string.menu_repository), R.drawable.menu_icon_repository,
				R.drawable.menu_icon_repository_selected, this);
		menuAdapter.addItem(R.string.menu_tools,
				getString(R.string.menu_tools), R.drawable.menu_icon_tools,
				R.drawable.menu_icon_tools_selected, this);
		menuAdapter.addItem(R.string.menu_shares,
				getString(R.string.menu_shares), R.drawable.menu_icon_shares,
				R.drawable.menu_icon_shares_selected, this);
		menuAdapter.addItem(R.string.menu_settings,
				getString(R.string.menu_settings), R.drawable.menu_icon_settings,
				R.drawable.menu_icon_settings_selected, this);
		menuAdapter.addItem(R.string.menu_help,
				getString(R.string.menu_help), R.drawable.menu_icon_help,
				R.drawable.menu_icon_help_selected, this);
		menuAdapter.addItem(R.string.menu_logout,
				getString(R.string.menu_logout), R.drawable.menu_icon_logout,
				R.drawable.menu_icon_logout_selected, this);
		// Refreshed once here, before the adapter is attached; the open listener set in
		// onActivityCreated refreshes it again on each opening.
		menuAdapter.refresh();
		setListAdapter(menuAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no menu set yet, no open listener is registered and the list is refreshed only
		// through postRefresh or refreshAdapter.
		if (slidingMenu != null) {
			slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
				@Override
				public final void onOpen() {
					ListAdapter listAdapter = getListAdapter();
					if (listAdapter instanceof FloatingMenuAdapter) {
						((FloatingMenuAdapter) listAdapter).refresh();
					}

				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the view is not attached to the container here.
		return inflater.inflate(R.layout.sliding_menu_list, null);
	}

	/**
	 * Main menu hosts are either backed out of, when pressBack is true, or finished 100 ms later
	 * through the shared runnable. Any other host activity is finished at once, so a destination
	 * started from a sub-screen replaces that screen.
	 */
	private void closeMenu(Activity activity, boolean pressBack) {
		if (activity instanceof MainMenuActivity
				|| activity instanceof StandAloneMainMenuActivity) {
			if (pressBack) {
				activity.onBackPressed();
			} else {
				activityRunnable.activity = activity;
				handler.postDelayed(activityRunnable, 100);
			}
		} else {
			activity.finish();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The fragment may be detached by the time the click arrives, in which case the click is
		// ignored.
		super.onListItemClick(l, v, position, id);
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		long itemId = getListAdapter().getItemId(position);
		// An id of -1 maps to no destination, so the click only toggles the menu.
		if (itemId == -1) {
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
		} else {
			// The branches below compare the id with the string resource ids given to addItem; an
			// id matching none of them does nothing.
			Intent newActivityIntent = null;
			Bundle args = null;
			// Home opens the stand-alone or the full main menu, and then backs out of a main menu
			// host instead of finishing it.
			if (itemId == R.string.menu_home) {
				newActivityIntent = standAloneVersion ? new Intent(activity,
						StandAloneMainMenuActivity.class) : new Intent(
						activity, MainMenuActivity.class);
				startActivity(newActivityIntent);
				closeMenu(activity, true);
			} else if (itemId == R.string.menu_gallery) {
				args = new Bundle();
				// Gallery opens the pager with MODE 1 and the GALLERY adapter type.
				args.putInt("MODE", 1);
				args.putString("adapter_type", "GALLERY");
				args.putBoolean("is_stand_alone_version",
						standAloneVersion);
				newActivityIntent = new Intent(activity,
						GridListViewPager.class);
				newActivityIntent.putExtras(args);
				startActivity(newActivityIntent);
				closeMenu(activity, false);
			} else if (itemId == R.string.menu_music) {
				startActivity(new Intent(activity, mMusicManager.getMusicActivityClass()));
				closeMenu(activity, false);
			} else if (itemId == R.string.menu_documents) {
				args = new Bundle();
				args.putInt("MODE", 1);
				args.putString("adapter_type", "DOCUMENT");
				// Documents are requested sorted by the versionCreated field in descending order.
				args.putString("field", "versionCreated");
				args.putString("direction", "desc");
				args.putBoolean("is_stand_alone_version",
						standAloneVersion);
				args.putString("name", getString(R.string.documents_title));
				args.putInt("options_menu_res_id", R.menu.documents_options);

				newActivityIntent = new Intent(activity,
						GridListViewPager.class);
				newActivityIntent.putExtras(args);
				startActivity(newActivityIntent);
				closeMenu(activity, false);
			} else if (itemId == R.string.menu_repository) {
				args = new Bundle();
				args.putInt("MODE", 1);
				args.putString("adapter_type", "REPOSITORY");
				args.putString("name", getString(R.string.repository_title));
				args.putBoolean("is_stand_alone_version",
						standAloneVersion);
				args.putInt("options_menu_res_id", R.menu.repository_options);
				// Repository opens as a grid on tablets and as a list on phones.
				Class<?> activityClass = (mBaseActivityUtils.isTablet()) ? GridActivity.class
						: ListActivity.class;
				newActivityIntent = new Intent(activity, activityClass);
				newActivityIntent.putExtras(args);
				startActivity(newActivityIntent);
				closeMenu(activity, false);
			} else if (itemId == R.string.menu_contacts) {
				newActivityIntent = new Intent(activity,
						ContactsViewPager.class);
				args = new Bundle();
				args.putBoolean("is_stand_alone_version",
						standAloneVersion);
				newActivityIntent.putExtras(args);
				startActivity(newActivityIntent);
				closeMenu(activity, false);
			} else if (itemId == R.string.menu_settings) {
				args = new Bundle();
				newActivityIntent = new Intent(activity,
						NabSettingsActivity.class);
				args.putBoolean("is_stand_alone_version",
						standAloneVersion);
				newActivityIntent.putExtras(args);
				startActivity(newActivityIntent);
				closeMenu(activity, false);
			} else if (itemId == R.string.menu_tools) {
				args = new Bundle();
				newActivityIntent = new Intent(activity, ToolsActivity.class);
				args.putBoolean("is_stand_alone_version",
						standAloneVersion);
				newActivityIntent.putExtras(args);
				startActivity(newActivityIntent);
				closeMenu(activity, false);
			} else if (itemId == R.string.menu_logout) {
				// The dialogShowing guard keeps repeated taps from stacking confirmation dialogs.
				if (!dialogShowing) {
					DialogDetails details = new DialogDetails(activity,
							DialogDetails.MessageType.WARNING, getString(R.string.menu_logout),
							getString(R.string.logout_confirmation), getString(R.string.dialog_positive),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cleared first so that showSyncWarningDialog, which checks
									// this flag, can open its own dialog from inside this click.
									dialogShowing = false;
									dialog.cancel();
									// When logout_visible is false, confirming only closes the
									// dialog and no logout is done.
									if (getResources().getBoolean(
											R.bool.logout_visible)) {
										DataClass[] dataClasses = DataClass
												.getDataClasses(activity,
														mApiConfigManager,
														mNabUtil,
														mBaInstalledHelper,
														mBaseActivityUtils,
														mAuthenticationStorage,
														mSyncDrive, mNabManager,
														false);

										// Joins the type of each selected data class, with a comma
										// before every type except the first; with types A, B and
										// C and only A and C selected, the result is "A,C".
										StringBuilder builder = new StringBuilder();
										for (int i = 0; i < dataClasses.length; ++i) {
											if (dataClasses[i].selected) {
												if (builder.length() > 0) {
													if (i < dataClasses.length) {
														builder.append(",");
													}
												}
												builder.append(dataClasses[i].type);
											}
										}
										final String datatypes = builder.toString();
										// Stays 0 unless contacts are enabled, the list contains
										// "contacts.sync", and both the sync manager and its sync
										// information exist.
										int numElements = 0;

										// Contacts still pending sync must be synced or dropped before logging out
										if (mApiConfigManager.isContactsEnabled()
												&& datatypes
														.contains("contacts.sync")) {
											if (mNabManager != null && mNabManager.getNabSyncManager()!=null) {
                                                NabSyncInformations nabSyncInformations = mNabManager.getNabSyncManager().getSyncInformations();
                                                if(nabSyncInformations != null){
                                                    numElements = nabSyncInformations.getPendingCount();
                                                }
                                            }
										}
										// Pending contacts exist, so a progress dialog is shown
										// and logout waits on a sync instead of running at once.
										if (numElements > 0) {
											mDialogFactory.showProgressDialog(getActivity(),
													true,
													getString(R.string.logout_progress),
													null);
											// Reset on every logout so that a value left from an
											// earlier attempt cannot steer the warning dialog.
											nabSyncPending = false;
											{
												// A sync already in progress is not restarted. An
												// observer logs out when it finishes, and the
												// warning dialog lets the user cancel the sync or
												// back out.
												if (mNabManager.getNabSyncManager().isSyncing()) {
													nabSyncPending = true;
													mSyncDrive
															.setNabSyncObserver(new SyncDrive$NabSyncObserver() {

																@Override
																public final void onSyncFinished() {
																	// The observer removes itself first, so the account
																	// removal and logout run once for this sync.
																	mSyncDrive
																			.clearNabSyncObserver();
																	mNabUiUtils
																			.removeCloudAccount();
																	mLogOutTaskFactory
																			.createLogOutTask(activity,
																					false,
																					null,
																					false)
																			.execute();
																}
															});
													showSyncWarningDialog(
															activity, datatypes);
												} else {
													// With no sync running, one is started. Success
													// removes the account and logs out; failure shows
													// the warning dialog with nabSyncPending false,
													// whose confirm logs out without syncing.
													mNabManager.getNabSyncManager().startSync(null, new NabResultHandler() {
														
														@Override
														public void onNabCallSuccess(
																NabActions nabAction,
																Map<String, Object> resultSet) {
															mNabUiUtils
																	.removeCloudAccount();
															mLogOutTaskFactory
																	.createLogOutTask(activity,
																			false,
																			null,
																			false)
																	.execute();
														}
														
														@Override
														public void onNabCallFail(
																NabException nabException) {
															showSyncWarningDialog(
																	activity,
																	datatypes);
														}
													});
												}
											}
										} else {
											// Nothing pending, so the account is removed and
											// logout runs immediately.
											mNabUiUtils.removeCloudAccount();
											mLogOutTaskFactory.createLogOutTask(activity, false,
													null, false).execute();
										}
									}

								}
							}, getString(R.string.dialog_negative), null);

					AlertDialog dialog = DialogFactory.createDialog(details);
					dialog.setOwnerActivity(getActivity());
					// The dismiss listener, this fragment's onDismiss, clears dialogShowing
					// however the dialog closes.
					dialog.setOnDismissListener(this);
					dialogShowing = true;
					dialog.show();
				}
			} else if (itemId == R.string.menu_upload) {
				// On tablets, upload opens with a dialog theme. The menu is closed in place, the
				// host is kept, and the activity starts as a new task with single-top and
				// clear-top flags. On phones, the host is closed as for the other entries.
				boolean useTransparentTheme = mBaseActivityUtils.isTablet();
				Intent intent = new Intent(activity, UploadMediaActivity.class);
				intent.putExtra("use_dialog_theme", useTransparentTheme);
				if (useTransparentTheme) {
					if (slidingMenu != null) {
						slidingMenu.closeMenu(true);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					startActivity(intent);
					closeMenu(activity, false);
				}
			} else if (itemId == R.string.menu_shares) {

				// Shares opens the pager with the SHARE adapter type and no MODE extra.
				Intent intent = new Intent(activity, GridListViewPager.class);
				args = new Bundle();
				args.putString("adapter_type",
						"SHARE");
				args.putBoolean("is_stand_alone_version",
						standAloneVersion);
				intent.putExtras(args);
				startActivity(intent);
				closeMenu(activity, false);

			} else if (itemId == R.string.menu_invite) {
				startActivity(new Intent(activity, NabInviteActivity.class));
				closeMenu(activity, true);
			} else if (itemId == R.string.menu_help) {
				startActivity(new Intent(activity, HelpActivity.class));
				closeMenu(activity, true);
			} else if (itemId == R.string.menu_upgrade) {
				// Upgrade uses a dialog theme and single-top launch on tablets, and backs out of a
				// main menu host on every device.
				boolean useTransparentTheme = mBaseActivityUtils.isTablet();
				Intent intent = new Intent(getActivity(), UpgradeActivity.class);
				intent.putExtra("use_dialog_theme", useTransparentTheme);
				if (useTransparentTheme) {
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				startActivity(intent);
				closeMenu(activity, true);
			}
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialogShowing = false;
	}

	/**
	 * Asks whether to log out despite contacts still pending sync. If nabSyncPending, confirming
	 * cancels the running sync if it is still running, and declining clears the observer so a
	 * later finish no longer logs out. If not, confirming logs out directly and declining does
	 * nothing.
	 */
	protected final void showSyncWarningDialog(final Activity activity,
			final String datatypes) {
		if (!dialogShowing) {
			DialogDetails details = new DialogDetails(
					activity,
					DialogDetails.MessageType.WARNING,
					getString(R.string.menu_logout),
					getString(R.string.logout_sync_pending_warning),
					getString(R.string.dialog_positive),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogShowing = false;
							dialog.cancel();
							// Here the logout itself is left to the observer registered in the
							// logout flow; this branch only cancels the sync.
							if (nabSyncPending) {
								if (mNabManager.getNabSyncManager().isSyncing()) {
									mNabManager.getNabSyncManager().cancelSync();
								}
							} else {
								mNabUiUtils.removeCloudAccount();
								mLogOutTaskFactory.createLogOutTask(activity, false, null, false)
										.execute();
							}
						}
					},
					getString(R.string.dialog_negative),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (nabSyncPending) {
								mSyncDrive.clearNabSyncObserver();
							}
						}
					});

			AlertDialog dialog = DialogFactory.createDialog(details);
			dialog.setOwnerActivity(getActivity());
			dialog.setOnDismissListener(this);
			dialogShowing = true;
			dialog.show();
		}
	}

	/**
	 * The stand-alone version checks fixed lists of ids. The full version returns false for all
	 * ids while waitForConfig is set, and otherwise asks the API configuration and resource flags
	 * for each entry.
	 */
	@Override
	public final boolean isItemVisible(int itemId) {
		boolean visible = false;
		if (standAloneVersion) {
			// The two stand-alone lists differ only in whether logout is included; help, upload
			// and invite appear in neither, so they are hidden there.
			if (getResources().getBoolean(R.bool.standalone_logout_visible)) {
				visible = (itemId == R.string.menu_home)
						|| (itemId == R.string.menu_upgrade && getResources()
								.getBoolean(R.bool.upgrade_visible))
						|| ((itemId == R.string.menu_shares) && getResources()
								.getBoolean(R.bool.standalone_shares_visible))
						|| (itemId == R.string.menu_gallery)
						|| (itemId == R.string.menu_music)
						|| (itemId == R.string.menu_documents)
						|| (itemId == R.string.menu_repository)
						|| (itemId == R.string.menu_contacts)
						|| (itemId == R.string.menu_settings)
						|| (itemId == R.string.menu_tools && mApiConfigManager
								.isToolsEnabled())
						|| (itemId == R.string.menu_logout);
			} else {
				visible = (itemId == R.string.menu_home)
						|| (itemId == R.string.menu_upgrade && getResources()
								.getBoolean(R.bool.upgrade_visible))
						|| ((itemId == R.string.menu_shares) && getResources()
								.getBoolean(R.bool.standalone_shares_visible))
						|| (itemId == R.string.menu_gallery)
						|| (itemId == R.string.menu_music)
						|| (itemId == R.string.menu_documents)
						|| (itemId == R.string.menu_repository)
						|| (itemId == R.string.menu_contacts)
						|| (itemId == R.string.menu_settings)
						|| (itemId == R.string.menu_tools && mApiConfigManager
								.isToolsEnabled());
			}
		} else {
			if (!waitForConfig) {
				if (itemId == R.string.menu_home) {
					visible = true;
				} else if ((itemId == R.string.menu_shares)) {
					// Each content entry follows its feature switch in the API configuration
					// manager.
					visible = mApiConfigManager.isShareEnabled();
				} else if (itemId == R.string.menu_gallery) {
					visible = mApiConfigManager.isGalleryEnabled();
				} else if (itemId == R.string.menu_music) {
					visible = mApiConfigManager.isMusicEnabled();
				} else if (itemId == R.string.menu_documents) {
					visible = mApiConfigManager.isDocumentsEnabled();
				} else if (itemId == R.string.menu_repository) {
					visible = mApiConfigManager.isRepositoryEnabled();
				} else if ((itemId == R.string.menu_contacts)) {
                    if (mApiConfigManager.isContactsEnabled()) {
                        // Tablets show contacts only with contacts_menu_override and
                        // contacts_menu_override_active both set; phones always show them.
                        boolean showContacts = !mBaseActivityUtils.isTablet()
                                || (getResources().getBoolean(R.bool.contacts_menu_override) && getResources().getBoolean(R.bool.contacts_menu_override_active));
                        visible = showContacts;
                    }
				} else if (itemId == R.string.menu_settings) {
					visible = true;
				} else if (itemId == R.string.menu_tools) {
					// Tools show when enabled in the configuration, or when both tools override
					// resource flags are true.
					visible = mApiConfigManager.isToolsEnabled()
							|| ((getResources().getBoolean(R.bool.tools_override) && getResources()
									.getBoolean(R.bool.tools_override_active)));
				} else if (itemId == R.string.menu_logout) {
					// Either way this yields the logout_visible resource value, on tablets and on
					// phones.
					visible = (getResources().getBoolean(R.bool.logout_visible) && mBaseActivityUtils
							.isTablet()) ? true
							: getResources().getBoolean(R.bool.logout_visible);
				} else if (itemId == R.string.menu_upload) {
					// Upload and upgrade follow their resource flags only.
					visible = getResources()
									.getBoolean(R.bool.upload_visible);
				} else if (itemId == R.string.menu_upgrade) {
					visible = getResources().getBoolean(R.bool.upgrade_visible);
				} else {
					// Any other id, such as help or invite, is visible in the full version.
					visible = true;
				}
			}
		}
		return visible;
	}

	@Override
	public final boolean isItemSelected(int itemId) {
		// Exactly one entry matches, the one set through setSelectedItemId; home by default.
		return itemId == selectedItemId;
	}

	@Override
	public final void onAuthResponse(AuthResponseStage response, boolean success) {
		// A success at any stage lifts waitForConfig and a failure leaves it unchanged; the
		// entries reappear on the adapter's next refresh.
		if (success) {
			waitForConfig = false;
		}
	}

	@Override
	public final boolean isItemEnabled(int itemId) {
		// Every entry is enabled in the full version; in the stand-alone version only home,
		// contacts, tools, settings and logout are, so entries such as gallery can be visible but
		// disabled.
		return !standAloneVersion || itemId == R.string.menu_home
				|| itemId == R.string.menu_contacts || itemId == R.string.menu_tools
				|| itemId == R.string.menu_settings || itemId == R.string.menu_logout;
	}

	@Override
	public final int getNewSharesCount(int itemId) {
		// -1 means no count. A number is read only when counting is switched on, the id is shares,
		// sharing is enabled, and hide_new_shares_count is false.
		int newShares = -1;
		if (showNewSharesCount
				&& itemId == R.string.menu_shares
				&& mApiConfigManager.isShareEnabled()
				&& !getResources().getBoolean(R.bool.hide_new_shares_count)) {
			Bundle bundle = mShareStateManager.getShareInfo();
			if (bundle != null) {
				// A share info bundle holding new_shares_count 3 gives 3; a null bundle or a
				// missing key leaves -1.
				newShares = bundle.containsKey("new_shares_count") ? bundle.getInt("new_shares_count", -1)
						: -1;
			}
		}
		return newShares;
	}

	/**
	 * Off until setShowNewSharesCount(true); while off, getNewSharesCount returns -1 for every
	 * item.
	 */
	private boolean showNewSharesCount = false;

	public final void setShowNewSharesCount(boolean show) {
		this.showNewSharesCount = show;

	}

	public final void refreshAdapter() {
		// Before onCreate sets the adapter, getListAdapter is null and fails the instanceof check,
		// so nothing is refreshed.
		ListAdapter listAdapter = getListAdapter();
		if (listAdapter instanceof FloatingMenuAdapter) {
			((FloatingMenuAdapter) listAdapter).refresh();
		}

	}

}
