/*
 * Implements the groupspace side of the cloud-share controller on top of inherited share calls
 * (addMembersToShare, removeMembersFromShare, updateShare, getShareEx, getSharesEx,
 * deleteShareMeta). Service Share models become groupspace items. The repository id comes from the
 * share's "repo" summary group. Ownership comes from comparing the share owner's uid with the
 * signed-in user's id. Paging uses cursors cut out of the hrefs of the "next" and "previous"
 * links. Every listed groupspace is written back to the share cache through updateGroupspace, and
 * getCache reads that cache through the DAO.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.cs.model.Link;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.model.ResourceSummaryGroup;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.Shares;
import com.bridato.lcc.cs.model.User;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.CsHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.CsOperationResult;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.dao.CsDaoOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItemList;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CSOperationFactory;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The cloud-share controller with the groupspace operations: a groupspace is a share of filter
 * "groupspace" whose summary group of type "repo" names its vault repository. Members, lists and
 * tokens go through the share service; the groupspaces listed are kept in the share cache that
 * local browsing reads.
 */
public class CloudShareControllerImpl extends CloudShareController implements ICloudShareController {

    private static final String LOG_TAG = "CloudShareControllerImpl";
    /**
     * Permission strings sent to and read from the service: toPermissions sends any permission
     * other than READWRITE as "viewer", and toMemberItem reads anything other than exactly
     * "contributor" as READONLY.
     */
    private static final String PERMISSION_CONTRIBUTOR = "contributor";
    private static final String PERMISSION_VIEWER = "viewer";
    /**
     * Page size of each member request, passed to newShareMembersGetOperation as a string.
     */
    private static final String MEMBERS_PAGE_SIZE = "100";
    /**
     * Query parameter nextCursor looks for in a link href; the cursor runs from just after it to
     * the next '&' or to the end.
     */
    private static final String CURSOR_PARAMETER = "cursor=";

    private final Log mLog;
    private final Context mContext;
    /**
     * The DAO that getCache queries, built on the same context as the controller.
     */
    private final CsDaoOperation mDao;

    /**
     * CloudShareControllerFactory passes the application context here, so holding it does not tie
     * the controller to an activity.
     */
    CloudShareControllerImpl(Log log, Context context, ICloudSDKShareObject shareObj) {
        super(log, context, shareObj);
        mLog = log;
        mContext = context;
        mDao = new CsDaoOperation(context, log);
    }

    @Override
    public boolean addMembers(IPDGroupspaceItem item, List<IPDMemberItem> members, String notificationMessage)
            throws PDStorageManagerException {
        // Members go out in list order; an empty list still passes an empty request on to
        // addMembersToShare.
        List<Member> request = new ArrayList<Member>();
        for (IPDMemberItem memberItem : members) {
            // New members are named by their address; the service gives them their uid.
            Member member = new Member();
            member.setFirstName(memberItem.getFirstName());
            member.setLastName(memberItem.getLastName());
            member.setEmail(memberItem.getEmail());
            member.setPhoneNumber(memberItem.getMSISDN());
            // A null or READONLY permission becomes "viewer"; only READWRITE becomes
            // "contributor".
            member.setPermissions(toPermissions(memberItem.getPermission()));
            request.add(member);
        }
        return addMembersToShare(item.getId(), request, notificationMessage);
    }

    @Override
    public boolean removeMembers(IPDGroupspaceItem item, List<IPDMemberItem> members) throws PDStorageManagerException {
        // The uids keep the order of the members list; a member without a uid leaves null in its
        // slot.
        String[] uids = new String[members.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = members.get(i).getUid();
        }
        return removeMembersFromShare(item.getId(), uids);
    }

    /**
     * Reads GET shares/{uid}/members page by page, following the "next" links.
     */
    @Override
    public List<IPDMemberItem> retrieveMemberList(IPDGroupspaceItem item) throws PDStorageManagerException {
        // The result stays null until a page arrives. A failure on the first page therefore
        // returns null, while a failure on a later page returns the members gathered so far.
        List<IPDMemberItem> result = null;
        String cursor = null;
        do {
            // Each page gets a fresh factory and result holder, so it reads the current API
            // configuration and only its own answer.
            CSOperationFactory factory = createFactory();
            CsOperationResult operationResult = new CsOperationResult();
            LCCOperation operation = factory.newShareMembersGetOperation(item.getId(), cursor, MEMBERS_PAGE_SIZE, null, operationResult);
            // A body of any type other than Members ends the paging, as a failed request does.
            boolean success = doRequest(factory, operationResult, operation, false, null);
            if (!success || operationResult.getLCCResponse() == null
                    || !(operationResult.getLCCResponse().getBody() instanceof Members)) {
                break;
            }
            Members page = (Members) operationResult.getLCCResponse().getBody();
            if (result == null) {
                result = new ArrayList<IPDMemberItem>();
            }
            // Entries that are not Member objects are skipped.
            for (Object member : page.getMembers()) {
                if (member instanceof Member) {
                    result.add(toMemberItem((Member) member));
                }
            }
            // Paging ends when there is no "next" link, or when that link carries no cursor
            // parameter. For example, href "members?cursor=p2&limit=100" continues with cursor
            // "p2".
            cursor = nextCursor(page.getLinks(), "next");
        } while (cursor != null);
        // A logged size of -1 means no page was read.
        mLog.d(LOG_TAG, "< retrieveMemberList(): ", item.getId(), result != null ? result.size() : -1);
        return result;
    }

