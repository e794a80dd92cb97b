package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.ProgressInfo;

/**
 * Progress of a restore run by a TransferManager, category by category.
 */
public interface TransferProgress {

    void onStarted();

    void onCategoryStarted(String category);

    void onProgress(String category, ProgressInfo progressInfo);

    void onCategoryCompleted(String category);

    void onError(String category, Exception e);

    void onError(Exception e);

    void onFinished();
}
