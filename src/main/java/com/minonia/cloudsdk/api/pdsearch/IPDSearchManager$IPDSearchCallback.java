package com.minonia.cloudsdk.api.pdsearch;

import com.minonia.cloudsdk.api.IPaginatedList;

/**
 * Receives the result of IPDSearchManager.search, or the error.
 */
public interface IPDSearchManager$IPDSearchCallback {

    public void onSuccess(IPaginatedList results);

    public void onError(PDSearchManagerException error);
}
