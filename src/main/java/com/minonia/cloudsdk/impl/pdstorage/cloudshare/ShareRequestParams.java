/*
 * Carries the input for one ShareRequest: a request type plus the fields that type's controller
 * call reads, all public and mutable. Each static factory sets the type and only the fields its
 * operation needs, leaving the rest null or false. ShareRequest.doInBackground then reads those
 * fields according to the type.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

public class ShareRequestParams {
    public static enum RequestType {CREATE_SHARE, CREATE_PUBLIC_SHARE, DELETE_SHARE, GET_SHARE, GET_SHARES, GET_SHARE_RESOURCES, ADD_RESOURCES, REMOVE_RESOURCES, LEAVE_SHARE, ACCEPT_SHARES, ADD_MEMBERS,REMOVE_MEMBERS,RESEND_NOTIFICATION,VIEW_SHARE};
    public String mNotificationMessage;
    /**
     * Read for CREATE_SHARE and ADD_MEMBERS.
     */
    public List<Object> mContacts;
    /**
     * Read for CREATE_SHARE, CREATE_PUBLIC_SHARE and ADD_RESOURCES.
     */
    public List<DescriptionItem> mResources;
    /**
     * Set by every factory except the two create ones.
     */
    public String mShareUid;
    public RequestType mRequestType;
    /**
     * Filled by getRemoveResourcesShareParams; read only for REMOVE_RESOURCES.
     */
    public List<String> mResourcesUidList;
    /**
     * Copied member uids for REMOVE_MEMBERS and RESEND_NOTIFICATION.
     */
    public String[] mMemberUid;
    /**
     * Passed to setShareViewed for VIEW_SHARE; false unless getViewShareParams sets it.
     */
    public boolean mIsViewed;

    /**
     * The lists are stored by reference, so later changes the caller makes to them show up in
     * these params.
     */
    public static ShareRequestParams getCreateShareParams(String notificationMessage, List<Object> contacts,List<DescriptionItem> resources ){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.CREATE_SHARE;
        shareRequestParams.mNotificationMessage = notificationMessage;
        shareRequestParams.mContacts = contacts;
        shareRequestParams.mResources = resources;
        return shareRequestParams;
    }

    /**
     * No share uid is needed. ShareRequest counts the share as created only if the returned item
     * has a link whose rel is "public".
     */
    public static ShareRequestParams getCreatePublicShareParams(List<DescriptionItem> resources ){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.CREATE_PUBLIC_SHARE;
        shareRequestParams.mResources = resources;
        return shareRequestParams;
    }

    public static ShareRequestParams getDeleteShareParams(String shareUid){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.DELETE_SHARE;
        shareRequestParams.mShareUid = shareUid;
        return shareRequestParams;
    }

    public static ShareRequestParams getLeaveShareParams(String shareUid){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.LEAVE_SHARE;
        shareRequestParams.mShareUid = shareUid;
        return shareRequestParams;
    }

    public static ShareRequestParams getShareParams(String shareUid){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.GET_SHARE;
        shareRequestParams.mShareUid = shareUid;
        return shareRequestParams;
    }

    public static ShareRequestParams getShareResoucesParams(String shareUid){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.GET_SHARE_RESOURCES;
        shareRequestParams.mShareUid = shareUid;
        return shareRequestParams;
    }

    public static ShareRequestParams getAddResourcesShareParams(String shareUid,List<DescriptionItem> resources){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.ADD_RESOURCES;
        shareRequestParams.mShareUid = shareUid;
        shareRequestParams.mResources = resources;
        return shareRequestParams;
    }

    /**
     * Turns each resource into a uid. A DescriptionItem contributes getShareUid() and a
     * ShareResourceDescriptionItem contributes getUid(); anything else is skipped, so the list can
     * be shorter than the input. For example, two DescriptionItems and one other
     * AbstractDescriptionItem give a two-entry list. A null list throws NullPointerException in
     * the loop.
     */
    public static <T extends AbstractDescriptionItem> ShareRequestParams getRemoveResourcesShareParams(String shareUid, List<T> resources){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.REMOVE_RESOURCES;
        shareRequestParams.mShareUid = shareUid;
        shareRequestParams.mResourcesUidList = new ArrayList<>();
        for(T resource:resources) {
            // DescriptionItem is tested first, so a resource that is both types gives its share
            // uid.
            if(resource instanceof DescriptionItem) {
                shareRequestParams.mResourcesUidList.add(((DescriptionItem) resource).getShareUid());
            }
            else if(resource instanceof ShareResourceDescriptionItem) {
                shareRequestParams.mResourcesUidList.add(((ShareResourceDescriptionItem)resource).getUid());
            }
        }

        return shareRequestParams;
    }

    public static ShareRequestParams getAddMembersShareParams(String shareUid,List<Object> members){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.ADD_MEMBERS;
        shareRequestParams.mShareUid = shareUid;
        shareRequestParams.mContacts = members;
        return shareRequestParams;
    }

    public static ShareRequestParams getRemoveMembersShareParams(String shareUid,String[] members){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.REMOVE_MEMBERS;
        shareRequestParams.mShareUid = shareUid;
        // clone() copies the array, so later edits to the caller's array don't change the request.
        // A null members array throws NullPointerException here.
        shareRequestParams.mMemberUid = members.clone();
        return shareRequestParams;
    }

    public static ShareRequestParams getResendNotificationShareParams(String shareUid,String[] members, String message){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.RESEND_NOTIFICATION;
        shareRequestParams.mShareUid = shareUid;
        // Same copy and null rule as getRemoveMembersShareParams.
        shareRequestParams.mMemberUid = members.clone();
        shareRequestParams.mNotificationMessage = message;
        return shareRequestParams;
    }

    public static ShareRequestParams getViewShareParams(String shareUid,boolean isviewed){
        ShareRequestParams shareRequestParams =  new ShareRequestParams();
        shareRequestParams.mRequestType = RequestType.VIEW_SHARE;
        shareRequestParams.mShareUid = shareUid;
        shareRequestParams.mIsViewed = isviewed;
        return shareRequestParams;
    }
}
