/*
 * Drives the restore through fragments that replace one another in the restore_container view.
 * onCreate checks the certificate extra, then, on a fresh start, loadFolders asks for the backup
 * folders on a worker thread and posts the result to the UI thread. Several folders show the
 * folder choice, whose onFolderSelected leads to scan; one or none goes straight to scan.
 * onScanCompleted swaps in the action fragment and hands it the scan data, and onRestoreStarted
 * records the start in preferences. mActivityDestroyed is written by onDestroy and read by the
 * posted folder result; setUpViews and refreshViews are empty because the fragments build the
 * views.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreActionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreActionFragment$RestoreActionListener;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreFolderFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreFolderSelectionListener;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreScanListener;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreScannerFragment;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * Restore of backed-up content to this phone, in three steps: pick the vault's backup folder
 * (only when there is more than one), scan it (RestoreScannerFragment counts the media, messages and calls),
 * then choose what to restore (RestoreActionFragment starts the restore). Opened from the tools
 * list and from the "restore available" notification (extra called_from_notification, with the
 * app's certificate in cert_bytes).
 */
public class RestoreActivity extends MainActivity implements RestoreScanListener, RestoreFolderSelectionListener,
        RestoreActionFragment$RestoreActionListener {

    /**
     * Supplies the app's own certificate bytes that a notification's cert_bytes must equal.
     */
    @Inject
    PackageSignatureHelper mSignatureHelper;
    @Inject
    RestoreUtils mRestoreUtils;

    /**
     * Lets the posted folder result tell that the screen was destroyed while the server was asked.
     */
    private boolean mActivityDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        byte[] certBytes = getIntent().getByteArrayExtra("cert_bytes");
        // Only checked when the extra is present, so an opening without cert_bytes skips it; bytes
        // that differ close the screen before any view is set.
        if (certBytes != null && !Arrays.equals(certBytes, mSignatureHelper.getCertificateBytes())) {
            finish();
            return;
        }
        setContentView(R.layout.restore_activity);
        setActionBarTitle(R.string.restore_title);
        // After recreation the fragment manager puts back the step that was showing, so folders
        // are loaded only when the container is empty; otherwise that step would be replaced by a
        // new folder list.
        if (getSupportFragmentManager().findFragmentById(R.id.restore_container) == null) {
            loadFolders();
        }
        mUIInitialised = true;
    }

    @Override
    protected void onDestroy() {
        mActivityDestroyed = true;
        super.onDestroy();
    }

    /**
     * Lists the vault's backup folders off the UI thread (it asks the server), then shows the
     * folder choice or scans the only folder.
     */
    private void loadFolders() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<RestoreUtils.MobileFolder> found;
                try {
                    // Runs on the "RestoreFolders" thread because listing the folders asks the
                    // server.
                    found = mRestoreUtils.getMobileFolders();
                } catch (ModelException e) {
                    mLog.w("RestoreActivity", "backup folders not listed: ", e);
                    // null marks failure, kept apart from an empty list, which still leads to a
                    // scan.
                    found = null;
                }
                // Copied into a final local so the inner runnable can capture it.
                final ArrayList<RestoreUtils.MobileFolder> folders = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The answer can arrive after the screen finished or was destroyed;
                        // nothing is shown then.
                        if (isFinishing() || mActivityDestroyed) {
                            return;
                        }
                        if (folders == null) {
                            Toast.makeText(getApplicationContext(), R.string.restore_folders_failed, Toast.LENGTH_LONG).show();
                            finish();
                        } else if (folders.size() > 1) {
                            Bundle arguments = new Bundle();
                            arguments.putParcelableArrayList("folders", folders);
                            show(new RestoreFolderFragment(), arguments);
                        } else {
                            // For example 3 folders give the choice above, 1 folder is scanned
                            // directly, and 0 folders scan with no folder.
                            scan(folders.isEmpty() ? null : folders.get(0));
                        }
                    }
                });
            }
        }, "RestoreFolders").start();
    }

    private void scan(RestoreUtils.MobileFolder folder) {
        Bundle arguments = new Bundle();
        // With no folder the scanner gets an argument bundle without a "folder" entry.
        if (folder != null) {
            arguments.putParcelable("folder", folder);
        }
        show(new RestoreScannerFragment(), arguments);
    }

    private void show(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        // replace keeps one step in the container; commitAllowingStateLoss lets a result that
        // arrives after the state was saved still commit instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.restore_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onFolderSelected(RestoreUtils.MobileFolder folder) {
        scan(folder);
    }

    @Override
    public void onScanCompleted(MediaRestoreScanState scanState, MessagesCounts messagesCounts) {
        if (isFinishing()) {
            return;
        }
        RestoreActionFragment actionFragment = new RestoreActionFragment();
        show(actionFragment, new Bundle());
        // Runs the pending commit now, so the fragment is attached before its data is set.
        getSupportFragmentManager().executePendingTransactions();
        actionFragment.setRestoreData(scanState, messagesCounts);
        actionFragment.revealDetailsView(0);
    }

    /**
     * The restore offer has been taken up, so the "restore available" check is not repeated.
     */
    @Override
    public void onRestoreStarted() {
        // Marks the restore offer taken up so the "restore available" check is not made again.
        mBasePreferencesEndPoint.putBoolean("restore_notif_chk_attempted", true);
    }

    /**
     * Empty: the fragments hold this screen's views, so an auth answer or refresh changes nothing
     * here.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean offlineMode) {
    }

    @Override
    protected void refreshViews(boolean forceRefresh) {
    }

    @Override
    protected Object getScreenTag() {
        return "Restore";
    }
}
