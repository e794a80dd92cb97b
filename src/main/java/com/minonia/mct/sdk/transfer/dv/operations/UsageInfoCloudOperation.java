/*
 * Runs as a CloudOperation: performRequest asks the api for the usage of the user whose uid the
 * configuration holds, and processResult turns the answer's total and allowed figures into a
 * UsageInfo.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Usage;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

/**
 * Reads the user's cloud usage: the bytes stored ("total") and the quota ("allowed").
 */
public class UsageInfoCloudOperation extends CloudOperation<Void, Usage, UsageInfo> {

    public UsageInfoCloudOperation(Log logger, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(logger, configuration, authHelper, api);
    }

    @Override
    protected final Usage performRequest(Void... params) {
        // getUserUid gives null until credentials have been set on the configuration.
        return api.getUsage(configuration.getUserUid());
    }

    @Override
    protected final UsageInfo processResult(Usage result, Void... params) {
        return new UsageInfo(result.total, result.allowed);
    }
}
