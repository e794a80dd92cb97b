/*
 * Requests transfer progress from the bound transfer service and turns each progress broadcast
 * into an update for the screen. The receiver forwards the broadcast's bundle to a handler, and
 * the handler derives a smoothed byte rate, an estimated time remaining and the category in
 * progress, then passes them to updateTransferProgress. onCreate calls initViews and then
 * initData. onServiceReady registers the receiver, creates the handler and then asks the service
 * to start sending progress. Subclasses supply the views, the restore-mode and bind flags, and
 * what to do when there is no progress data.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.utilities.WireStatistic;

public abstract class AbstractTransferInProgressActivity extends ContentTransferBaseActivity {

    /**
     * Created and registered once, by the first onServiceReady call; it stays null until then, so
     * onDestroy only unregisters it when it exists.
     */
    private BroadcastReceiver receiver;

    /**
     * Built in onServiceReady on the calling thread's looper; it receives message 245 with the
     * progress bundle from the receiver.
     */
    Handler handler;

    /**
     * Built the same way as the per-update deltas below (elapsed time, then bytes), so the rate
     * starts from a sample of 524288 bytes over 1000 before any real delta is added.
     */
    WireStatistic wireStatistic = new WireStatistic(1000L, 524288L);

    /**
     * Zero means no rate yet, and the next reading is then taken as it is, without smoothing.
     */
    double smoothedBytesPerSecond = 0.0;

    boolean firstProgress = true;

    long lastBytesTransferred = 0;

    /**
     * Zero means no earlier update, so the first progress message records a baseline and adds no
     * delta.
     */
    long lastUpdateTime = 0;

    @Override
    protected void onCreate(Bundle instanceBundle) {
        super.onCreate(instanceBundle);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the null check covers an activity destroyed before onServiceReady ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onServiceReady() {
        try {
            IntentFilter filter = createProgressFilter();

            // A second onServiceReady call reuses the existing receiver rather than registering it
            // twice.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only the "progress" bundle extra is forwarded, so all parsing happens on
                        // the handler's thread.
                        Message msg = handler.obtainMessage(245);
                        msg.setData(intent.getBundleExtra("progress"));
                        handler.sendMessage(msg);
                    }
                };

                registerReceiver(receiver, filter);
            }

            if (handler == null) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 245: {
                                Bundle b = msg.getData();
                                Status status = (Status)b.getSerializable("item_status");
                                AllTransferableCategories transferables = (AllTransferableCategories)b
                                        .getSerializable("tallies");
                                String categoryName = b.getString("item_category_name");
                                // When the broadcast carries only a Status, the tallies are built
                                // from its categories; with neither, the update falls through to
                                // onNoProgressData.
                                if (status != null && transferables == null) {
                                    transferables = MobileContentTransferUtils.toTransferableCategories(status
                                            .getCategories());
                                }

                                if (transferables != null && wireStatistic != null) {
                                    long timeDelta, totalBytesDelta;
                                    // Example: a previous update at 10000 ms with 4000 bytes and
                                    // this one at 12000 ms with 9000 bytes add a delta of 2000 ms
                                    // and 5000 bytes.
                                    if (lastUpdateTime > 0) {
                                        timeDelta = System.currentTimeMillis() - lastUpdateTime;
                                        totalBytesDelta = transferables.getBytesTransferred()
                                                - lastBytesTransferred;
                                        WireStatistic wireDelta = new WireStatistic(timeDelta, totalBytesDelta);
                                        wireStatistic.add(wireDelta);
                                    }

                                    // Recorded after the delta so the next message measures from
                                    // this one.
                                    lastUpdateTime = System.currentTimeMillis();
                                    lastBytesTransferred = transferables.getBytesTransferred();
                                    if (firstProgress) {
                                        firstProgress = false;
                                    }

                                    long totalBytesSize = transferables.getSizeInBytes();
                                    long totalBytesTransferred = transferables.getBytesTransferred();
                                    long totalBytesRemaining = transferables.getBytesRemaining();

                                    // exponential smoothing of the measured transfer rate
                                    if (smoothedBytesPerSecond > 0.0) {
                                        // Example: a smoothed rate of 1000 and a new reading of
                                        // 2000 give 995 + 10 = 1005, so the estimate stays stable.
                                        smoothedBytesPerSecond = 0.995 * smoothedBytesPerSecond
                                                                 + 0.005 * wireStatistic.getBytesPerSecond();
                                    } else {
                                        // Also used while the measured rate is zero, so smoothing
                                        // only starts after the first nonzero reading.
                                        smoothedBytesPerSecond = wireStatistic.getBytesPerSecond();
                                    }

                                    // In milliseconds; it stays 0 when nothing remains or no rate
                                    // is known yet. Example: 3000000 bytes left at 1500 bytes per
                                    // second give 2000 s, or 2000000 ms.
                                    long timeRemaining = 0;
                                    if (totalBytesRemaining > 0 && smoothedBytesPerSecond > 0.0) {
                                        timeRemaining = (long)((totalBytesRemaining / smoothedBytesPerSecond) * 1000.0);
                                    }

                                    // Stays null when the broadcast names no category or when no
                                    // tally has that exact name.
                                    TransferableCategory category = null;
                                    if (!TextUtils.isEmpty(categoryName)) {
                                        if (!MobileContentTransferUtils.isMessagingCategory(categoryName)) {
                                            for (int i = 0; i < transferables.size(); i++) {
                                                if (transferables.get(i).getName().equals(categoryName)) {
                                                    category = transferables.get(i);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // all messaging categories are reported as one combined category
                                            int count = 0, transferredFiles = 0;
                                            // Example: two messaging categories with counts 3 and
                                            // 5 give one "messages.sync" category with count 8;
                                            // size, remaining and transferred files are summed the
                                            // same way.
                                            long sizeInBytes = 0, remaining = 0;
                                            for (int i = 0; i < transferables.size(); i++) {
                                                TransferableCategory t = transferables.get(i);
                                                if (MobileContentTransferUtils.isMessagingCategory(t.getName())) {
                                                    count += t.getCount();
                                                    sizeInBytes += t.getSizeInBytes();
                                                    remaining += t.getRemaining();
                                                    transferredFiles += t.getTransferredFiles();
                                                }
                                            }
                                            category = new TransferableCategory("messages.sync", count, sizeInBytes, remaining);
                                            category.setTransferredFiles(transferredFiles);
                                        }
                                    }
                                    updateTransferProgress(transferables, timeRemaining, category,
                                            totalBytesTransferred, totalBytesSize);
                                } else {
                                    onNoProgressData();
                                }

                                // True marks message 245 as handled; any other code returns false
                                // and is left to the Handler's own handling.
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            // A RemoteException from this call or from building the filter ends setup; it is logged
            // and reported through onNoProgressData.
            startProgressService();
        } catch (RemoteException e) {
            Log.e("AbstractTransferInProgressActivity", "requestProgress failed", e);
            onNoProgressData();
        }
    }

    /**
     * The action string must match the one passed to requestProgress in startProgressService, so a
     * subclass that overrides one has to keep the other in step.
     */
    protected IntentFilter createProgressFilter() {
        return new IntentFilter("com.minonia.p2p.TRANSFER_PROGRESS");
    }

    protected void startProgressService() throws RemoteException {
        int useThreshold = 5120;
        // Sends the sync folder's absolute path, the progress and cancel actions, the threshold,
        // and the subclass's bind and restore-mode flags to the service.
        this.transferService.requestProgress(MobileContentTransferUtils.getSyncFolder().getAbsolutePath(),
                "com.minonia.p2p.TRANSFER_PROGRESS", "com.minonia.p2p.CANCEL_RESTORE", useThreshold,
                bindToTransferService(), isRestoreMode());
    }

    /**
     * Makes the remote call on a new thread so the caller is not blocked; it does nothing while
     * transferService is still null.
     */
    public final void refreshProgressAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (transferService != null) {
                        transferService.refreshProgress();
                    }
                } catch (RemoteException e) {
                    // a failed refresh is ignored
                }
            }
        }).start();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract boolean bindToTransferService();

    /**
     * Called on the handler's thread; timeRemaining is in milliseconds with 0 meaning unknown, and
     * the category may be null.
     */
    protected abstract void updateTransferProgress(AllTransferableCategories transferables,
                                                   long timeRemaining,
                                                   TransferableCategory currentTransferringCategory,
                                                   long totalBytesTransferred, long totalBytesSize);

    protected abstract boolean isRestoreMode();

    /**
     * Called when a progress message has no tallies, and when requesting progress throws a
     * RemoteException.
     */
    protected abstract void onNoProgressData();
}
