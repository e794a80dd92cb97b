/*
 * Implements RemoteStorageManager over a peer-to-peer Client. configure must run before
 * listFolder, download or the version getters, because they all go through the PeerToPeer it
 * builds, which is null until then. listFolder turns the ItemCollection the client returns into a
 * Folder tree one level deep. download either fetches a PeerToPeerFile item through
 * ItemTransferCallback, which calls saveStream, or hands any other file to a
 * PeerToPeerCommandInterpreter. saveStream writes to disk with the configured buffer, reports
 * progress per buffer length, and stops when cancel sets the volatile flag.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.io.ILocalStorage;
import com.minonia.p2p.Client;
import com.minonia.p2p.containers.Additional;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.utilities.Version;
import com.minonia.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PeerToPeerRemoteStorageManager implements RemoteStorageManager {
    private final Log log;
    private PeerToPeer peerToPeer = null;
    /**
     * Set by configure. Its length is both the output buffer size and the progress step, and
     * copyWithProgress reads straight into it.
     */
    private byte[] buffer;
    /** Set by cancel; stops the stream being saved. configure clears it for the next transfer. */
    private volatile boolean cancelled = false;

    public PeerToPeerRemoteStorageManager(final Log log) {
        this.log = log;
    }

    /**
     * Replaces the PeerToPeer wrapper and the buffer and clears cancelled, so a manager that was
     * cancelled earlier can be reused.
     */
    public final void configure(final Client client, final ILocalStorage localStorage, final int descriptor, final byte[] buffer) {
        this.peerToPeer = new PeerToPeer(client, localStorage, descriptor);
        this.buffer = buffer;
        this.cancelled = false;
    }

    @Override
    public final String getType() {
        return "p2p";
    }

    @Override
    public final StorageObject createStorageObject(final JSONObject obj) throws JSONException {
        // Only a jsonType of "P2PFILE" is recognised and any other value gives null; a missing
        // jsonType key makes getString throw JSONException.
        if ("P2PFILE".equals(obj.getString("jsonType"))) {
            return new PeerToPeerFile(obj);
        }

        return null;
    }

    public final void prepare() {
        // NOP
    }

    @Override
    public final Folder listFolder(final Folder folder) throws RemoteStorageManagerException {
        final GetFolderCallback callback = new GetFolderCallback(this.log, folder);
        // The collection is read as soon as getFolderContents returns, so only a callback
        // delivered before that return is seen; otherwise the call ends in the exception below.
        this.peerToPeer.getClient().getFolderContents(this.peerToPeer.getDescriptor(), folder.getPath(), 100000, false, callback);

        final ItemCollection collection = callback.getCollection();
        if (collection != null) {
            final Folder result = new Folder(folder.getPath());
            final Additional additional = collection.getMetadata();
            // Each metadata entry key becomes a child Folder with that key as its name.
            final Map<String, String> hashMap = additional == null ? null : additional.getEntries();

            if (hashMap != null) {
                for (final String name : hashMap.keySet()) {
                    final Folder childfolder = new Folder(name);
                    result.addObject(childfolder);
                }
            }

            final String[] keys = collection.getTypes();
            if (keys != null) {
                for (final String key : keys) {
                    // Items under each type key become PeerToPeerFile children at the item's own
                    // path, and a type with null items is skipped.
                    final HashMap<String, Item> items = collection.getItems(key);
                    if (items != null) {
                        for (final String name : items.keySet()) {
                            final Item item = items.get(name);
                            final PeerToPeerFile p2pFile = new PeerToPeerFile(item, item.getPath());
                            result.addObject(p2pFile);
                        }
                    }
                }
            }

            return result;
        }

        throw new RemoteStorageManagerException("getFolder got null result from the callback");
    }

    @Override
    public final File download(final File file, final TransferCallback callback) throws RemoteStorageManagerException {
        // Single-slot holder that lets ItemTransferCallback store its result. For a PeerToPeerFile
        // it holds a file only if getItem's callback has run before download returns; otherwise
        // download returns null.
        final File[] files = {null};

        try {
            if (file instanceof PeerToPeerFile) {
                final PeerToPeerFile p2pFile = (PeerToPeerFile) file;
                // The local target path comes from mapping the item's remote path through local
                // storage.
                final String uri = this.peerToPeer.getLocalStorage().getLocalPath(p2pFile.item.getPath());

                this.peerToPeer.getClient().getItem(p2pFile.item, this.peerToPeer.getDescriptor(), new ItemTransferCallback(this, callback, uri, p2pFile, files));
            } else {
                files[0] = new PeerToPeerCommandInterpreter(this.peerToPeer.getClient(), this.peerToPeer.getLocalStorage(), this.peerToPeer.getDescriptor()).execute(file, callback);
            }
        } catch (Exception e) {
            // Any exception from either branch, runtime ones included, reaches the caller wrapped
            // in RemoteStorageManagerException.
            throw new RemoteStorageManagerException(e);
        }

        return files[0];
    }

    final void saveStream(InputStream is, String path, long size, TransferCallback callback) throws IOException {
        final java.io.File file = new java.io.File(path);

        // Missing parent directories are created first. If that creation fails, the
        // FileOutputStream constructor below fails with an IOException.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file), this.buffer.length);

        try {
            // With an 8192-byte buffer, a 5000-byte item takes the single-copy branch and gets one
            // event (5000 of 5000) after copying, while a 20000-byte item goes through
            // copyWithProgress. Only the looped copy checks cancelled.
            if (size >= this.buffer.length) {
                this.copyWithProgress(is, os, size, callback);
            } else {
                System.currentTimeMillis();
                final long written = IOUtils.copyLarge(new BufferedInputStream(is), os);
                callback.onProgress(new ProgressInfo(written, size));
            }

            // The file is flushed and the finally block closes it even when the copy throws, so a
            // failed transfer can leave partial content on disk.
            os.flush();
        } finally {
            os.close();
        }
    }

    private void copyWithProgress(InputStream is, OutputStream os, long size, TransferCallback callback) throws IOException {
        int len;
        // accumulated is the total number of bytes written, and pass counts the bytes since the
        // last progress event.
        long pass = 0, accumulated = 0;
        do {
            // Cancellation is checked before each read, so a cancel takes effect at the next read,
            // and the IOException reaches the caller's catch.
            if (this.cancelled) {
                throw new IOException("Transfer cancelled");
            }
            System.currentTimeMillis();
            len = is.read(this.buffer);
            // With an 8192-byte buffer, reads of 5000 and 5000 give pass 10000, one event at
            // 10000, and leave 1808 in pass. A trailing remainder below 8192 gets no event.
            if (len > 0) {
                os.write(this.buffer, 0, len);
                accumulated += len;
                pass += len;

                // Report progress once per buffer length written and carry the remainder over to later reads
                for (; pass >= this.buffer.length; pass -= this.buffer.length) {
                    callback.onProgress(new ProgressInfo(accumulated, size));

                    System.currentTimeMillis();
                }
            }
        } while (len > 0);
    }

    @Override
    public final File upload(final File file, final TransferCallback callback) {
        // No transfer takes place: the given file is returned unchanged and the callback is never
        // called.
        return file;
    }

    @Override
    public final UsageInfo getUsageInfo() {
        // Returns a new UsageInfo with nothing filled in by this method.
        return new UsageInfo();
    }

    public final Version getRemoteVersion() {
        // Like getLocalVersion, this needs configure first because peerToPeer starts out null.
        return this.peerToPeer.getClient().getRemoteVersion();
    }

    public final Version getLocalVersion() {
        return this.peerToPeer.getClient().getLocalVersion();
    }

    /**
     * Stops saving the stream of the item being received; that item then fails.
     */
    @Override
    public final void cancel() {
        // The flag stays true until the next configure, so every later save through
        // copyWithProgress fails at its first check.
        this.cancelled = true;
    }
}
