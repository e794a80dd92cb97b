/*
 * Fetches the owner's storage usage and maps it to StorageInfo: available comes from allowed,
 * total from total, and the item count from the number of links in the usage response.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Usage;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

public class UsageInfoCloudOperation extends DvOperation<Void, Usage, StorageInfo> {

    public UsageInfoCloudOperation(Log log, DvConfiguration dvConfiguration, CloudAuthHelper dvCloudAuth,
                                   DvApi restApi, IAccessInfo accessInfo) {
        super(log, dvConfiguration, dvCloudAuth, restApi, accessInfo);
    }

    @Override
    protected Usage executeOperation(Void... params) {
        return mRestApi.usageGet(mAccessInfo.getOwner());
    }

    @Override
    protected StorageInfo processOperationResult(Usage usage, Void... params) {
        StorageInfo storageInfo = new StorageInfo();
        storageInfo.setAvailable(usage.allowed);
        storageInfo.setTotal(usage.total);
        // The item count is the size of the link list, so the usage response's link list must be
        // non-null.
        storageInfo.setNbItems(usage.link.size());
        return storageInfo;
    }

}
