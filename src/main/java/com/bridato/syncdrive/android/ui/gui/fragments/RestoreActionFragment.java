/*
 * Lets the user pick what to restore, then starts the restore. setRestoreData stores the scan
 * state and message counts and posts SummaryUpdateRunnable to the UI thread, which fills the four
 * file groups, the two message sections, the totals and the restore button; any other click in the
 * selection view posts it again. The restore button refuses while a restore or download is
 * running. Otherwise it may detour through a roaming screen when Wi-Fi is off, and through a
 * default messaging app question when messages are selected. Those screens return through
 * onActivityResult, which creates and runs the restore task from collectSelectedItems.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.Constants;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.RestoreTaskFactory;
import com.bridato.syncdrive.android.ui.gui.activities.RoamingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.widget.RestoreActionView;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class RestoreActionFragment extends AbstractBaseFragment implements View.OnClickListener, Constants {

    @Inject
    Converter mConverter;

    @Inject
    DefaultMessagingAppUtils mDefaultMessagingAppUtils;

    @Inject
    DebugProperties mDebugProperties;

    @Inject
    PermissionManager mPermissionManager;

    @Inject
    WifiStatusProvider mWifiStatusProvider;

    @Inject
    RestoreTaskFactory mRestoreTaskFactory;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    DownloadDescriptionItemHolder mDownloadDescriptionItemHolder;

    @Inject
    DownloadQueue mDownloadQueue;

    @Inject
    WarningFactory mWarningFactory;

    @Inject
    @Named("download")
    TransferStatusActivityUtils mDownloadStatusActivityUtils;

    RestoreActionView restoreActionView;

    Button restoreButton;

    private Button cancelButton;

    /**
     * Null until setRestoreData is called; while it is null, the summary skips both message
     * sections.
     */
    MessagesCounts messagesCounts;

    /**
     * Starts visible and can be overridden by the fragment_visibility argument; onCreateView
     * applies it to the view.
     */
    private int visibility = View.VISIBLE;
    /**
     * Null until setRestoreData is called. While it is null the summary leaves the file groups as
     * they are, and collectSelectedItems needs it as soon as any group is selected.
     */
    MediaRestoreScanState scanState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            visibility = getArguments().getInt("fragment_visibility", View.VISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container, no view is made and null is returned, so getView stays null and
        // revealDetailsView only updates the field.
        if (container != null) {
            view = inflater.inflate(R.layout.restore_action_fragment, null);
            restoreActionView = (RestoreActionView) view.findViewById(R.id.restore_action_view);
            restoreActionView.setOnSelectionClickListener(this);
            cancelButton = (Button) view.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(this);
            restoreButton = (Button) view.findViewById(R.id.restore_button);
            restoreButton.setOnClickListener(this);
            view.setVisibility(visibility);
        }
        return view;
    }

    public final void revealDetailsView(final int time) {
        // Set first so that a view created after this call also starts visible.
        visibility = View.VISIBLE;
        View view = getView();
        // Nothing is shown when there is no view or no restore_details child.
        final View details = view != null ? view.findViewById(R.id.restore_details) : null;
        if (details != null) {
            details.setVisibility(View.VISIBLE);
        }
    }

    public final void setRestoreData(MediaRestoreScanState data, MessagesCounts counts) {
        scanState = data;
        messagesCounts = counts;
        updateSummaryUi();
    }

    void updateSummaryUi() {
        Activity activity = getActivity();
        // Skipped when detached. SummaryUpdateRunnable checks again when it runs, because the
        // fragment may detach in between.
        if (activity != null) {
            activity.runOnUiThread(new SummaryUpdateRunnable(this));
        }
    }

    /**
     * A count the message store did not give is 0.
     */
    static int count(Integer count) {
        return count != null ? count.intValue() : 0;
    }

    static long totalSize(List<? extends DescriptionItem> items) {
        // Sums getSize over the list, and an empty list gives 0. Example: sizes 100, 250 and 0
        // give 350.
        long total = 0l;
        for (DescriptionItem item : items) {
            total += item.getSize();
        }
        return total;
    }

    static CharSequence totalSizeText(RestoreActionFragment fragment,
                                      long totalFileSize,
                                      long totalMessageSize) {
        CharSequence resText;
        // The estimated time is size divided by rate, with each term truncated to a whole number
        // before formatting. Example: file size 2500 at rate 1000 and message size 900 at rate 400
        // give 2 + 2 = 4; when the resource flag counts files only, the result is 2.
        if (fragment.getResources().getBoolean(R.bool.restore_totals_files_only)) {
            resText = fragment.mDownloadStatusActivityUtils.formatDuration(
                    (long) ((double) totalFileSize / fragment.mApiConfigManager.getFileTransferRate()));
        } else {
            resText = fragment.mDownloadStatusActivityUtils.formatDuration(
                    (long) ((double) totalFileSize / fragment.mApiConfigManager.getFileTransferRate()) +
                            (long) ((double) totalMessageSize / fragment.mApiConfigManager.getMessageTransferRate()));
        }
        return resText;
    }

    CharSequence formatSizeAndCount(long weight, long totalSize) {
        // The duration is size over weight, truncated; for example, a size of 5000 with weight
        // 2000 gives 2. A weight of 0 does not throw because the division is done in double: a
        // size of 0 gives NaN, cast to 0, and a positive size gives infinity, cast to
        // Long.MAX_VALUE.
        long duration = (long) ((double) totalSize / weight);
        StringBuilder builder = new StringBuilder();
        builder.append(mDownloadStatusActivityUtils.formatDuration(duration));
        builder.append(", ");
        // A long widened to double and rounded back is unchanged for sizes up to 2^53.
        builder.append(Converter.formatSize(Math.round((double) totalSize)).toString());
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        // The restore button, the cancel button and any other view that reports here, such as the
        // rows of restoreActionView, are told apart by id.
        int id = v.getId();
        FragmentActivity activity = getActivity();
        if (id == R.id.restore_button) {
            if (activity != null) {

				/*
                 *  Prevent users to start a Restore while another one is running
				 */
                if (mDownloadDescriptionItemHolder.isRestoreRunning()) {
                    showRestoreWarning("cant_restore_restore_in_progress");
                }
				/*
                 * Prevent users to start a Restore while a download is running
				 */
                else if (mDownloadQueue.isDownloadRunning()) {
                    showRestoreWarning("cant_restore_download_in_progress");
                } else {
                    // The host is told before the Wi-Fi check, so it hears of the start even when
                    // the roaming screen comes next.
                    if (activity instanceof RestoreActionFragment$RestoreActionListener) {
                        RestoreActionFragment$RestoreActionListener mRestoreActionListener =
                                (RestoreActionFragment$RestoreActionListener) activity;
                        mRestoreActionListener.onRestoreStarted();
                    }
                    // Without Wi-Fi the roaming screen is shown first, and its result under
                    // request code 49182 resumes the flow in onActivityResult.
                    if (!mWifiStatusProvider.isWifiConnected()) {
                        Intent roamingIntent = new Intent(getActivity(), RoamingActivity.class);
                        roamingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        roamingIntent.putExtra("CUSTOM_TITLE", getString(R.string.restore_roaming_title));
                        roamingIntent.putExtra("CUSTOM_TEXT", getString(R.string.restore_roaming_text));
                        startActivityForResult(roamingIntent, 49182);
                        return;
                    }
                    if (restoreActionView.isMessagesSelected()) {
                        // When the question screen is opened, the restore continues from its
                        // answer under 49183.
                        if (!ensureDefaultMessagingApp()) {
                            return;
                        }
                        mRestoreTaskFactory.createRestoreTask(collectSelectedItems(), messagesCounts,
                                                                       restoreActionView.isMessagesSelected(),
                                                                       restoreActionView.isOtherMessagesSelected(), true).execute();
                    } else {
                        mRestoreTaskFactory.createRestoreTask(collectSelectedItems(), messagesCounts,
                                                                       restoreActionView.isMessagesSelected(),
                                                                       restoreActionView.isOtherMessagesSelected(), true).execute();
                    }
                }
                // Reached after a warning and after a task has started. The roaming and
                // messaging-app detours return earlier, so the activity stays alive to receive
                // their results.
                activity.finish();
            }
        } else if (id == R.id.cancel_button) {
            if (activity != null) {
                activity.finish();
            }
        } else {
            // Every other click, such as a selection change in restoreActionView, recomputes the
            // summary and the totals.
            updateSummaryUi();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Answer to the default messaging app question. If accepted, messages are restored. If
        // declined, a toast is shown and the rest is restored with messages off, keeping the
        // other-messages choice.
        if (requestCode == 49183) {
            if (resultCode == Activity.RESULT_OK) {
                mRestoreTaskFactory.createRestoreTask(collectSelectedItems(), messagesCounts,
                        true, restoreActionView.isOtherMessagesSelected(), false).execute();
                getActivity().finish();
            } else {
                mToastFactory.makeToast(getString(R.string.default_app_declined_message, getString(R.string.app_name)),
                        Toast.LENGTH_LONG).show();
                mRestoreTaskFactory.createRestoreTask(collectSelectedItems(), messagesCounts,
                        false, restoreActionView.isOtherMessagesSelected(), false).execute();
                getActivity().finish();
            }
        } else if (requestCode == 49182) {
            // Any roaming result other than RESULT_OK leaves the activity open with nothing
            // started.
            if (resultCode == Activity.RESULT_OK) {
                if (restoreActionView.isMessagesSelected()) {
                    // If the question screen opens here, its answer comes back through the 49183
                    // branch, and that branch finishes the activity.
                    if (ensureDefaultMessagingApp()) {
                        mRestoreTaskFactory.createRestoreTask(collectSelectedItems(), messagesCounts,
                                restoreActionView.isMessagesSelected(), restoreActionView.isOtherMessagesSelected(), false).execute();
                        getActivity().finish();
                    }
                } else {
                    mRestoreTaskFactory.createRestoreTask(collectSelectedItems(), messagesCounts,
                            restoreActionView.isMessagesSelected(), restoreActionView.isOtherMessagesSelected(), false).execute();
                    getActivity().finish();
                }
            }
        }
        // Every request code, handled or not, is passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void showRestoreWarning(String jobType) {
        // jobType is passed to the warning factory, and the warning screen is started from the
        // host activity, which the restore click then finishes.
        Intent intent = mWarningFactory.createWarningIntent(getActivity(), jobType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    /**
     * Collects the items of the scan state that the user has selected for restore.
     */
    private ArrayList<DescriptionItem> collectSelectedItems() {
        ArrayList<DescriptionItem> list = new ArrayList<>();
        // Groups are appended in order, first to fourth. An unselected group adds nothing, and
        // with no group selected the list is empty.
        if(restoreActionView.isFirstGroupSelected()) {
            list.addAll(scanState.getFirstGroup());
        }
        if(restoreActionView.isSecondGroupSelected()) {
            list.addAll(scanState.getSecondGroup());
        }
        if(restoreActionView.isThirdGroupSelected()) {
            list.addAll(scanState.getThirdGroup());
        }
        if(restoreActionView.isFourthGroupSelected()) {
            list.addAll(scanState.getFourthGroup());
        }

        return list;
    }

    // Asks the user to make this app the default messaging app when needed; returns true if the restore can go on now.
    @SuppressLint({"InlinedApi", "NewApi"})
    private boolean ensureDefaultMessagingApp() {
        Activity activity = getActivity();
        // With no activity attached, when the check is not supported, or when no change is needed,
        // this returns true and the restore goes on without asking; the debug override value is
        // passed to isSupported.
        if (activity != null && mDefaultMessagingAppUtils.isSupported(
                mDebugProperties.getBooleanOverrideValue(DebugProperties.FORCE_NEED_TO_BE_DEFAULT_SMS_APP, false))
                && mDefaultMessagingAppUtils.needsDefaultAppChange()) {
            Intent setDefaultSmsAppIntent = new Intent(activity.getApplicationContext(),
                    SetDefaultMessagingAppQuestionActivity.class);
            // Returning false makes callers stop; the restore then resumes in onActivityResult.
            startActivityForResult(setDefaultSmsAppIntent, 49183);
            return false;
        }
        return true;
    }
}
