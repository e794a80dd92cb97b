/*
 * Runs one share operation against CloudShareController and reports it to a ShareResultHandler in
 * three steps. onPreExecute notifies the handler. doInBackground picks the controller call from
 * the params' request type and fills a ShareRequestResult. onPostExecute hands a successful result
 * to onSuccess. A PDStorageManagerException from the controller reaches onFail from inside
 * doInBackground, so that callback runs on whichever thread calls doInBackground.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;

import java.util.List;

public class ShareRequest {

    private final ShareResultHandler mShareResultHandler;
    private final CloudShareController mCloudShareController;

    public  ShareRequest(CloudShareController cloudShareController, ShareResultHandler shareResultHandler)
    {

        mCloudShareController = cloudShareController;
        mShareResultHandler = shareResultHandler;
    }

    public void onPreExecute() {
        mShareResultHandler.onPreExecute();
    }

    /**
     * Only the first params element is used. A null or empty varargs gives a result with null
     * params and mIsSuccess false, and no handler callback fires. Each branch stores the
     * controller's outcome in mIsSuccess, so an exception thrown before that assignment leaves it
     * false.
     */
    public ShareRequestResult doInBackground(ShareRequestParams... shareRequestParams) {
        ShareRequestResult requestResult = new ShareRequestResult();
        ShareRequestParams params = null;
        if(shareRequestParams!=null&&shareRequestParams.length>0) {
            params = shareRequestParams[0];
            // Stored before any controller call so that onSuccess and getRequestType can tell
            // which operation the result belongs to.
            requestResult.mShareRequestParams = params;
        }
        if(params !=null) {
            try {
                if (params.mRequestType == ShareRequestParams.RequestType.CREATE_SHARE) {
                    requestResult.mIsSuccess = mCloudShareController.createShare(params.mNotificationMessage, params.mContacts, params.mResources);
                } else if (params.mRequestType == ShareRequestParams.RequestType.CREATE_PUBLIC_SHARE) {
                    requestResult.mShareDescriptionItem = mCloudShareController.createPublicShare(params.mResources);
                    // The public share only counts as created when it carries a "public" link
                    if (requestResult.mShareDescriptionItem != null) {
                        List<Link> links = requestResult.mShareDescriptionItem.getLinks();
                        if (links != null) {
                            for (Link link : links) {
                                if ("public".equals(link.getRel())) {
                                    requestResult.mIsSuccess = true;
                                    break;
                                }
                            }
                        }
                    }
                    // With no public link, or no item at all, the throw routes this case to onFail
                    // like a controller failure; the item stays on the result but onSuccess is
                    // never reached.
                    if (!requestResult.mIsSuccess) {
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO);
                    }
                } else if (params.mRequestType == ShareRequestParams.RequestType.DELETE_SHARE) {
                    // DELETE_SHARE and LEAVE_SHARE pass the fixed literals "outbound" and
                    // "inbound" as the controller's first argument.
                    requestResult.mIsSuccess = mCloudShareController.deleteShare("outbound", params.mShareUid);
                } else if (params.mRequestType == ShareRequestParams.RequestType.LEAVE_SHARE) {
                    requestResult.mIsSuccess = mCloudShareController.leaveShare("inbound", params.mShareUid);
                } else if (params.mRequestType == ShareRequestParams.RequestType.ADD_RESOURCES) {
                    requestResult.mIsSuccess = mCloudShareController.addResourcesToShare(params.mShareUid, params.mResources);
                } else if (params.mRequestType == ShareRequestParams.RequestType.REMOVE_RESOURCES) {
                    requestResult.mIsSuccess = mCloudShareController.removeResourcesFromShare(params.mShareUid, params.mResourcesUidList);
                } else if (params.mRequestType == ShareRequestParams.RequestType.GET_SHARE) {
                    requestResult.mShareDescriptionItem = mCloudShareController.getShare(params.mShareUid, false);
                    // A null item leaves mIsSuccess false without any call to onFail.
                    if (requestResult.mShareDescriptionItem != null) {
                        requestResult.mIsSuccess = true;
                    }
                } else if (params.mRequestType == ShareRequestParams.RequestType.ADD_MEMBERS) {
                    requestResult.mIsSuccess = mCloudShareController.addContactsToShare(params.mShareUid, params.mContacts);
                } else if (params.mRequestType == ShareRequestParams.RequestType.VIEW_SHARE) {
                    requestResult.mIsSuccess = mCloudShareController.setShareViewed(params.mShareUid, params.mIsViewed);
                } else if (params.mRequestType == ShareRequestParams.RequestType.REMOVE_MEMBERS) {
                    requestResult.mIsSuccess = mCloudShareController.removeMembersFromShare(params.mShareUid, params.mMemberUid);
                } else if (params.mRequestType == ShareRequestParams.RequestType.RESEND_NOTIFICATION) {
                    requestResult.mIsSuccess = mCloudShareController.sendShareNotification(params.mShareUid, params.mMemberUid, params.mNotificationMessage);
                }
            }catch(PDStorageManagerException e) {
                mShareResultHandler.onFail(e);
            }
        }

        return requestResult;
    }

    public void onPostExecute(ShareRequestResult requestResult) {
        // A false result produces no callback here, because onFail is only reached from
        // doInBackground.
        if(requestResult.mIsSuccess){
            mShareResultHandler.onSuccess(requestResult);
        }
    }
}
