/*
 * Builds the list of media kinds from the photo, video and music sync switches, then asks
 * LocalDescriptionChecker once whether any of those kinds has content pending. The Boolean, or a
 * caught RuntimeException, travels as the task result to onPostExecute, which calls onDataReceived
 * or onError.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

/**
 * Tells in the background whether content still waits for the backup: media of a kind the user
 * backs up is on the device and the device's data is not in step with the vault. The callback's
 * onDataReceived gets the Boolean.
 */
public class PendingCheckingTask extends AsyncTask<Void, Void, Object> {

    private final SyncConfigurationPrefHelper syncConfigurationPrefHelper;
    private final Provider<LocalMediaScanner> localMediaScannerProvider;
    private final LocalDescriptionChecker checker;
    private final AbstractListGuiCallback<Boolean> callback;

    public PendingCheckingTask(Log log, SyncConfigurationPrefHelper syncConfigurationPrefHelper,
            Provider<LocalMediaScanner> localMediaScannerProvider, LocalDescriptionChecker checker,
            AbstractListGuiCallback<Boolean> callback) {
        super(log);
        this.syncConfigurationPrefHelper = syncConfigurationPrefHelper;
        this.localMediaScannerProvider = localMediaScannerProvider;
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            // Kinds are added in a fixed order; with photos and music enabled and videos off, the
            // checker gets PICTURE and then SONG.
            List<String> kinds = new ArrayList<String>();
            if (syncConfigurationPrefHelper.isSyncEnabled("photos.sync")) {
                kinds.add("PICTURE");
            }
            if (syncConfigurationPrefHelper.isSyncEnabled("videos.sync")) {
                kinds.add("MOVIE");
            }
            if (syncConfigurationPrefHelper.isSyncEnabled("music.sync")) {
                kinds.add("SONG");
            }
            // With every switch off the list is empty, and the && gives false without calling the
            // checker at all.
            return Boolean.valueOf(!kinds.isEmpty() && checker.hasPendingContent(kinds.toArray(new String[0])));
        } catch (RuntimeException e) {
            // The exception is returned rather than thrown, so the failure reaches onPostExecute
            // as the result and ends in onError.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            callback.onError((Exception) result);
        } else {
            // The cast holds because doInBackground yields only a Boolean or an exception.
            callback.onDataReceived((Boolean) result);
        }
    }
}
