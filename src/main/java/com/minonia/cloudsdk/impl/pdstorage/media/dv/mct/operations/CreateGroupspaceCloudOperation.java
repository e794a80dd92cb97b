/*
 * Creates a group space. executeOperation reads the PDGroupspaceItem in params[0] and builds a
 * Repository request of type "GRP" from its name and maximum size. It sends that request for the
 * access info's owner, marks the item as owned, and converts the response back into that item
 * through ModelToItemConverter. processOperationResult returns that item unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

public class CreateGroupspaceCloudOperation extends
        DvOperation<Object, PDGroupspaceItem, PDGroupspaceItem> {

    public CreateGroupspaceCloudOperation(final Log log,
            final DvConfiguration dvConfiguration,
            final CloudAuthHelper cloudAuthHelper, final DvApi api,
            final IAccessInfo accessInfo) {
        super(log, dvConfiguration, cloudAuthHelper, api, accessInfo);
        
    }

    @Override
    protected PDGroupspaceItem executeOperation(Object... params) {

        final PDGroupspaceItem groupSpace = (PDGroupspaceItem) params[0];
        final Repository requestModel = new Repository();
        requestModel.name = groupSpace.getName();
        requestModel.type = "GRP";
        requestModel.maxSize = groupSpace.getMaxSize();
        // A maximum size below 1024 bytes is rejected before any request is made: 1000 fails and
        // 1024 passes.
        if (requestModel.maxSize < 1024L) {
            // sneakyThrow lets the checked PDStorageManagerException leave a method that declares
            // none. The throw keyword is there only for the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER,
                    "The size of the group space must be at least of 1024 bytes."));
        } else {
            final Repository responseModel =
                    mRestApi
                            .groupspaceCreateModel(mAccessInfo.getOwner(), requestModel);
            // The owner flag is set on the caller's own item, and only after the create request
            // has returned.
            groupSpace.setOwner(true);
            return ModelToItemConverter.convertGroupspace(mLog, groupSpace, responseModel);

        }
    }

    @Override
    protected PDGroupspaceItem processOperationResult(PDGroupspaceItem response,
            Object... params) {
        return response;
    }

    /**
     * Throw the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown
        // unchanged.
        throw (T) thrown;
    }

}
