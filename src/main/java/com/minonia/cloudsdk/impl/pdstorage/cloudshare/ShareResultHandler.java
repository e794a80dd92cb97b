/*
 * Callbacks from ShareRequest: onPreExecute first, then onFail on a caught exception or onSuccess
 * on success.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

public interface ShareResultHandler {
    void onSuccess(ShareRequestResult shareRequestResult);
    void onFail(PDStorageManagerException exception);
    void onPreExecute();
}
