/*
 * Builds scan tasks for restore folders, each bound to one vault folder and one GUI callback. The
 * factory holds only the injected log, restore utilities and file-type recognizer, and passes the
 * same instances to every task it makes.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Makes the scans of restore folders.
 */
public class AllMediaScanTaskFactory {

    private final Log log;
    private final RestoreUtils restoreUtils;
    private final TypeRecognizationUtils typeRecognizationUtils;

    @Inject
    public AllMediaScanTaskFactory(Log log, RestoreUtils restoreUtils, TypeRecognizationUtils typeRecognizationUtils) {
        this.log = log;
        this.restoreUtils = restoreUtils;
        this.typeRecognizationUtils = typeRecognizationUtils;
    }

    /**
     * A scan of the folder (the whole vault when null).
     */
    @SuppressWarnings("unchecked")
    public AllMediaScanTask create(AbstractGuiCallback callback, RestoreUtils.MobileFolder folder) {
        // Every call returns a new task. The task's constructor takes the folder before the
        // callback.
        return new AllMediaScanTask(log, restoreUtils, typeRecognizationUtils, folder, callback);
    }
}
