package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import android.content.Context;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads the user's shares for the screens through the CloudSDK's cloud-share controller, on a
 * background thread.
 */
@Singleton
public class ShareDataEndPoint {

    private static final String TAG = "ShareDataEndPoint";

    private final Context context;
    private final Log log;

    @Inject
    public ShareDataEndPoint(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /**
     * Fetches the shares the query's share parameters describe (filter, dates, count, loading
     * type). The callback gets a DescriptionContainer of ShareDescriptionItem (not cached, uid -1)
     * through onSuccess, or the failure through onError.
     */
    public void getShares(final ShareQueryDto query, final AbstractListGuiCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ICloudSDKShareObject shareObject = CloudSDKShareObjectImpl.getInstance();
                    if (shareObject == null) {
                        throw new IllegalStateException("CloudSDK is not created");
                    }
                    CloudShareController controller = CloudShareControllerFactory.newController(context, log, shareObject);
                    List<ShareDescriptionItem> shares = controller.get(query.getShareDefinitionParameters());
                    callback.onSuccess(new DescriptionContainer<ShareDescriptionItem>(-1, shares));
                } catch (Exception e) {
                    log.e(TAG, "getShares failed: ", e);
                    callback.onError(e);
                }
            }
        }, TAG).start();
    }
}
