/*
 * Builds cloud-share requests from app-side recipients and content items, sends them through
 * operations made by a CSOperationFactory, and keeps a local store of share metadata and a cache
 * of per-share tokens in step with the service. Each network call goes through doRequest. It sets
 * the user id, chooses between the user's access token and a per-share token, runs the operation,
 * and turns failures into PDStorageManagerException, retrying once after a 401 or 403. Share
 * listings are saved per filter through CsDaoOperation, and get() chooses between that cache and
 * the network according to the loading type. Share tokens come from getToken, which fetches or
 * refreshes them with auth operations that use the user's own token.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.cs.model.Count;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Link;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.model.Notification;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.Resources;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.ShareAuth;
import com.bridato.lcc.cs.model.Shares;
import com.bridato.rest.RESTException;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.CsHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.CsOperationResult;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.dao.CsDaoOperation;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ReferralDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CSOperationFactory;
import com.minonia.cloudsdk.utils.DetailFormatterImpl;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.GroupData;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lombok.SneakyThrows;

public class CloudShareController {

    private static final String LOG_TAG = "CloudShareController";

    /**
     * Status codes after which doRequest makes one more attempt with forceRefresh set; an
     * LCCException with any other status is thrown at once.
     */
    public static final int HTTP_CODE_UNAUTHORIZED = 401;
    public static final int HTTP_CODE_FORBIDEN = 403;
    /**
     * Visibility values for new shares: createShare sends private shares that carry members, and
     * createPublicShare sends public shares with resources only.
     */
    public static final String SHARE_VISIBILITY_PRIVATE = "private";
    public static final String SHARE_VISIBILITY_PUBLIC = "public";
    
    private final Log mLog;
    private final Context mContext;
    /**
     * Holds the cached share tokens keyed by share id, which getToken and refreshShareToken read
     * and write. It is built with this controller as an argument.
     */
    private final ShareStateManager mShareStateManager;
    /**
     * Comes from the share object and may be null; doRequest checks it before passing an
     * LCCException to it.
     */
    private final HttpRequestHelper mHttpRequestHelper;
    private final CsDtoBuilder mCsDtoBuilder;
    /**
     * Local store of share metadata. getSharesEx writes it per filter, and deleteShare, leaveShare
     * and removeMembersFromShare remove entries only after their requests succeed.
     */
    private final CsDaoOperation mCsDaoOperation;
    private ApiConfigManager mApiConfigManager;
    /**
     * Passed to getUri when getResources builds the location of a file-like resource; contact,
     * group and referral items pass null instead.
     */
    private final DetailFormatter mDetailFormatter;


    /**
     * The configuration manager from the CloudSDK singleton is cast to
     * CloudSDKConfigurationManager, so the SDK must already be set up with that type before this
     * runs. The same ApiConfigManager is shared by every factory and by the detail formatter.
     */
    CloudShareController(Log log, Context context, ICloudSDKShareObject shareObj) {
        this.mLog = log;
        this.mContext = context;
        this.mShareStateManager = new ShareStateManager(mLog, context, shareObj, this);
        this.mHttpRequestHelper = shareObj.getHttpRequestHelper();
        this.mCsDtoBuilder = new CsDtoBuilder(mLog);
        this.mCsDaoOperation = new CsDaoOperation(context, mLog);
        this.mApiConfigManager = ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager()).getApiConfigManager();
        this.mDetailFormatter = new DetailFormatterImpl(shareObj.getConverter(), mApiConfigManager);

    }

    public ShareStateManager getShareStateManager(){
        return mShareStateManager;
    }

    /**
     * Returns only the success flag and drops the created share from the response. Because
     * doRequest throws on most failures, false means both attempts ended in 401 or 403. Other
     * failures leave this method as an exception, and a null recipients or contents list fails in
     * the conversion loops.
     */
    public boolean createShare(String notificationMessage, List<Object> recipients, List<DescriptionItem> contents) {
        boolean result = false;
        Share request = new Share();
        request.setVisibility(SHARE_VISIBILITY_PRIVATE);
        request.setNotificationMessage(notificationMessage);
        request.setExpiresIn(Integer.valueOf(0));
        request.getMembers().addAll(getMembers(recipients));
        request.getResources().addAll(getResources(contents));
        
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareCreateOperation(request, null, operationResult);
        result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< createShare(): ", result);
        return result;
    }

    /**
     * Creates a new public share that holds given contents (resources).
     */
    public ShareDescriptionItem createPublicShare(List<DescriptionItem> descriptionItemList) {
        mLog.d(LOG_TAG, "createPublicShare");

        boolean requestResult = false;
        ShareDescriptionItem shareDescriptionItem = null;

        Share request = new Share();

        // Setting visibility as "public".
        request.setVisibility(SHARE_VISIBILITY_PUBLIC);

        request.setExpiresIn(Integer.valueOf(0));
        request.getResources().addAll(getResources(descriptionItemList));

        CSOperationFactory cloudSharingFactory = getCsOperationFactory();

        CsOperationResult operationResult = new CsOperationResult();

        LCCOperation operation = cloudSharingFactory.newShareCreateOperation(request, null, operationResult);
        requestResult = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< createShare(): ", requestResult);

        // The body is read only when doRequest reported success and a response exists. Otherwise
        // null is returned, which covers the two-auth-failure case where no exception was thrown.
        if (requestResult && operationResult.getLCCResponse() != null) {
            Share share = (Share) operationResult.getLCCResponse().getBody();
            shareDescriptionItem = mCsDtoBuilder.build(share);
        }
        return shareDescriptionItem;
    }

    /**
     * Flattens a mixed recipient list in its original order, and silently skips entries of any
     * other type. A Member is added as it is, and a ContactData becomes one member with name,
     * email and phone. A GroupData becomes one member per contact in the group. For example, a
     * group of three contacts followed by one ContactData gives four members. The list must not be
     * null, because the for-each loop dereferences it.
     */
    protected List<Member> getMembers(List<Object> contacts) {
        List<Member> members = new ArrayList<>();
        for (Object contact : contacts) {
            if (contact instanceof Member) {
                members.add((Member) contact);

            } else if (contact instanceof ContactData) {
                Member member = new Member();
                member.setFirstName(((ContactData) contact).getFirstName());
                member.setLastName(((ContactData) contact).getLastName());
                member.setEmail(((ContactData) contact).getEmail());
                member.setPhoneNumber(((ContactData) contact).getPhone());
                members.add(member);
            } else if (contact instanceof GroupData) {
                // An empty group adds no members. Each member made from a group takes the group's
                // name as first name, the contact's source as contact id, and the group guid. The
                // contact's own name is not copied.
                for (ContactData group : ((GroupData) contact).getContactDataList()) {
                    Member member = new Member();
                    member.setFirstName(((GroupData) contact).getGroupName());
                    member.setContactId(group.getSource());
                    member.setEmail(group.getEmail());
                    member.setPhoneNumber(group.getPhone());
                    member.setGroupId(((GroupData) contact).getGroupGuid());
                    members.add(member);
                }
            }
        }
        return members;
    }

    /**
     * Gives one Resource per item, in input order. The type always comes from CsDtoBuilder first.
     * Contact, group and referral items send only a name and a resource id taken from
     * getUri(null). Every other item is treated as file-like and sends its token, MIME type,
     * subtype, size and a formatted location.
     */
    protected List<Resource> getResources(List<DescriptionItem> descriptionItemList) {
        List<Resource> resources = new ArrayList<>();
        for (DescriptionItem descriptionItem : descriptionItemList) {
            Resource resource = new Resource();
            resource.setType(mCsDtoBuilder.getType(descriptionItem));
            if (descriptionItem instanceof ContactsDescriptionItem) {
                resource.setName(((ContactsDescriptionItem) descriptionItem).getName());
                resource.setResourceId(descriptionItem.getUri(null));
            } else if (descriptionItem instanceof GroupsDescriptionItem) {
                resource.setName(((GroupsDescriptionItem) descriptionItem).getGroupName());
                resource.setResourceId(descriptionItem.getUri(null));
            } else if(descriptionItem instanceof ReferralDescriptionItem) {
                resource.setName(((ReferralDescriptionItem) descriptionItem).getTitle());
                resource.setResourceId(descriptionItem.getUri(null));
                // Replaces the type set above with the referral's own type, so referrals do not
                // use the builder's mapping.
                resource.setType(((ReferralDescriptionItem) descriptionItem).getType());
            }  else {
                resource.setName(descriptionItem.getTitle());
                // An item with an empty title is named after its collection instead, so a
                // file-like resource still gets a name.
                if (TextUtils.isEmpty(descriptionItem.getTitle())) {
                    resource.setName(descriptionItem.getCollectionName());
                }
                resource.setContentToken(descriptionItem.getContentToken());
                resource.setMimeType(descriptionItem.getMimeType());
                resource.setSubType(mCsDtoBuilder.getSubType(descriptionItem));
                resource.setSize(descriptionItem.getFileSize());
                resource.setLocation(descriptionItem.getUri(mDetailFormatter));
            }
            resources.add(resource);
        }
        return resources;
    }

    @SneakyThrows
    protected boolean doRequest(CSOperationFactory cloudSharingFactory, CsOperationResult operationResult,
                              LCCOperation operation, boolean useToken, String shareId) {
        mLog.d(LOG_TAG, "> doRequest(): useToken: %b, %s", useToken, mShareStateManager);
        boolean result = false;
        boolean forceRefresh = false;
        String token = null;
        // up to two attempts; the second one forces a token refresh after 401/403
        for (int i = 0; i < 2 ; i++) {
            // The authentication manager and user id are read again on each attempt, so the retry
            // sees whatever the first failure changed.
            IAuthenticationManager authenticationManager = CloudSDK.getInstance().getAuthenticationManager();
            cloudSharingFactory.setUserUid(authenticationManager.getAuthenticationInfo().getUserid());
            if (useToken) {
                cloudSharingFactory.setToken(getToken(shareId, forceRefresh));
                // only the user's own access token is checked for authentication errors
                token = null;
            } else {
                // The user-token path must be an IAuthenticationManagerEx. An
                // AuthenticationException from the token check is rethrown as
                // PDStorageManagerException with only its message.
                try {
                    ((IAuthenticationManagerEx)authenticationManager).getAuthTokenIfNeeded();
                } catch (AuthenticationException e) {
                    throw new PDStorageManagerException(e.getMessage());
                }
                // The access token is kept in token so the error check below can be given the
                // token that was actually sent.
                token = authenticationManager.getAuthenticationInfo().getAccessInfo("1").getAccessToken();
                cloudSharingFactory.setToken(token);
            }
            // The operation was created with operationResult and reports success or failure into
            // it. The same operation and result objects are used again on the second attempt.
            operation.run();
            result = operationResult.getSuccess();
            if (result) {
                break;
            }
            boolean support498 = true;

            // A failed operation with no failure recorded is treated as an I/O error, not retried.
            Throwable remoteException = operationResult.getFailureResult();

            if (remoteException == null) {
                throw new  PDStorageManagerException(ErrorCode.ERR_IO);
            }
            if (remoteException instanceof LCCException) {
                LCCException error = (LCCException) remoteException;
                if (mHttpRequestHelper != null) {
                    // The helper sees every LCCException before the status switch, including the
                    // ones that are retried.
                    mHttpRequestHelper.checkForAuthenticationError(error, token, support498);
                }
                // forceRefresh changes only the share-token path. On the user-token path the retry
                // just repeats getAuthTokenIfNeeded.
                switch (error.getStatusCode()) {
                    case HTTP_CODE_UNAUTHORIZED:
                    case HTTP_CODE_FORBIDEN:
                        forceRefresh = true;
                        break;
                    default:
                        mLog.d(LOG_TAG, "< doRequest(): LCCException line code: ", error.getStatusCode());
                        throw new PDStorageManagerException(error);
                }
            } else if (remoteException instanceof RESTException) {
                // Each service error is added as one line. For example, two errors with codes 400
                // and 404 give two "Error code" lines in the log, but only the RESTException
                // itself goes into the thrown exception.
                String errorDetails = "";
                RESTException error = (RESTException) remoteException;
                Object errorObject = error.getObject();
                if (errorObject instanceof Errors) {
                    for (Object errObject : ((Errors) errorObject).getErrors()) {
                        // Each element of the error list is cast to the model Error type.
                        com.bridato.lcc.cs.model.Error err = (com.bridato.lcc.cs.model.Error) errObject;
                        errorDetails += String.format("\nError code: %d, Error message: %s", err.getCode(), err.getMessage());
                    }
                }
                mLog.e(LOG_TAG, "< doRequest(): RESTException: " + errorDetails);
                PDStorageManagerException pde = new PDStorageManagerException(error);
                pde.setCode(ErrorCode.ERR_IO);
                throw pde;
            } else if (remoteException instanceof Exception) {
                PDStorageManagerException pde = new PDStorageManagerException(((Exception) remoteException));
                pde.setCode(ErrorCode.ERR_IO);
                throw pde;
            } else {
                mLog.e(LOG_TAG, "< doRequest(): unknown Error");
                throw new PDStorageManagerException(ErrorCode.ERR_IO);
            }
        }
        // Only reached after the loop ends, so false here always means the last attempt got a 401
        // or 403.
        return result;
    }

    /**
     * Fetches the first page, since no cursor is given, with offset used as the page size. This
     * clears the filter's cached metadata first. A successful call that returns an empty page also
     * yields false, after the cache has already been cleared.
     */
    public synchronized  boolean getShares(String filter, Date from, Date to, Integer offset) {
        return getSharesEx(filter,from,to,null,offset) != null;
    }

    /**
     * Public form that always clears the filter's cache when the cursor is empty.
     */
    public synchronized Shares getSharesEx(String filter, Date from, Date to, String cursor, Integer page_size) {
        return getSharesEx(filter, from, to, cursor, page_size, true);
    }

    /**
     * Requests one page of shares with the user's token and saves each Share on it under the
     * filter. clearFirstPage is false only when get() tops up a partly cached page.
     */
    private synchronized Shares getSharesEx(String filter, Date from, Date to, String cursor, Integer page_size, boolean clearFirstPage) {
        mLog.d(LOG_TAG, "> getShares");
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();

        CsOperationResult operationResult = new CsOperationResult();

        LCCOperation operation = cloudSharingFactory.newSharesGetOperation(filter, null, from, to, cursor, page_size, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< getShares(): result: %b, filter: %s", result, filter);

        Shares shares = null;

        if (result && operationResult.getLCCResponse() != null) {
            shares = (Shares) operationResult.getLCCResponse().getBody();

            Vector meta = shares.getShares();
            // An empty cursor marks the first page, so the cached metadata of this filter is
            // dropped before this page is saved, unless clearFirstPage is false. Later pages only add to it.
            if(clearFirstPage && TextUtils.isEmpty(cursor)){
                mCsDaoOperation.deleteAllSharesMeta(filter);
            }
            // Non-Share elements are skipped. An empty or absent list makes the method return null
            // even though the request succeeded, so callers cannot tell an empty page from a
            // failed request.
            if (meta != null && meta.size() != 0) {
                for (Object item : meta) {
                    if (item instanceof Share) {
                        mCsDaoOperation.saveShareMeta(filter, (Share) item);
                    }
                }
            }else{
                shares = null;
            }
        }

        return shares;
    }

    /**
     * Uses the share token for shareId when byShareId is true, and the user's token otherwise,
     * like getShare. Returns the raw Share, or null without a response.
     */
    public Share getShareEx(String shareId, boolean byShareId) {
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareGetOperation(shareId, null, operationResult);
        boolean result = doRequest(cloudSharingFactory,  operationResult,  operation,  byShareId, shareId);

        mLog.d(LOG_TAG, "< getShare(): result: ",  result);
        Share share = null;
        if (result && operationResult.getLCCResponse() != null) {
            share = (Share) operationResult.getLCCResponse().getBody();
        }
        return share;
    }

    /**
     * Same request as getShareEx, but converted into a ShareDescriptionItem. byShareId selects the
     * share-token path in doRequest.
     */
    public ShareDescriptionItem getShare(String shareId, boolean byShareId) {
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareGetOperation(shareId, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, byShareId, shareId);
        mLog.d(LOG_TAG, "< getShare(): result: ", result);
        ShareDescriptionItem returnValue = null;
                if (result && operationResult.getLCCResponse() != null) {
            Share share = (Share) operationResult.getLCCResponse().getBody();
            returnValue = mCsDtoBuilder.build(share);
        }
        return returnValue;
    }

    /**
     * The cursor argument, when not empty, is sent as the request's notification message. The
     * members are sent as given, and the local metadata is not updated.
     */
    public boolean addMembersToShare(String shareId, List<Member> members, String cursor) {
        mLog.d(LOG_TAG, "> addMembersToShare");
        Members request = new Members();
        if (!TextUtils.isEmpty(cursor)) {
            request.setNotificationMessage(cursor);
        }
        request.getMembers().addAll(members);
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareMembersAddOperation(shareId, request, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< addMembersToShare(): result: ", result);
        return result;
    }

    /**
     * Package-private form that first converts contacts and groups with getMembers and sends no
     * notification message.
     */
    boolean addContactsToShare(String shareId, List<Object> contacts) {
        mLog.d(LOG_TAG, "> addContactsToShare");
        Members request = new Members();
        request.getMembers().addAll(getMembers(contacts));
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareMembersAddOperation(shareId, request, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< addContactsToShare(): result: ", result);
        return result;
    }

    /**
     * Local member metadata is removed only after the service confirms the removal. A false result
     * leaves the cache as it was.
     */
    public synchronized boolean removeMembersFromShare(String shareId, String[] memberUid) {
        mLog.d(LOG_TAG, "> removeMembersFromShare");
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareMembersRemoveOperation(shareId, memberUid, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< removeMembersFromShare(): result: ", result);
        if (result) {
            mCsDaoOperation.deleteMembersMetaFromShare(shareId, memberUid);
        }
        return result;
    }

    /**
     * Contents are converted with getResources, so the same type and name rules apply as when a
     * share is created.
     */
    public boolean addResourcesToShare(String shareId, List<DescriptionItem> contentList) {
        mLog.d(LOG_TAG, "> addResourcesToShare");
        Resources request = new Resources();
        request.getResources().addAll(getResources(contentList));
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareResourcesAddOperation(shareId, request, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< addResourcesToShare(): result: ", result);
        return result;
    }

    /**
     * The service takes resource ids as an array. The list must not be null.
     */
    public boolean removeResourcesFromShare(String shareId, List<String> resourceUids) {
        mLog.d(LOG_TAG, "> removeResourcesFromShare");
        // convert list to array
        String[] resourceIDs = resourceUids.toArray(new String[0]);
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareResourcesRemoveOperation(shareId, resourceIDs, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< removeResourcesFromShare(): result: ", result);
        return result;
    }

    /**
     * Appends the page's known resources to the caller's container and returns {next cursor,
     * previous cursor}. Either cursor is null when its link is missing. The array is null when no
     * response arrived. useToken is inverted before it reaches doRequest: true sends the user's
     * token and false sends the share token of shareId. The count is sent as a string, and an
     * empty before is sent as null.
     */
    public String[] getResourcesOfShare(String shareId, String filter, String after, String before,
                                        int count, List<ShareResourceDescriptionItem> container, boolean useToken ) {
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareResourcesGetOperation(
                shareId, filter, after, TextUtils.isEmpty(before) ? null : before, String.valueOf(count),
                null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, !useToken, shareId);
        mLog.d(LOG_TAG, "< getResourcesOfShare(): result: ", result);
        String[] cursors = null;
        // The response is used whenever it exists, without checking the success flag.
        if (operationResult.getLCCResponse() != null) {
            Resources r = (Resources) operationResult.getLCCResponse().getBody();
            Vector resources = r.getResources();
            Vector links = r.getLinks();
            cursors = new String[2];
            for (Object linkObject : links){
                if (linkObject instanceof Link){
                    if ("next".equalsIgnoreCase(((Link) linkObject).getRel())){
                        String cursorNextLink = ((Link) linkObject).getHref();
                        if (!TextUtils.isEmpty(cursorNextLink)) {
                            // The cursor is everything after the first "cursor=" in the href. For
                            // example, "...?cursor=abc" gives "abc", and any text after it is kept
                            // as well.
                            int start = cursorNextLink.indexOf("cursor=");
                            if (start != -1){
                                start += "cursor=".length();
                                cursors[0] = cursorNextLink.substring(start);
                            }
                        }
                    }else  if ("previous".equalsIgnoreCase(((Link) linkObject).getRel())){
                        String cursorPreviousLink = ((Link) linkObject).getHref();
                        if (!TextUtils.isEmpty(cursorPreviousLink)) {
                            int start = cursorPreviousLink.indexOf("cursor=");
                            if (start != -1){
                                start += "cursor=".length();
                                cursors[1] = cursorPreviousLink.substring(start);
                            }
                        }
                    }
                }
            }

            mLog.d(LOG_TAG, "result: ", shareId, resources.size(), filter, new ObjectArray(cursors));
            for (Object obj : resources) {
                if (obj instanceof Resource) {
                    // The builder returns null for resources it cannot map; those are logged and
                    // left out of the container.
                    ShareResourceDescriptionItem item = mCsDtoBuilder.build((Resource) obj);
                    if (item != null) {
                        container.add(item);
                    } else {
                        mLog.e(LOG_TAG, "unknown Resource: ", obj);
                    }
                }
            }
        }
        return cursors;
    }

    /**
     * Deletes with the user's token, then removes the local metadata only on success. accountId is
     * used for the local cache only, not in the request.
     */
    public boolean deleteShare(String accountId, String shareId) {
        mLog.d(LOG_TAG, "> deleteShare");
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        
        
        LCCOperation operation = cloudSharingFactory.newShareDeleteOperation(shareId, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< deleteShare(): result: ", result);
        if (result) {
            deleteShareMeta(accountId, shareId);
        }
        return result; 
    }

    /**
     * Local-only. Note that the DAO takes the share id first and the account id second.
     */
    public void deleteShareMeta(String accountId, String shareId){
        mCsDaoOperation.deleteShareMeta(shareId, accountId);
    }

    /**
     * Unlike deleteShare, this request goes out with the share token of shareId. Local metadata is
     * removed only when it succeeds.
     */
    public boolean leaveShare(String accountId, String shareId) {
        mLog.d(LOG_TAG, "> leaveShare");

        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        LCCOperation operation = cloudSharingFactory.newShareLeaveOperation(shareId, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, true, shareId);
        mLog.d(LOG_TAG, "< leaveShare(): result: ", result);
        if (result) {
            mCsDaoOperation.deleteShareMeta(shareId, accountId);
        }
        return result; 
    }

    /**
     * Sends a view or an unview operation with the share token. The cached viewed flag is not
     * changed here; updateShare does that separately.
     */
    public synchronized boolean setShareViewed(String shareId, boolean viewed) {
        mLog.d(LOG_TAG, "> setShareViewed");
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();

        LCCOperation viewOp;
        if (viewed) {
            viewOp = cloudSharingFactory.newShareViewOperation(shareId, null, operationResult);

        } else {
            viewOp = cloudSharingFactory.newShareUnviewOperation(shareId, null, operationResult);
        }
        boolean result = doRequest(cloudSharingFactory, operationResult, viewOp, true, shareId);
        mLog.d(LOG_TAG, "< setShareViewed(): result: ", result);
        return result;
    }

    /**
     * Updates only the local metadata row; no request is sent.
     */
    public boolean updateShare(String accountId, String shareId, String note,long lastModifiedDate, long modifiedDate, boolean viewed) {
        return mCsDaoOperation.updateShare(accountId,shareId,note,lastModifiedDate,modifiedDate,viewed);
    }

    /**
     * Asks the service for a share token, passing only shareId when called from
     * getNewTokenFromShareManager. It goes through doRequest with the user's token, so it does not
     * re-enter getToken. Returns null when the request returns false or no response arrived.
     */
    private String getShareTokenOfShare(String shareId, String dictionaryName, String phoneNumber, String userUid) {
        String token = null;
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();

        LCCOperation operation = cloudSharingFactory.newSharesAuthOperation(shareId,
                dictionaryName,  phoneNumber, userUid,  null,  operationResult);

        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< getShareTokenOfShare(): result: ", result);
        if (result && operationResult.getLCCResponse() != null) {
            ShareAuth shareAuth = (ShareAuth) operationResult.getLCCResponse().getBody();
            token = shareAuth.getShareToken();
        }
        return token;
    }


    /**
     * Exchanges an existing share token for a new one using the user's token. Returns null when
     * the request returns false or no response arrived.
     */
    private String refreshShareTokenOfShare(String token) {
        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();
        
        LCCOperation operation = cloudSharingFactory.newSharesAuthRefreshOperation(token, null, operationResult);
        boolean result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "< refreshTokenOfShare(): result: ", result);
        String newToken = null;
        if (result && operationResult.getLCCResponse() != null) {
            ShareAuth shareAuth = (ShareAuth) operationResult.getLCCResponse().getBody();
            newToken = shareAuth.getShareToken();
        }
        return newToken;
    }


    /**
     * Sends a notification with the given message about an existing share to the given recipients.
     */
    public boolean sendShareNotification(String shareId, String[] recipients, String message) {
        mLog.d(LOG_TAG, "> sendShareNotification(recipients: ", new ObjectArray(recipients));

        boolean result = false;
        
        // Null or empty recipients send nothing and return false.
        if (recipients != null && recipients.length > 0) {
            Notification notification = new Notification();
            notification.setMessage(message);
            for (String recipient : recipients) {
                notification.getRecipients().addElement(recipient);
            }
            
            CSOperationFactory cloudSharingFactory = getCsOperationFactory();
            CsOperationResult operationResult = new CsOperationResult();
            LCCOperation operation = cloudSharingFactory.newShareNotificationSendOperation(shareId, notification, null, operationResult);
            result = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        }

        mLog.d(LOG_TAG, "< sendShareNotification(): result:", result);
            
        return result;
    }

    /**
     * Each request asks CsHelper for a factory. doRequest then sets the uid and token on the
     * factory it is given before the operation runs.
     */
    private CSOperationFactory getCsOperationFactory() {
        return CsHelper.createCsOperationFactory(mLog, mContext,
                mApiConfigManager);
    }

    /**
     * Reads cached share metadata as a Cursor without any network call. When both dates are
     * present, the later one becomes start and the earlier one becomes end. For example,
     * since=1000 and until=5000 give start=5000 and end=1000. If either date is missing, both
     * bounds reach the DAO as null.
     */
    public Cursor getCache(ShareDefinitionParameters parameters){
        Date start = null;
        Date end = null;
        if (parameters.getSince() != null && parameters.getUntil() != null) {
            if(parameters.getUntil().getTime() > parameters.getSince().getTime()){
                end = new Date(parameters.getSince().getTime());
                start = new Date(parameters.getUntil().getTime());
            }else {
                end = new Date(parameters.getUntil().getTime());
                start = new Date(parameters.getSince().getTime());
            }
            mLog.d(LOG_TAG, "< get(): start=%s(%d) end=%s(%d) count=%s filter=%s mode=%s pos=%s", start, start.getTime(),
                    end, end.getTime(), parameters.getCount(), parameters.getFilter(), parameters.getLoadingType(),
                    parameters.getOffsetPosition());
        }
        return mCsDaoOperation.getCursorShareMeta(parameters.getFilter(), parameters.getFilterName(), start, end, parameters.isMovingTowardsTop(), parameters.getPrevUid(),parameters.getFilterUid());
    }

    /**
     * Returns cached shares for a window, going to the network as the loading type requires, and
     * returns null for null parameters. Unlike getCache, both since and until must be set, because
     * their times are read directly. Any loading type not handled here throws ERR_GENERIC.
     */
    public synchronized List<ShareDescriptionItem> get(ShareDefinitionParameters parameters) throws PDStorageManagerException {
        List<ShareDescriptionItem> list = null;
        if (parameters != null) {
            String category = parameters.getFilter();
            Integer shareCount = parameters.getCount();
            Integer offset = parameters.getOffsetPosition();
            Date start;
            Date end;
            // start is always the newer bound. The copies let start be moved below without
            // changing the parameters' dates.
            if(parameters.getUntil().getTime() > parameters.getSince().getTime()){
                end = new Date(parameters.getSince().getTime());
                start = new Date(parameters.getUntil().getTime());
            }else {
                end = new Date(parameters.getUntil().getTime());
                start = new Date(parameters.getSince().getTime());
            }

            boolean result = false;
            mLog.d(LOG_TAG, "< get(): start=%s(%d) end=%s(%d) count=%s filter=%s mode=%s pos=%s", start, start.getTime(),
                    end, end.getTime(), parameters.getCount(), category, parameters.getLoadingType(), offset);
            switch (parameters.getLoadingType()) {
                // An empty cache triggers a first-page fetch of shareCount shares, which clears
                // the category first, and then a new read from the cache. A partial cache is
                // topped up instead. shareCount must be non-null on this path, because it is
                // unboxed in the comparison.
                case RELOAD_CURRENT_PAGE_IF_REQUIRED:
                    list = mCsDaoOperation.getShareMeta(category, start, end, shareCount, parameters.isMovingTowardsTop(),parameters.getPrevUid(),parameters.getFilterUid());
                    if (list == null || list.size() == 0) {
                        result = getShares(category, start, end, shareCount);
                        if(result){
                            list = mCsDaoOperation.getShareMeta(category, start, end, shareCount, parameters.isMovingTowardsTop(), parameters.getPrevUid(),parameters.getFilterUid());
                        }else{
                            mLog.e(LOG_TAG, "get(): getShares returns result = ", result);
                        }
                    } else if (list.size() < shareCount) {
                        mLog.d(LOG_TAG, "get(): existingSubset=", list.size());
                        // The window's newer bound moves to the last cached item's modification
                        // time. For example, with shareCount 20 and 15 cached, 5 shares are
                        // fetched from that point. Then 5 more are read after that item's content
                        // token and appended, giving at most 20.
                        start.setTime(list.get(list.size() - 1).getLastModifiedDate().getTime());
                        int delta = shareCount - list.size();
                        String nextToken = list.get(list.size() - 1).getContentToken();
                        // delta is passed to getSharesEx as the page size, so only delta shares
                        // are requested, and the category's cached metadata is kept.
                        result = getSharesEx(category, start, end, null, delta, false) != null;
                        if(result){
                            List<ShareDescriptionItem> addList = mCsDaoOperation.getShareMeta(category, start, end, delta, parameters.isMovingTowardsTop(),nextToken,parameters.getFilterUid());
                            mLog.d(LOG_TAG, "get(): missing=", addList.size());
                            list.addAll(addList);
                        }else{
                            mLog.e(LOG_TAG, "get(): getShares returns result = ", result);
                        }
                    }
                    break;
                case CACHE_ONLY:
                    // Only this mode uses the offset, and it never sends a request.
                    list = mCsDaoOperation.getShareMeta(category, start, end, offset, shareCount, parameters.isMovingTowardsTop(), parameters.getPrevUid(),parameters.getFilterUid());
                    break;
                // Drops the category's cache and reloads the first page, then reads it back. On
                // failure the list stays null.
                case MARK_ALL_DIRTY:
                    mCsDaoOperation.deleteAllSharesMeta(category);
                    result = getShares(category, start, end, shareCount);
                    if(result){
                        list = mCsDaoOperation.getShareMeta(category, start, end, shareCount, parameters.isMovingTowardsTop(), parameters.getPrevUid(), parameters.getFilterUid());
                    }
                    break;
                default:
                    throw new PDStorageManagerException(ErrorCode.ERR_GENERIC);
            }
        }
        return list;
    }

    /**
     * Returns -1 when the request returns false, no response arrived, or the response has no
     * count. Other failures come out of doRequest as exceptions.
     */
    public int getShareCount(String category) throws PDStorageManagerException {
        mLog.d(LOG_TAG, "< getCount(): category=", category);

        int result = -1;

        CSOperationFactory cloudSharingFactory = getCsOperationFactory();
        CsOperationResult operationResult = new CsOperationResult();

        LCCOperation operation = cloudSharingFactory.newSharesCountGetOperation(null, category, null, null, null, operationResult);
        boolean opres = doRequest(cloudSharingFactory, operationResult, operation, false, null);
        mLog.d(LOG_TAG, "getCount(): category=%s request result=%b", category, opres);
        if (opres && operationResult.getLCCResponse() != null) {
            Count count = (Count) operationResult.getLCCResponse().getBody();
            if (count != null && count.getCount() != null) {
                result = count.getCount();
            }
        }

        mLog.d(LOG_TAG, "< getCount(): category=%s result=%d", category, result);

        return result;
    }

    /**
     * Returns the cached token of shareId unless it is empty or forceRefresh is set. Without a
     * cached token, a new one is requested. With a cached token and forceRefresh, the cached token
     * is removed and refreshed. For example, cached "A" with no force returns "A"; forced, it
     * returns the refresh of "A"; no cache gives a fresh token. The result is stored before it is
     * returned.
     */
    public synchronized String getToken(String shareId, boolean forceRefresh) throws PDStorageManagerException {
        String newToken;
        String cachedToken = mShareStateManager.getCachedToken(shareId);
        String oldToken = cachedToken;

        if (forceRefresh) {
            oldToken = null;
        }

        boolean isCached = !TextUtils.isEmpty(oldToken);
        if (!isCached) {
            // The cached token is removed before the new one is fetched, so if the fetch throws,
            // the share has no cached token left.
            if (!TextUtils.isEmpty(cachedToken)) {
                mShareStateManager.removeTokenFromCache(shareId);
            }
            newToken = getNewTokenFromShareManager(shareId, cachedToken);
            mShareStateManager.storeTokenInCache(shareId, newToken);
        } else {
            newToken = oldToken;
        }
        mLog.d(LOG_TAG, "< getToken(): shareId: %s, forceRefresh: %b, isCached: %b", shareId, forceRefresh, isCached);
        
        return newToken;
    }

    /**
     * An empty token is returned as it is, with no request. Otherwise the refreshed token is
     * stored with a null share id passed to storeTokenInCache and then returned, even when the
     * refresh gave null.
     */
    public synchronized String refreshShareToken(String oldToken) {
        String newToken = oldToken;
        if (!TextUtils.isEmpty(oldToken)) {
            newToken = refreshShareTokenOfShare(oldToken);
            mShareStateManager.storeTokenInCache(null, newToken);
            mLog.d(LOG_TAG, "refreshToken done");
        }
        return newToken;
    }
    
    /**
     * With no old token a new share token is requested; otherwise the old one is refreshed. An
     * empty result throws ERR_ILLEGAL, so callers never receive an empty token from here.
     */
    private String getNewTokenFromShareManager(String shareId, String oldToken) throws PDStorageManagerException {
        String newToken = null;
        if (TextUtils.isEmpty(oldToken)) {
            newToken = getShareTokenOfShare(shareId, null, null, null);
        } else {
            newToken = refreshShareTokenOfShare(oldToken);
        }
       if (TextUtils.isEmpty(newToken)) {
           throw new PDStorageManagerException(ErrorCode.ERR_ILLEGAL, "ShareManager did not return a token");
       }
       mLog.d(LOG_TAG, "getNewTokenFromShareManager shareId: %s", shareId);
        return newToken;
    }
}
