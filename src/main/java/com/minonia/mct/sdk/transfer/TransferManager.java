/*
 * Runs a transfer in categories chosen by key. run builds a fixed list of thirteen keys and passes
 * it to transfer, which maps each key to a Runnable that calls the matching hook. The Runnables
 * run in list order and report to a TransferProgress. Subclasses supply getTag and most of the
 * category hooks; photos, videos, music and documents default to doing nothing. collection and
 * progress are reset by every transfer call and are shared with the hooks as protected fields.
 */
package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TransferManager implements TransferConstants {

    protected final Log log;
    /**
     * Replaced by a new empty ItemCollection at the start of every transfer call.
     */
    protected ItemCollection collection;
    /**
     * Cleared only by run; transfer leaves it alone, so a direct transfer call keeps any earlier
     * value.
     */
    protected Settings settings;
    /**
     * Holds the listener for the current transfer. The Runnables read it through
     * TransferManager.this when they run instead of capturing the argument.
     */
    protected TransferProgress progress;
    protected final RemoteStorageManager remoteStorageManager;

    protected TransferManager(Log log, RemoteStorageManager manager) {
        this.log = log;
        this.remoteStorageManager = manager;
    }

    public void run(TransferProgress progress) {
        settings = null;
        // The list order sets the category order, and all thirteen keys have entries in transfer's
        // map.
        List<String> keys = new ArrayList<String>();
        keys.add("contacts.sync");
        keys.add("photos.sync");
        keys.add("videos.sync");
        keys.add("music.sync");
        keys.add("document.sync");
        keys.add("calllogs.sync");
        keys.add("messages.sync");
        keys.add("wallpapers");
        keys.add("ringtones");
        keys.add("bookmarks");
        keys.add("userdictionary");
        keys.add("applications");
        keys.add("wifi");
        transfer(keys, progress);
    }

    /**
     * Keys missing from the map are skipped with no progress events, and duplicate keys run again.
     * Each recognised key gets onCategoryStarted, then onCategoryCompleted even after onError.
     */
    public final void transfer(List<String> keys, TransferProgress progress) {
        collection = new ItemCollection();
        this.progress = progress;
        getTag();
        // onStarted is sent after collection, progress and getTag, and before any category.
        progress.onStarted();
        // The map is rebuilt on each call, and each entry calls exactly one hook with the current
        // progress field.
        HashMap<String, Runnable> map = new HashMap<String, Runnable>();
        map.put("contacts.sync", new Runnable() {
            @Override
            public void run() {
                  transferContacts(TransferManager.this.progress);
            }
        });
        map.put("photos.sync", new Runnable() {
            public void run() {
                transferPhotos(TransferManager.this.progress);
            }
        });
        map.put("videos.sync", new Runnable() {
            @Override
            public void run() {
                transferVideos(TransferManager.this.progress);

            }
        });
        map.put("music.sync", new Runnable() {
            @Override
            public void run() {
                transferMusic(TransferManager.this.progress);

            }
        });
        map.put("document.sync", new Runnable() {
            @Override
            public void run() {
                transferDocuments(TransferManager.this.progress);
            }
        });
        map.put("calllogs.sync", new Runnable() {
            @Override
            public void run() {
                transferCallLogs(TransferManager.this.progress);
            }
        });
        map.put("messages.sync", new Runnable() {
            @Override
            public void run() {
                transferMessages(TransferManager.this.progress);
            }
        });
        map.put("wallpapers", new Runnable() {
            @Override
            public void run() {
                transferWallpapers(TransferManager.this.progress);
            }
        });
        map.put("ringtones", new Runnable() {
            @Override
            public void run() {
                transferRingtones(TransferManager.this.progress);
            }
        });
        map.put("bookmarks", new Runnable() {
            @Override
            public void run() {
                transferBookmarks(TransferManager.this.progress);
            }
        });
        map.put("userdictionary", new Runnable() {
            @Override
            public void run() {
                transferUserDictionary(TransferManager.this.progress);
            }
        });
        map.put("applications", new Runnable() {
            @Override
            public void run() {
                transferApplications(TransferManager.this.progress);
            }
        });
        map.put("wifi", new Runnable() {
            @Override
            public void run() {
                transferWifi(TransferManager.this.progress);
            }
        });

        for (String key : keys) {
            if (map.containsKey(key)) {
                progress.onCategoryStarted(key);
                try {
                    // Exceptions from a hook, RuntimeException included, are caught per category
                    // and go to onError, so one failing category does not stop the ones after it.
                    map.get(key).run();
                } catch (Exception e) {
                    progress.onError(key, e);
                }
                progress.onCategoryCompleted(key);
            }
        }

        // Sent after the last key. An exception thrown by the listener's own onCategoryStarted or
        // onError escapes the loop and skips this call.
        progress.onFinished();
    }

    // Hooks with nothing to do by default: media files are complete once downloaded.
    protected void onStart(TransferProgress progress) {
    }

    /**
     * Called once near the start of every transfer, before onStarted.
     */
    protected abstract String getTag();

    protected void onFinish(TransferProgress progress) {
    }

    /**
     * Contacts has no default, so every concrete subclass must implement it.
     */
    protected abstract void transferContacts(TransferProgress progress);
    protected void transferPhotos(TransferProgress progress) {
    }
    protected void transferVideos(TransferProgress progress) {
    }
    protected void transferMusic(TransferProgress progress) {
    }
    protected void transferDocuments(TransferProgress progress) {
    }
    /**
     * The hooks from call logs through wifi are abstract like contacts, so only the four media
     * hooks above can be left out.
     */
    protected abstract void transferCallLogs(TransferProgress progress);
    protected abstract void transferMessages(TransferProgress progress);
    protected abstract void transferWallpapers(TransferProgress progress);
    protected abstract void transferRingtones(TransferProgress progress);
    protected abstract void transferBookmarks(TransferProgress progress);
    protected abstract void transferUserDictionary(TransferProgress progress);
    protected abstract void transferApplications(TransferProgress progress);
    protected abstract void transferWifi(TransferProgress progress);
}
