package com.minonia.mct.sdk.content.extraction.messages;

import android.content.Context;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of one message export or import: one JSON file per label ("calllogs.sync", "sms.sync",
 * "mms.sync"), the directory holding the MMS attachments and the zip file they are packed into.
 */
public class Result {

    private final Map<String, File> files = new HashMap<String, File>();
    private File attachmentDir;
    private File attachmentsFile;

    /**
     * Export form: each label's file is the backup marker plus "<label>.json" in the app cache
     * directory, so that a cloud backup stores it at the root, for example /sms.sync.json.
     */
    public Result(Context context) {
        File dir = context.getCacheDir();
        files.put("calllogs.sync", new File(dir, RemoteStorageManager.MCT_BACKUP_MARKER + "calllogs.sync.json"));
        files.put("sms.sync", new File(dir, RemoteStorageManager.MCT_BACKUP_MARKER + "sms.sync.json"));
        files.put("mms.sync", new File(dir, RemoteStorageManager.MCT_BACKUP_MARKER + "mms.sync.json"));
    }

    /**
     * Import form: the files received for each label. An empty path stands for a label that is not
     * part of this import.
     */
    public Result(String callLogsPath, String smsPath, String mmsPath) {
        files.put("calllogs.sync", new File(callLogsPath));
        files.put("sms.sync", new File(smsPath));
        files.put("mms.sync", new File(mmsPath));
    }

    /**
     * The file of "calllogs.sync", "sms.sync" or "mms.sync"; null for any other label.
     */
    public final File getFile(String label) {
        return files.get(label);
    }

    public final File getAttachmentDir() {
        return attachmentDir;
    }

    public final void setAttachmentDir(File attachmentDir) {
        this.attachmentDir = attachmentDir;
    }

    public final File getAttachmentsFile() {
        return attachmentsFile;
    }

    public final void setAttachmentsFile(File attachmentsFile) {
        this.attachmentsFile = attachmentsFile;
    }

    /**
     * The files in the attachment directory (MMS parts written by the export), without
     * subdirectories. Empty when no directory is set or it holds nothing.
     */
    public final List<File> getAttachments() {
        List<File> attachments = new ArrayList<File>();
        File[] list = attachmentDir != null ? attachmentDir.listFiles() : null;
        if (list != null) {
            for (File file : list) {
                if (file.isFile()) {
                    attachments.add(file);
                }
            }
        }
        return attachments;
    }
}