    @Override
    public void updateGroupspace(IPDGroupspaceItem item) {
        // The repository id comes from the item's key, which toGroupspaceItem filled from the
        // share's "repo" summary group.
        updateShare(item.getId(), item.getKey().getRepositoryId(), item.getName(), item.getMaxSize(),
                item.getMemberCount(), item.isOwner());
    }

    @Override
    public void deleteGroupspaceShareMeta(String shareId) {
        deleteShareMeta(ShareDefinitionParameters.GROUP_SPACE, shareId);
    }

    /**
     * shareId set: that share alone (GET shares/{uid}). Otherwise one page of GET shares with the
     * filter, which also replaces the filter's cached shares on the first page. Items whose name
     * does not contain nameFilter (case ignored) are left out; the service's order is kept.
     */
    @Override
    public PDGroupspaceItemList getShares(String shareId, boolean mine, String filter, String orderBy, int size,
            String cursor, String nameFilter) throws PDStorageManagerException {
        // Both the single-share path and the list path fill this one list, so items are built the
        // same way.
        List<Share> page = new ArrayList<Share>();
        int totalCount;
        String next = null;
        String previous = null;
        if (shareId != null) {
            Share share = getShareEx(shareId, false);
            if (share == null) {
                return null;
            }
            page.add(share);
            // A single share has no next or previous link and a total of 1.
            totalCount = 1;
        } else {
            // Only filter, cursor and size go to the service; nameFilter is applied afterwards, to
            // this page alone.
            Shares shares = getSharesEx(filter, null, null, cursor, Integer.valueOf(size));
            if (shares == null) {
                return null;
            }
            for (Object share : shares.getShares()) {
                if (share instanceof Share) {
                    page.add((Share) share);
                }
            }
            // When the service sends no total, the size of this page stands in for it.
            totalCount = shares.getTotalCount() != null ? shares.getTotalCount().intValue() : page.size();
            next = nextCursor(shares.getLinks(), "next");
            previous = nextCursor(shares.getLinks(), "previous");
        }

        // Id of the signed-in user that toGroupspaceItem compares with each share owner's uid;
        // authentication info must be present.
        String userId = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid();
        List<IPDGroupspaceItem> items = new ArrayList<IPDGroupspaceItem>();
        for (Share share : page) {
            PDGroupspaceItem item = toGroupspaceItem(share, userId, mine);
            // The listed share is cached by getSharesEx; its repository and ownership are added.
            updateGroupspace(item);
            // Filtering comes after updateGroupspace, so shares that the name filter drops are
            // still written to the cache. Matching ignores case: "trip" keeps "Summer Trip". While
            // a filter is set, an item with a null name is dropped.
            if (TextUtils.isEmpty(nameFilter)
                    || (item.getName() != null && item.getName().toLowerCase().contains(nameFilter.toLowerCase()))) {
                items.add(item);
            }
        }

        PDGroupspaceItemList list = new PDGroupspaceItemList();
        list.setGroupspaceItemList(items);
        // The total is the service's, not the filtered count. If the service reports 40, returns
        // 20 and the filter keeps 3, the list holds 3 items with total 40.
        list.setTotalCount(totalCount);
        list.setNextLink(next);
        list.setPrevLink(previous);
        return list;
    }

    @Override
    public void setToken(IPDGroupspaceItem item, String shareToken) {
        getShareStateManager().storeTokenInCache(item.getId(), shareToken);
    }

