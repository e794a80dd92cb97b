/*
 * Client for the handler's MediaScannerConnection whose callbacks do nothing, so connecting and
 * finished scans trigger no further work and the handler never waits on them.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Both events are ignored, so scans are never waited on.
 */
class TransferHandler$MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final TransferHandler handler;

    TransferHandler$MediaScannerClient(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
