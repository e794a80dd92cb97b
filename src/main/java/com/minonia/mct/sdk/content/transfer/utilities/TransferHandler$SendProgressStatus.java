/*
 * Runs on its own thread, started by broadcastProgress, to send a progress Status to the peer.
 * Each transferable category becomes an ItemCategory whose completed bytes are its size minus its
 * remaining bytes. When the platform resolver returns 1 for the remote identity, the sms, mms and
 * attachment categories are summed into one messages.sync entry, and the status category name is
 * mapped the same way. A P2PException from the send is ignored, and with no client nothing is
 * sent.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.TransferableCategory;

import java.util.ArrayList;
import java.util.List;

class TransferHandler$SendProgressStatus implements Runnable {
    final TransferHandler handler;
    final String statusName;
    final AllTransferableCategories categories;

    TransferHandler$SendProgressStatus(TransferHandler handler, String statusName, AllTransferableCategories categories) {
        this.handler = handler;
        this.statusName = statusName;
        this.categories = categories;
    }

    @Override
    public void run() {
        String category = this.statusName;
        // sms and mms categories are reported as one "messages.sync" category for this device type
        boolean isMdDevice = this.handler.client != null &&
                this.handler.client.getPlatformResolver().resolve(this.handler.client.getRemoteIdentity()) == 1;

        String categoryForStatus = isMdDevice && (category.equals("sms.sync") || category.equals("mms.sync") ||
                category.equals("mms.sync.attachments")) ?
                "messages.sync" : category;
        ItemCategory groupedSmsMms = new ItemCategory("messages.sync", 0, 0, 0, 0L, 0L);
        boolean grouped = false;
        List<ItemCategory> listOfCategories = new ArrayList<>();

        for (int i = 0; i < this.categories.size(); ++i) {
            TransferableCategory cat = this.categories.get(i);
            String catName = cat.getName();
            if (isMdDevice && (catName.equals("sms.sync") || catName.equals("mms.sync")
                    || catName.equals("mms.sync.attachments"))) {

                // Each grouped category adds its figures to the running totals. For example, sms
                // with 10 files, 4 done, 1000 bytes and 600 remaining, then mms with 5 files, 5
                // done, 500 bytes and 0 remaining, give 15 files, 9 done, 1500 bytes and 400 + 500
                // = 900 completed bytes.
                groupedSmsMms = new ItemCategory("messages.sync", cat.getCount() + groupedSmsMms.getTotalFiles(),
                        cat.getTransferredFiles() + groupedSmsMms.getCompletedFiles(), 0,
                        cat.getSizeInBytes() + groupedSmsMms.getTotalBytes(),
                        cat.getSizeInBytes() - cat.getRemaining() + groupedSmsMms.getCompletedBytes());
                grouped = true;
            } else {
                ItemCategory itemCategory = new ItemCategory(catName, cat.getCount(), cat.getTransferredFiles(), 0, cat.getSizeInBytes(),
                        cat.getSizeInBytes() - cat.getRemaining());
                listOfCategories.add(itemCategory);
            }
        }

        // The grouped entry is added whenever one of the grouped categories is present.
        if (isMdDevice && grouped) {
            listOfCategories.add(groupedSmsMms);
        }

        ItemCategory[] catArray = listOfCategories.toArray(new ItemCategory[listOfCategories.size()]);

        try {

            if (this.handler.client != null) {
                // The time estimate comes from wireStats, applied to the bytes still remaining
                // across all categories.
                this.handler.client.sendMessage(new Status("progress",
                                catArray,
                                categoryForStatus,
                                this.handler.wireStats.calculateMilliseconds(this.categories.getBytesRemaining())), 10000,
                        new TransferHandler$StatusMessageCallback(this.handler));
            }
        } catch (P2PException p2pe) {
        }
    }
}