    @Override
    public boolean repoSyncShare(IPDGroupspaceItem item) throws PDStorageManagerException {
        // The result is false, and the size stays unchanged, for a groupspace without a repository
        // id, without repository access info, or whose repository cannot be read.
        String repositoryId = item.getKey().getRepositoryId();
        if (TextUtils.isEmpty(repositoryId)) {
            return false;
        }
        // The SDK's authentication manager must be an IAuthenticationManagerEx for this cast.
        IAccessInfo accessInfo = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager())
                .getRepositoryAccessInfo(repositoryId);
        if (accessInfo == null) {
            return false;
        }
        Repository repository = PDStorageControllerFactory.getInstanceSyncController(mContext)
                .getRepositoryInfo(repositoryId, accessInfo);
        if (repository == null) {
            return false;
        }
        ((PDGroupspaceItem) item).setMaxSizeEx(repository.getMaxSize());
        return true;
    }

    @Override
    public Cursor getCache(String order, String filter, String shareUid) {
        // Only filter and shareUid narrow the query; the other arguments are passed as null or
        // false.
        return mDao.getCursorShareMeta(filter, null, null, null, false, null, shareUid);
    }

    private CSOperationFactory createFactory() {
        // Builds a new factory from the SDK's current API configuration; the configuration manager
        // must be a CloudSDKConfigurationManager.
        return CsHelper.createCsOperationFactory(mLog, mContext,
                ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager()).getApiConfigManager());
    }

    private PDGroupspaceItem toGroupspaceItem(Share share, String userId, boolean mine) {
        // The share uid serves as both parts of the groupspace key.
        PDGroupspaceItem item = new PDGroupspaceItem(new PDGroupspaceKey(share.getUid(), share.getUid()));
        ((PDGroupspaceKey) item.getKey()).setRepositoryId(repositoryIdOf(share));
        item.setNameEx(share.getName());
        // Member count and dates are set only when the service sent them; otherwise the item keeps
        // its defaults.
        if (share.getTotalMemberCount() != null) {
            item.setMemberCount(share.getTotalMemberCount().longValue());
        }
        if (share.getCreationDate() != null) {
            item.setCreationDate(share.getCreationDate().getTime());
        }
        if (share.getLastModifiedDate() != null) {
            item.setLastModifiedDate(share.getLastModifiedDate().getTime());
        }
        // Example: with userId "u1", an owner uid "u2" and mine true, owner is false. An owner
        // without a uid, or no owner at all, keeps mine.
        boolean owner = mine;
        User shareOwner = share.getOwner();
        if (shareOwner != null) {
            PDMemberItem ownerItem = new PDMemberItem(shareOwner.getUid());
            ownerItem.setFirstName(shareOwner.getFirstName());
            ownerItem.setLastName(shareOwner.getLastName());
            ownerItem.setEmail(shareOwner.getEmail());
            ownerItem.setMSISDN(shareOwner.getPhoneNumber());
            item.setGroupspaceOwner(ownerItem);
            // The share's owner decides; mine (the listing's own repository) only when no uid came.
            owner = shareOwner.getUid() != null ? shareOwner.getUid().equals(userId) : mine;
        }
        item.setOwner(owner);
        List<IPDMemberItem> members = new ArrayList<IPDMemberItem>();
        // Only Member entries become member items, mapped as in retrieveMemberList.
        for (Object member : share.getMembers()) {
            if (member instanceof Member) {
                members.add(toMemberItem((Member) member));
            }
        }
        item.setMemberList(members);
        return item;
    }

    /** The resource id of the share's summary group of type "repo", as the share cache keeps it. */
    private static String repositoryIdOf(Share share) {
        // When several "repo" groups carry a sample, the last one wins; groups without a sample
        // are passed over, and "REPO" matches too.
        String repositoryId = null;
        for (Object group : share.getResourceSummaryGroup()) {
            if (group instanceof ResourceSummaryGroup && "repo".equalsIgnoreCase(((ResourceSummaryGroup) group).getType())
                    && ((ResourceSummaryGroup) group).getSample() != null) {
                repositoryId = ((ResourceSummaryGroup) group).getSample().getResourceId();
            }
        }
        return repositoryId;
    }

    private static IPDMemberItem toMemberItem(Member member) {
        PDMemberItem item = new PDMemberItem(member.getUid());
        item.setFirstName(member.getFirstName());
        item.setLastName(member.getLastName());
        item.setEmail(member.getEmail());
        item.setMSISDN(member.getPhoneNumber());
        // The comparison is exact and case-sensitive: "Contributor" or null reads as READONLY.
        item.setPermission(PERMISSION_CONTRIBUTOR.equals(member.getPermissions()) ? EPDPermission.READWRITE : EPDPermission.READONLY);
        return item;
    }

    private static String toPermissions(EPDPermission permission) {
        return permission == EPDPermission.READWRITE ? PERMISSION_CONTRIBUTOR : PERMISSION_VIEWER;
    }

    /** What follows "cursor=" in the href of the link of the given relation; null without one. */
    private static String nextCursor(Vector links, String rel) {
        // The first link whose rel matches, ignoring case, and whose href contains "cursor=" wins;
        // a matching link without it is skipped. "shares?limit=20&cursor=abc" and
        // "shares?cursor=abc&limit=20" both give "abc", and the value is not URL-decoded.
        for (Object object : links) {
            if (object instanceof Link && rel.equalsIgnoreCase(((Link) object).getRel())) {
                String href = ((Link) object).getHref();
                int start = href != null ? href.indexOf(CURSOR_PARAMETER) : -1;
                if (start != -1) {
                    int end = href.indexOf('&', start);
                    return href.substring(start + CURSOR_PARAMETER.length(), end != -1 ? end : href.length());
                }
            }
        }
        return null;
    }
}
