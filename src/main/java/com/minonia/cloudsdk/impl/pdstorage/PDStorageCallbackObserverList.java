/*
 * Delivers storage-operation events to every observer in the inherited _observers collection, with
 * one method per event: start, progress, error and end. Each method sets the inherited _bLockRead
 * flag before iterating and calls finishNotify after the loop. The outer catch swallows any
 * Exception, so finishNotify is reached whether or not an observer throws.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.impl.api.AbstractObserverList;
import com.minonia.util.Log;

/**
 * Generic class used to keep a list of callback observers.
 */
public class PDStorageCallbackObserverList<K extends IPDKey, T extends IPDItem<K>, O extends IPDStorageManager.IPDStorageCallback<K, T>>
        extends AbstractObserverList<O> {

    /**
     * Prefix for the messages this class writes to mLog.
     */
    private static final String TAG = "PDStorageCallbackObserverList - ";

    /**
     * The Log goes to AbstractObserverList, which supplies the mLog used below.
     */
    public PDStorageCallbackObserverList(Log log) {
        super(log);
    }

    /**
     * Marks the list as being read before walking _observers. Each observer call has its own try,
     * so if one observer throws an Exception later observers still get this event.
     */
    void onStart(String path, K storageInfo) {
        try {
            _bLockRead = true;
            for (O observer : _observers) {
                try {
                    observer.onStart(path, storageInfo);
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
     * Unlike onStart and onEnd, observers are not wrapped one by one here. An Exception from one
     * observer skips the rest and is dropped by the outer catch without logging.
     */
    void onProgress(String path, K storageInfo, StorageProgressInfo progressInfo) {
        try {
            _bLockRead = true;
            for (O observer : _observers) {
                observer.onProgress(path, storageInfo, progressInfo);
            }
        } catch (Exception ex) {
            //nothing
        }
        finishNotify();
    }

    /**
     * Behaves like onProgress: the first observer that throws stops delivery of this error to
     * later observers.
     */
    void onError(String path, K storageInfo, PDStorageManagerException error) {
        try {
            _bLockRead = true;
            for (O observer : _observers) {
                observer.onError(path, storageInfo, error);
            }
        } catch (Exception ex) {
            //nothing
        }
        finishNotify();
    }

    /**
     * Each observer is isolated as in onStart, so a failing onEnd is logged and the rest still
     * receive the final item.
     */
    void onEnd(String path, T storageInfo) {
        try {
            _bLockRead = true;
            for (O observer : _observers) {
                try {
                    observer.onEnd(path, storageInfo);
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
