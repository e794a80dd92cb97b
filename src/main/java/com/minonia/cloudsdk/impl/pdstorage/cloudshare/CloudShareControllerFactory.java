package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.content.Context;

import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.util.Log;

/**
 * Gives the cloud-share controller. One controller serves an SDK instance, so all its users share
 * one share-token cache (a disk cache that two instances could not share).
 */
public final class CloudShareControllerFactory {

    private static CloudShareControllerImpl sController;
    private static ICloudSDKShareObject sShareObject;

    private CloudShareControllerFactory() {
    }

    /**
     * The controller of this SDK instance; made on the first call, and again when the SDK was
     * created anew.
     */
    public static synchronized CloudShareControllerImpl newController(Context context, Log log, ICloudSDKShareObject shareObject) {
        if (sController == null || sShareObject != shareObject) {
            sController = new CloudShareControllerImpl(log, context.getApplicationContext(), shareObject);
            sShareObject = shareObject;
        }
        return sController;
    }
}
