package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import java.util.List;

/**
 * Runs after an upload batch, off the UI thread: records how many files went up and stamps the
 * upload time ("data_change_type_upload_timestamp"), the data change the vault sync and the home
 * screen follow to show the new files.
 */
class UploadFileAction$UploadFileUploadCallback$RecordUpload implements Runnable {

    final UploadFileAction$UploadFileUploadCallback callback;
    private final List<String> uploadedIds;

    UploadFileAction$UploadFileUploadCallback$RecordUpload(UploadFileAction$UploadFileUploadCallback callback, List<String> uploadedIds) {
        this.callback = callback;
        this.uploadedIds = uploadedIds;
    }

    @Override
    public void run() {
        if (uploadedIds == null || uploadedIds.isEmpty()) {
            return;
        }
        UploadFileAction action = callback.uploadAction;
        action.preferenceManager.setUploadCount(uploadedIds.size());
        if (action.preferences != null) {
            action.preferences.putLong("data_change_type_upload_timestamp", System.currentTimeMillis());
        }
    }
}
