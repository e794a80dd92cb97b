/*
 * Delivers resumed-operation events to every IPDStorageResumeCallback in the inherited _observers
 * collection, passing the IPDOperation along with each path. As in the plain callback list,
 * _bLockRead is set before the loop and finishNotify runs after it. finishNotify is reached even
 * when an Exception escapes the loop, because the outer catch swallows it.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.impl.api.AbstractObserverList;
import com.minonia.util.Log;

import java.io.File;

/**
 * Generic class used to keep a list of resume callback observers.
 */
public class PDStorageResumeCallbackObserverList<K extends IPDKey, T extends IPDItem<K>, R extends IPDStorageManager.IPDStorageResumeCallback<K, T>>
        extends AbstractObserverList<R> {

    /**
     * Prefix for the messages this class writes to mLog.
     */
    private static final String TAG = "PDStorageResumeCallbackObserverList - ";

    public PDStorageResumeCallbackObserverList(Log log) {
        super(log);
    }

    /**
     * Uses the same notify pattern as the plain callback list, plus the IPDOperation being
     * resumed. If an Exception comes from one observer, the rest are still notified.
     */
    void onStart(String path, IPDOperation op, K storageInfo) {
        try {
            _bLockRead = true;
            for (R observer : _observers) {
                try {
                    observer.onStart(path, op, storageInfo);
                } catch (Exception ex) {
                    mLog.e(TAG, "onStart observer failed", ex);
                }
            }
        } catch (Exception ex) {
            //nothing
        }
        finishNotify();
    }
    /**
     * Observers are not isolated here, so an Exception from one skips every later observer and is
     * dropped without a log entry.
     */
    void onProgress(String path, IPDOperation op, K storageInfo,
                    StorageProgressInfo progressInfo) {
        try {
            _bLockRead = true;
            for (R observer : _observers) {
                observer.onProgress(path, op, storageInfo, progressInfo);
            }
        } catch (Exception ex) {
            //nothing
        }
        finishNotify();
    }

    /**
     * Uses the same single try as onProgress, so the first observer that throws ends delivery of
     * this error.
     */
    void onError(String path, IPDOperation op, K storageInfo, PDStorageManagerException error) {
        try {
            _bLockRead = true;
            for (R observer : _observers) {
                observer.onError(path, op, storageInfo, error);
            }
        } catch (Exception ex) {
            //nothing
        }
        finishNotify();
    }

    /**
     * The same File reference is handed to each observer. Each observer runs in its own try, so
     * one failure is logged without stopping the rest.
     */
    void onEnd(String path, IPDOperation op, T storageInfo, File file) {
        try {
            _bLockRead = true;
            for (R observer : _observers) {
                try {
                    observer.onEnd(path, op, storageInfo, file);
                } catch (Exception ex) {
                    mLog.e(TAG, "onEnd observer failed", ex);
                }
            }
        } catch (Exception ex) {
            //nothing
        }
        finishNotify();
    }

}
