/*
 * Runs the receiving screen of a content transfer and decides when it may close. Progress
 * callbacks are turned into a list of category rows, with all messaging categories merged into
 * one, and drive the status text, progress bar and free-space label. An optional
 * app-recommendation panel stores the user's picks and Yes/No choice in preferences. The flags
 * finished, transferring, dialogDismissed and noClicked are shared by onTransferComplete and
 * finishIfDone: once recommendations are shown, closing waits for the transfer to complete and for
 * either the confirm dialog to dismiss or No to be pressed. Subclasses supply the status strings
 * and the cancel, end, skip and visibility hooks.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.adapters.ApplicationRecomendationAdapter;
import com.minonia.mct.ui.adapters.ContentProgressAdapter;
import com.minonia.mct.ui.adapters.ContentProgressAdapter$Callback;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.factory.FileFactory;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public abstract class AbstractTargetTransferInProgressActivity extends AbstractTransferInProgressActivity {

	/**
	 * Preference key holding the package names of the checked recommended apps as one
	 * comma-separated string.
	 */
	private static final String APP_BUNDLE = "download_app_bundle";

	/**
	 * Preference key for the recommendation choice: read with default 0, set to 1 by Yes and to -1
	 * by No.
	 */
	private static final String KEY_RECOMMED_STATUS = "recommend_status";

	/**
	 * Preference key set true by onStopRequested; onServiceReady shows the panel again when it is
	 * true, even after an earlier choice, and then resets it.
	 */
	private static final String KEY_DOWNLOAD_APP_STOP = "download_app_stop";

	private GridView appGrid;

	private static final String APP_NAME = "download_app_name";

	@Inject
	protected DialogFactory mDialogFactory;

	@Inject
	protected MobileContentTransferUtils mMobileContentTransferUtils;

	protected TextView statusText;
	protected TextView countText;
	protected Button actionButton;
	protected TextView sizeText;
	protected ProgressBar progressBar;
	protected ImageView closeButton;
	protected Button yesButton;
	protected Button noButton;

	protected RelativeLayout recommendLayout;
	protected Dialog recommendDialog;

	protected View transferPanel;
	protected View resultPanel;

	protected String transferTitle;

	ApplicationRecomendationAdapter recommendAdapter;

	@Inject
	FileFactory mFileFactory;

	@Inject
	ApiConfigManager mApiConfigManager;

	protected ContentProgressAdapter progressAdapter;
	protected boolean dialogDismissed = false;
	protected boolean noClicked = false;
	protected List<String> recommendedApps;

	private int smsCount;
	/**
	 * Completed file count of the merged messages.sync row, refreshed on every progress callback.
	 */
	private int messagesCompleted;
	/**
	 * Once true, neither onTransferComplete's end path nor finishIfDone runs again, so
	 * onTransferEnd and finish happen at most once through them.
	 */
	private boolean finished = false;
	/**
	 * Set true only in onTransferComplete and required by finishIfDone, so a Yes/No choice alone
	 * cannot close the screen before completion.
	 */
	private boolean transferring = false;
	private boolean stopRequested = false;
	/**
	 * When true, onTransferComplete hands closing over to finishIfDone instead of finishing at
	 * once.
	 */
	public boolean recommendShown = false;
	protected ArrayList<String> selectedBundles = new ArrayList<String>();
	protected ArrayList<String> selectedNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recommendedApps = Arrays.asList(getResources().getStringArray(R.array.o));
		// Sum of the row counts of the SMS and MMS providers; countRows gives 0 for a provider
		// whose query returns no cursor.
		smsCount = (countRows(Uri.parse("content://sms")) + countRows(Uri.parse("content://mms")));
	}

	@Override
	protected final void initData() {

		// The adapter starts with no rows; updateTransferProgress later fills it through
		// setCategories, while this callback supplies the icons and titles.
		progressAdapter = new ContentProgressAdapter(new ItemCategory[] {}, this, new ContentProgressAdapter$Callback() {

			@Override
			public int getProgressIcon() {
				return R.drawable.r;
			}

			@Override
			public int getPendingIcon() {
				return R.drawable.c;
			}

			@Override
			public int getDoneIcon() {
				return R.drawable.cV;
			}

			@Override
			public int getCategoryIconResId(String category) {
				return AbstractTargetTransferInProgressActivity.getCategoryIcon(category);
			}

			@Override
			public String getCategoryTitle(String category) {
				String categoryLabel = getCategoryLabel(category, false);
				// Only the contacts category gets an extra string appended to its label.
				if ("contacts.sync".equals(category)) {
					categoryLabel = categoryLabel + " " + getString(R.string.kw);
				}
				return categoryLabel;
			}
		});
		statusText = (TextView) findViewById(R.id.hz);
		countText = (TextView) findViewById(R.id.dS);

		transferPanel = findViewById(R.id.bX);
		// Starts hidden; setProgressMode switches between this panel and resultPanel.
		transferPanel.setVisibility(View.INVISIBLE);
		resultPanel = findViewById(R.id.iy);
		progressBar = (ProgressBar) findViewById(R.id.hx);
		sizeText = (TextView) findViewById(R.id.dP);

		recommendLayout = (RelativeLayout) findViewById(R.id.C);

		ListView menu = (ListView) findViewById(R.id.fx);

		actionButton = (Button) findViewById(R.id.hy);
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onStopRequested();
			}
		});

		TextView recommendTitle = (TextView) findViewById(R.id.iR);
		// Each recommendation view is wired only when the layout contains it.
		if (recommendTitle != null) {
			recommendTitle.setText(getString(R.string.lI, getString(R.string.aB)));
		}
		yesButton = (Button) findViewById(R.id.bw);
		if (yesButton != null) {
			// Yes stays disabled until the first app is checked.
			yesButton.setEnabled(false);
		}
		noButton = (Button) findViewById(R.id.br);

		appGrid = (GridView) findViewById(R.id.eH);
		recommendAdapter = new ApplicationRecomendationAdapter(this, mLog, mApiConfigManager);
		if (appGrid != null) {

			appGrid.setAdapter(recommendAdapter);
			appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Toggles the tapped item's checkbox and keeps selectedBundles and
					// selectedNames in step, using the same position in the adapter's two lists.
					CheckBox cb = (CheckBox) view.findViewById(R.id.bL);
					cb.setChecked(!cb.isChecked());
					boolean checked = cb.isChecked();

					String item = recommendAdapter.packageNames.get(position);
					String name = recommendAdapter.appNames.get(position);
					if (checked) {
						selectedBundles.add(item);
						selectedNames.add(name);
					} else {
						selectedBundles.remove(item);
						selectedNames.remove(name);
					}

					// Store the selections as comma separated lists without brackets or spaces
					String toString = selectedBundles.toString();
					// Example: the list [a, b] prints as "[a, b]", and removing whitespace and
					// brackets leaves "a,b".
					String replaceAll = toString.replaceAll("[\\s\\[\\]]", "");
					mPreferencesEndPoint.putString(APP_BUNDLE, replaceAll);
					String nameString = selectedNames.toString();
					nameString = nameString.replaceAll("[\\s\\[\\]]", "");
					mPreferencesEndPoint.putString(APP_NAME, nameString);

					// Yes is enabled only while at least one app is selected.
					if ((selectedBundles != null) && (!selectedBundles.isEmpty())) {
						yesButton.setEnabled(true);
					} else {
						yesButton.setEnabled(false);
					}
					mLog.d(logTag, "onItemClick@@= " + replaceAll + "Names= " + nameString);
				}
			});

			// Yes hides the panel, records status 1, sends the selected names joined by commas to
			// analytics, and shows the timed dialog whose dismissal lets finishIfDone close the
			// screen.
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mLog.d(logTag, "onClickYES@@" + dialogDismissed);
					recommendLayout.setVisibility(View.GONE);
					mPreferencesEndPoint.putInt(KEY_RECOMMED_STATUS, 1);
					for (int i = 0; i < selectedNames.size(); i++) {
						mLog.d(logTag, "onClickYES@@ adding application into analytics " + selectedNames.get(i));
					}
					trackAnalytics("selectedapp", StringUtils.join(selectedNames, ','));
					trackAnalytics("appRecommendation", yesButton.getText().toString());
					showRecommendDialog();
				}
			});

			// No records status -1 and the recommendation_completed flag, so onServiceReady never
			// shows the panel again; finishIfDone closes the screen only if the transfer has
			// already completed.
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					noClicked = true;
					mLog.d(logTag, "onClickNO@@" + noClicked);
					recommendLayout.setVisibility(View.GONE);
					mPreferencesEndPoint.putInt(KEY_RECOMMED_STATUS, -1);
					mPreferencesEndPoint.putBoolean("recommendation_completed", true);
					trackAnalytics("appRecommendation", noButton.getText().toString());
					finishIfDone();
				}
			});
		}

		closeButton = (ImageView) findViewById(R.id.fg);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSkipClicked();
			}
		});

		menu.setAdapter(progressAdapter);
	}

	/**
	 * The empty override means Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// The recommendation adapter registered a receiver, which must be released before the
		// activity goes away.
		if (recommendAdapter != null) {
			recommendAdapter.unregisterReceiver();
		}
		super.onDestroy();
	}

	/**
	 * Shows an untitled dialog on a transparent background that closes itself after 3000 ms; any
	 * dismissal, timed or by the user, sets dialogDismissed and calls finishIfDone.
	 */
	protected final void showRecommendDialog() {

		String format = getString(R.string.lK, getString(R.string.aB));
		LayoutInflater inflater = LayoutInflater.from(this);
		View inflatedLayout = inflater.inflate(R.layout.bN, null);
		recommendDialog = new Dialog(this);
		recommendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recommendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		recommendDialog.setContentView(inflatedLayout);
		TextView textTitle = (TextView) recommendDialog.findViewById(R.id.dm);
		textTitle.setText(format);
		recommendDialog.show();

		// Created without a looper argument, so it posts to the calling thread's looper; the Yes
		// click listener calls this on the UI thread.
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				recommendDialog.dismiss();
			}
		};
		recommendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mLog.d(logTag, "onDismiss");
				dialogDismissed = true;
				finishIfDone();
			}
		});
		handler.postDelayed(r, 3000);
	}

	/**
	 * Switches to progress mode, decides whether to show the recommendation panel, and schedules a
	 * one-off completion check.
	 */
	@Override
	protected final void onServiceReady() {

		super.onServiceReady();

		setProgressMode(true);

		int recommendStatus = mPreferencesEndPoint.getInt(KEY_RECOMMED_STATUS, 0);
		boolean downloadAppStop = mPreferencesEndPoint.getBoolean(KEY_DOWNLOAD_APP_STOP);

		boolean recommendationCompleted = mPreferencesEndPoint.getBoolean("recommendation_completed");
		// The panel appears only when the boolean resource is true, No was never pressed, the
		// layout and adapter exist, the adapter has at least one package, and either no choice is
		// stored yet or a stop was requested. Example: status 1 after Yes with no stop keeps it
		// hidden.
		if (getResources().getBoolean(R.bool.a)) {
			if (!recommendationCompleted && recommendLayout != null && recommendAdapter != null && recommendAdapter.packageNames.size() > 0) {
				if (recommendStatus == 0 || downloadAppStop) {
					// Cleared so the panel comes back only after another stop.
					mPreferencesEndPoint.putBoolean(KEY_DOWNLOAD_APP_STOP, false);
					recommendLayout.setVisibility(View.VISIBLE);
					recommendShown = true;
				}
			}
		}

		// After 10000 ms the screen completes if every category is already done, without waiting
		// for another progress callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean done = true;
				for (ItemCategory category : mMobileContentTransfer.getItemCategories()) {
					if (!category.isDone()) {
						done = false;
						break;
					}
				}
				if (done) {
					onTransferComplete();
				}
			}
		}, 10000);
	}

	/**
	 * Disables the action button so the stop cannot be triggered twice, and saves the stop flag so
	 * the recommendation panel can show again later.
	 */
	public final void onStopRequested() {
		actionButton.setEnabled(false);
		refreshProgressAsync();
		stopRequested = true;
		mPreferencesEndPoint.putBoolean(KEY_DOWNLOAD_APP_STOP, stopRequested);
		if (mFeedbackManager != null) {
			mFeedbackManager.handleScoringEvent(7);
			mFeedbackManager.handleScoringEvent(14);
		}
		// The transfer service cancels the transfer and tells the old phone, off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (transferService != null) {
						transferService.cancelRestore();
					}
				} catch (RemoteException e) {
					// the screen shows the transfer as stopped all the same
				}
			}
		}).start();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onTransferCancelled();
			}
		});
	}

	/**
	 * true shows resultPanel, hides transferPanel and enables the action button; false does the
	 * opposite. The same flag goes to setRecommendVisible.
	 */
	private void setProgressMode(boolean flag) {
		transferPanel.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
		resultPanel.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		actionButton.setEnabled(flag);
		setRecommendVisible(flag);
	}

	/**
	 * Converts the categories into display rows on the calling thread, then applies every view
	 * change on the UI thread.
	 */
	@Override
	protected final void updateTransferProgress(final AllTransferableCategories categories, final long progress, final TransferableCategory category, final long transferredBytes,
			final long totalBytes) {
		final ItemCategory[] categorys;
		final MobileContentTransferUtils mobileUtils = mMobileContentTransferUtils;
		List<ItemCategory> transferableList = new ArrayList<ItemCategory>();
		// Zero accumulator that the messaging branch adds onto.
		ItemCategory messagingsCategory = new ItemCategory(null, 0, 0, 0, 0, 0);
		int messagingsIndex = -1;
		// All messaging categories are merged into a single "messages.sync" entry
		for (int i = 0; i < categories.size(); i++) {
			TransferableCategory category1 = categories.get(i);
			if (MobileContentTransferUtils.isMessagingCategory(category1.getName())) {
				// Adds each messaging category's count, transferred files, size and size minus
				// remaining bytes. Example: 10 files, 4 sent, 1000 bytes, 600 remaining, plus 2
				// files, 1 sent, 500 bytes, 500 remaining gives 12 files, 5 done, 1500 bytes, 400
				// done.
				messagingsCategory = new ItemCategory("messages.sync", messagingsCategory.getTotalFiles() + category1.getCount(), messagingsCategory.getCompletedFiles()
						+ category1.getTransferredFiles(), 0, messagingsCategory.getTotalBytes() + category1.getSizeInBytes(), messagingsCategory.getCompletedBytes() + category1.getSizeInBytes()
						- category1.getRemaining());
				// The merged row is added on the first messaging category, and later ones replace
				// the entry at messagingsIndex with the new totals.
				if (messagingsIndex == -1) {
					transferableList.add(messagingsCategory);
					messagingsIndex = i;
				} else {
					transferableList.set(messagingsIndex, messagingsCategory);
				}
			} else {
				transferableList.add(new ItemCategory(category1.getName(), category1.getCount(), category1.getTransferredFiles(), 0, category1.getSizeInBytes(), category1.getSizeInBytes()
						- category1.getRemaining()));
			}

		}
		Collections.sort(transferableList, new ItemCategorySortComparator());
		categorys = transferableList.toArray(new ItemCategory[transferableList.size()]);
		for (int i = 0; i < categorys.length; i++) {
			if (categorys[i].getName().toString().contains("messages.sync")) {
				messagesCompleted = categorys[i].getCompletedFiles();
			}

		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressAdapter.setCategories(categorys);

				// Shows free space on the sync folder minus totalBytes, clamped at 0. Example:
				// 5000 bytes available and 8000 total shows 0.
				String syncFolderPath = MobileContentTransferUtils.getSyncFolder().getAbsolutePath();
				if (!TextUtils.isEmpty(syncFolderPath)) {
					long availableBytes = mMobileContentTransferUtils.getAvailableBytes(mFileFactory.createFile(syncFolderPath));
					long remainingBytes = availableBytes - totalBytes;
					remainingBytes = remainingBytes <= 0 ? 0 : remainingBytes;
					String remainingSize = MobileContentTransferUtils.formatSize(remainingBytes);
					sizeText.setText(remainingSize);
				}

				// Completes as soon as every category is done, even before categories itself
				// reports completion.
				boolean done = true;
				for (ItemCategory category : mMobileContentTransfer.getItemCategories()) {
					if (!category.isDone()) {
						done = false;
						break;
					}
				}
				if (done) {
					onTransferComplete();
				}

				// Bar and text are updated only while both byte counts are positive; a complete
				// set of categories ends the transfer instead.
				if (!categories.isComplete()) {
					if (transferredBytes > 0 && totalBytes > 0) {
						int total;
						int completed;
						// Scale down to kilobytes when the values don't fit in an int
						if (totalBytes > Integer.MAX_VALUE) {
							// Example: 3,000,000,000 bytes exceeds 2,147,483,647, giving a maximum
							// of 2,929,687; both values are divided by 1024, so the filled
							// fraction stays the same.
							total = (int) (totalBytes / 1024L);
							completed = (int) (transferredBytes / 1024L);
						} else {
							total = (int) totalBytes;
							completed = (int) transferredBytes;
						}

						// The count text is the formatted duration, the title and, if the boolean
						// resource is true, "sent/count" for the current category.
						if (progress > 0 && category != null && category.getTransferredFiles() > 0) {
							String progressTotal = "";
							if (getResources().getBoolean(R.bool.V)) {
								progressTotal = String.format("%d/%d", category.getTransferredFiles(), category.getCount());
							}
							countText.setText(String.format("%s %s %s", mobileUtils.formatDuration(progress), transferTitle, progressTotal));
						}
						// With no current category, an empty name is passed to the label lookup.
						String requestCategory = category != null ? category.getName() : "";
						CharSequence status = getString(getStatusStrings()[0], getCategoryLabel(requestCategory, false));
						statusText.setText(status);
						// Maximum and progress are set only when positive, so a zero value leaves
						// the bar as it was.
						if (total > 0) {
							progressBar.setMax(total);
						}
						if (completed > 0) {
							progressBar.setProgress(completed);
						}
					}
				} else {
					onTransferComplete();
				}
			}
		});
	}

	/**
	 * Synchronized because the timer in onServiceReady and the progress callbacks can call it
	 * repeatedly. It fills the bar (max 1, progress 1) and shows the second status string. Then it
	 * either defers to finishIfDone when recommendations were shown, or finishes once directly.
	 */
	final synchronized void onTransferComplete() {
		setProgressMode(false);
		transferring = true;
		progressBar.setMax(1);
		progressBar.setProgress(progressBar.getMax());
		statusText.setText(getStatusStrings()[1]);
		mLog.d(logTag, "finish activity when done..");
		if (recommendShown) {
			mLog.d(logTag, "finish activity for transfer complete before recommend button selected");
			finishIfDone();
		} else {
			if (!finished) {
				finished = true;
				onTransferEnd();
				// ComposeSMSActivity (the default-messaging-app component) exists from API level 19.
				if (Build.VERSION.SDK_INT >= 19) {
					try {
						getPackageManager().setComponentEnabledSetting(
								new ComponentName(getPackageName(), "com.bridato.syncdrive.android.ui.p2p.activities.ComposeSMSActivity"),
								PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Failures are only printed, so finish still runs.
				try {
					getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.bridato.syncdrive.android.model.nab.AccountAuthenticatorService"),
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				} catch (Exception e) {
					e.printStackTrace();
				}

				finish();
			}
		}
	}

	private int countRows(Uri uri) {
		int rowcount = 0;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			// The count is read straight from the cursor, and the cursor is closed before
			// returning.
			cursor.moveToFirst();
			rowcount = cursor.getCount();
			cursor.close();
		}
		return rowcount;
	}

	/**
	 * Closes the screen only if it has not already finished, onTransferComplete has run, and the
	 * dialog was dismissed or No was pressed. The pass result is recorded if at least one category
	 * is done. The flags are then reset before onTransferEnd and finish.
	 */
	final void finishIfDone() {
		if (!finished) {
			if (transferring && (dialogDismissed || noClicked)) {
				boolean done = false;
				if (mFeedbackManager != null) {
					for (ItemCategory category : mMobileContentTransfer.getItemCategories()) {
						if (category.isDone()) {
							done = true;
							break;
						}
					}
					if (done) {
						mFeedbackManager.handleScoringEvent(6);
						mFeedbackManager.setLastResult("Pass");
					}
				}
				finished = true;
				dialogDismissed = false;
				noClicked = false;
				transferring = false;
				onTransferEnd();
				finish();
			}
		}
	}

	/**
	 * Index 0 is a format filled with the current category label while transferring; index 1 is
	 * shown on completion, so at least two entries are needed.
	 */
	protected abstract int[] getStatusStrings();

	protected abstract void onTransferCancelled();

	protected abstract void onTransferEnd();

	protected abstract void onSkipClicked();

	protected abstract void onRecommendationShown();

	/**
	 * Receives the same flag as setProgressMode: true while in progress mode, false on completion.
	 */
	protected abstract void setRecommendVisible(boolean flag);
}
