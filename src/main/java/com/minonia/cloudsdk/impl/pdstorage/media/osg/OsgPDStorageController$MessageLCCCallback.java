/*
 * Records the response from onSuccess and the throwable from onFailure in public fields.
 * runLccOperation reads them after each run to decide between returning, retrying and failing.
 * Both progress callbacks do nothing, so no progress is reported through this callback.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.LCCResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.DownloadOperation$DownloadLCCCallback;

public class OsgPDStorageController$MessageLCCCallback implements
            DownloadOperation$DownloadLCCCallback {

        public LCCResponse lccResponse;
        public Throwable throwable;

        @Override
        public void onSuccess(LCCResponse response) {
            lccResponse = response;
        }

        @Override
        public void onFailure(Throwable throwable_) {
            throwable = throwable_;
        }

        @Override
        public void onProgress(long bytesComplete, long totalBytes) {

        }

        @Override
        public void onProgress(long bytesComplete, long totalBytes,
                LCCResponse response) {

        }
    }
