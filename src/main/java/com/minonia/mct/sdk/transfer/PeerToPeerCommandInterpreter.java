package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.io.ILocalStorage;
import com.minonia.p2p.Client;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Fetches a standard category (contacts, call logs, SMS, MMS, MMS attachments) from the peer with
 * the client request made for it, and writes it to a local file. The category is read from the
 * file's path: either one of the RemoteStorageManager.CATEGORY_* names or the peer's own file
 * (for example ".../sms.sync.json", possibly with the backup marker in front of the name).
 */
class PeerToPeerCommandInterpreter {

    private final Client client;
    private final ILocalStorage localStorage;
    private final int timeout;

    PeerToPeerCommandInterpreter(Client client, ILocalStorage localStorage, int timeout) {
        this.client = client;
        this.localStorage = localStorage;
        this.timeout = timeout;
    }

    /**
     * Runs the request for the file's category. The client calls back before it returns, so the
     * written file is known when this returns; it is null when the transfer failed (the callback
     * then got onError).
     */
    final File execute(File file, RemoteStorageManager.TransferCallback callback) throws RemoteStorageManager.RemoteStorageManagerException {
        final File[] files = {null};
        final String remotePath = file.getPath();
        final String name = remotePath.substring(remotePath.lastIndexOf('/') + 1);

        if (RemoteStorageManager.CATEGORY_CALL_LOGS.equals(remotePath) || name.contains("calllogs.sync")) {
            client.getCalls(timeout, new CallsTransferCallback(this, files, localPath("calllogs.sync.json"), callback));
        } else if (RemoteStorageManager.CATEGORY_MMS_ATTACHMENTS.equals(remotePath) || name.contains("mms.sync.attachments")) {
            client.getMessageAttachments(timeout, new MessageAttachmentsTransferCallback(this, files,
                    localPath(RemoteStorageManager.MMS_ATTACHMENTS_FILE_NAME), callback));
        } else if (RemoteStorageManager.CATEGORY_SMS.equals(remotePath) || name.contains("sms.sync")) {
            String category = RemoteStorageManager.CATEGORY_SMS.equals(remotePath) ? remotePath : "sms.sync";
            client.getMessages(timeout, category, new MessagesTransferCallback(this, files, localPath("sms.sync.json"), callback));
        } else if (RemoteStorageManager.CATEGORY_MMS.equals(remotePath) || name.contains("mms.sync")) {
            String category = RemoteStorageManager.CATEGORY_MMS.equals(remotePath) ? remotePath : "mms.sync";
            client.getMessages(timeout, category, new MessagesTransferCallback(this, files, localPath("mms.sync.json"), callback));
        } else if (name.contains("contacts")) {
            // The handler names the local contacts file itself, so it is written where asked.
            client.getContactsCards(timeout, new ContactsCardsTransferCallback(this, files, remotePath, callback));
        } else {
            throw new RemoteStorageManager.RemoteStorageManagerException("No peer request for " + remotePath);
        }
        return files[0];
    }

    private String localPath(String fileName) {
        return localStorage.getLocalPath("/" + fileName);
    }

    /**
     * Writes the stream to path, creating missing parent folders, and closes the stream.
     */
    final File writeToFile(InputStream is, String path) throws IOException {
        java.io.File target = new java.io.File(path);
        java.io.File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
        try {
            IOUtils.copyLarge(is, os);
        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
        }
        File result = new File(target.getAbsolutePath());
        result.setSize(target.length());
        return result;
    }
}
