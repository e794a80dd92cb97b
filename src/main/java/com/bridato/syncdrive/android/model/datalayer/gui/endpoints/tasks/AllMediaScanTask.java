/*
 * Runs the restore scan as an AsyncTask. doInBackground lists the folder's files and classifies
 * each by name and MIME type. It builds a matching description item for each file and adds it to
 * one of four groups of a single MediaRestoreScanState, which is published every few items. The
 * task's result carries the finished state, a caught exception, or null after a cancel, and
 * onPostExecute routes each of these to the callback.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

import java.util.List;

/**
 * Scans a restore folder of the vault in the background: lists its files and sorts them into
 * the groups of a MediaRestoreScanState, reporting the state as it goes (onProgress) and at the
 * end (onSuccess). A failure goes to onError; a cancelled scan reports nothing more.
 */
public class AllMediaScanTask extends AsyncTask<Void, MediaRestoreScanState, Object> {

    /**
     * A folder of 45 files publishes progress after items 20 and 40; the final count of 45 reaches
     * the callback only through onSuccess.
     */
    private static final int PROGRESS_STEP = 20;

    private final RestoreUtils restoreUtils;
    private final TypeRecognizationUtils typeRecognizationUtils;
    private final RestoreUtils.MobileFolder folder;
    private final AbstractGuiCallback<Object> callback;

    AllMediaScanTask(Log log, RestoreUtils restoreUtils, TypeRecognizationUtils typeRecognizationUtils,
            RestoreUtils.MobileFolder folder, AbstractGuiCallback<Object> callback) {
        super(log);
        this.restoreUtils = restoreUtils;
        this.typeRecognizationUtils = typeRecognizationUtils;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        MediaRestoreScanState state = new MediaRestoreScanState();
        try {
            // With a null folder the scan lists the vault root.
            List<FileNode> files = restoreUtils.listFiles(folder != null ? folder.getPath() : "/");
            state.setTotalCount(files.size());
            int scanned = 0;
            for (FileNode file : files) {
                // Checked before each file. A cancel returns null, which onPostExecute passes to
                // neither onSuccess nor onError.
                if (isCancelled()) {
                    return null;
                }
                String type = typeRecognizationUtils.getTypeOfItem(file.getName(), file.getMimeType());
                DescriptionItem item;
                List<DescriptionItem> group;
                // Pictures go to the first group, movies to the second and songs to the third.
                // Every other type, including unrecognized ones, goes to the fourth.
                if ("PICTURE".equals(type)) {
                    item = new PictureDescriptionItem();
                    group = state.getFirstGroup();
                } else if ("MOVIE".equals(type)) {
                    item = new MovieDescriptionItem();
                    group = state.getSecondGroup();
                } else if ("SONG".equals(type)) {
                    item = new SongDescriptionItem();
                    group = state.getThirdGroup();
                } else {
                    item = new DocumentDescriptionItem();
                    group = state.getFourthGroup();
                }
                // The file name is the part after the last slash, for example "/DCIM/a.jpg" gives
                // "a.jpg". A path with no slash is used whole, because lastIndexOf returns -1 and
                // the substring then starts at 0.
                String path = RestoreUtils.pathOf(file);
                item.setFileName(path.substring(path.lastIndexOf('/') + 1));
                item.setIdPathFile(path);
                item.setSize(file.getSize());
                item.setExtension(file.getExtension());
                // The content token is set only when the node has one; otherwise the item keeps
                // its own default.
                if (file.getContentToken() != null) {
                    item.setContentToken(file.getContentToken());
                }
                group.add(item);
                scanned++;
                state.setScannedCount(scanned);
                if (scanned % PROGRESS_STEP == 0) {
                    // The same state object is published each time and keeps changing on the
                    // worker thread while the callback may still be reading it.
                    publishProgress(state);
                }
            }
            return state;
        } catch (Exception e) {
            // Any failure, including one from listing the folder, is returned as the result
            // instead of being thrown, so that onPostExecute can route it to onError.
            return e;
        }
    }

    @Override
    protected void onProgressUpdate(MediaRestoreScanState... values) {
        // Progress that arrives after a cancel, or with no value, is dropped.
        if (!isCancelled() && values.length > 0) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Exceptions go to onError and a finished state to onSuccess; the null of a cancelled scan
        // reaches neither.
        if (result instanceof Exception) {
            callback.onError((Exception) result);
        } else if (result != null) {
            callback.onSuccess(result);
        }
    }
}
