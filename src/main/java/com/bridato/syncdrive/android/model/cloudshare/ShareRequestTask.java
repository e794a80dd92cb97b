package com.bridato.syncdrive.android.model.cloudshare;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareRequest;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareRequestParams;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareRequestResult;
import com.minonia.util.Log;

/**
 * Runs a cloud-share request (create, delete, view a share, ...) in the background; the request's
 * result handler is told on the UI thread.
 */
public class ShareRequestTask extends AsyncTask<ShareRequestParams, Void, ShareRequestResult> {

    private final ShareRequest request;

    public ShareRequestTask(Log log, ShareRequest request) {
        super(log);
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        request.onPreExecute();
    }

    @Override
    protected ShareRequestResult doInBackground(ShareRequestParams... params) {
        return request.doInBackground(params);
    }

    @Override
    protected void onPostExecute(ShareRequestResult result) {
        request.onPostExecute(result);
    }
}
