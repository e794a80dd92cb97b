/*
 * Stores cloud share metadata through a content provider and reads it back as description items.
 * saveShareMeta splits one Share into a shares row plus owner, member, resource-summary-group,
 * resource and link rows, all keyed by share uid and, except members, by direction; one
 * ContentValues object is handed along and cleared after each insert. getShareMeta reverses that
 * mapping with nested queries per share while paging over the shares cursor, and
 * getCursorShareMeta hands back the raw shares cursor instead. The delete and update methods match
 * rows by the same uid and direction keys. Every date goes through one shared formatter, so stored
 * text compares in time order.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridato.lcc.cs.model.Link;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.ResourceSummaryGroup;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.User;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareMemberDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * DAO operation class alloing to store the share metadata in a relational DB compliant
 * with the cloud share model.
 *
 */
public class CsDaoOperation {
    
    // TODO: this field is not being used (and set to null). Consider to remove it.
    private final ArrayList<ContentProviderOperation> fBatchOperations = null;
    
    /**
     * Every insert, query, update and delete below goes through this resolver, fetched once from
     * the context in the constructor.
     */
    private final ContentResolver mContentResolver;
    
    /**
     * Read only in the constructor, to obtain the resolver.
     */
    private final Context mContext;

    protected Log mLog;
    
    private final static int MAX_BATCH_SIZE = 500;
    
    /**
     * Table helpers that supply the content URIs; they are assigned only when the shared schema
     * exists at construction, and the methods below use them without a null check, so the schema
     * must be available before this object is built.
     */
    private CsDbSchema.Links mLinks;
    private CsDbSchema.Members mMembers;
    private CsDbSchema.Owners mOwners;
    private CsDbSchema.Shares mShares;
    private CsDbSchema.ResourceSummaryGroups mResourceSummaryGroups;
    private CsDbSchema.Resources mResources;
    
    /**
     * Writes and parses every stored date. The pattern is fixed-width from year down to
     * milliseconds with zero padding, so stored strings sort in time order (hour 09 sorts before
     * hour 10) and the BETWEEN filters below can compare them as plain text.
     */
    private final static SimpleDateFormat dateFormat =
    		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    
    private static final String TAG = "CsDaoOperation";
    
    /**
     * Builds one table helper per table from the schema held by the CloudSDKShareObjectImpl
     * singleton, so that singleton must hold its schema before this constructor runs.
     */
    public CsDaoOperation(Context context, Log logger) {
        mContext = context;
        mLog = logger;
        mContentResolver = mContext.getContentResolver();

        CsDbSchema schema = CloudSDKShareObjectImpl.getInstance().getCsDbSchema();

        if (schema != null) {
            mLinks = new CsDbSchema.Links(schema);

            mMembers = new CsDbSchema.Members(schema);

            mOwners = new CsDbSchema.Owners(schema);

            mShares = new CsDbSchema.Shares(schema);

            mResourceSummaryGroups = new CsDbSchema.ResourceSummaryGroups(schema);

            mResources = new CsDbSchema.Resources(schema);
        }
    }

    /**
     * Save share meta data in DB
     * 
     * @param direction
     * @param share
     */
    public void saveShareMeta(String direction, Share share) {
        // A null share writes nothing. Otherwise the share row goes in first, then the owner,
        // summary groups, members and resources, each row carrying the share uid so getShareMeta
        // and deleteShareMeta can find it again.
        if (share != null) {
            ContentValues cv = new ContentValues();
            String shareUid = share.getUid();

            // share_uid ties this row to every owner, member, summary-group, resource and link row
            // written further down.
            cv.put("share_uid", shareUid);
            cv.put("name", share.getName());
            // Dates are stored as text in the shared pattern so that the BETWEEN filters in the
            // read methods compare them in time order.
            cv.put("creation_date", dateFormat.format(share.getCreationDate()));
            cv.put("expires_in", share.getExpiresIn());
            cv.put("last_modified_date", dateFormat.format(share.getLastModifiedDate()));
            cv.put("direction", direction);
            cv.put("inbound_last_modified", dateFormat.format(share
                    .getInboundLastModifiedDate()));
            cv.put("visibility", share.getVisibility());
            cv.put("total_members_count", share.getTotalMemberCount());
            // Only inbound directions, which include unviewed, store the viewed flag; a null flag
            // from the model is stored as false rather than unboxed.
            if (isInbound(direction)) {
                boolean isViewed = share.isViewedSinceShareLastModified() != null
                        && share.isViewedSinceShareLastModified().booleanValue();
                cv.put("is_viewed", isViewed);
            }
            // For a groupspace the repo id comes from a summary group of type repo (any case) that
            // has a sample; each match replaces the previous put, so the last one wins. Example:
            // groups file, repo with sample id A, repo with sample id B store repo_id B.
            if (isGroupspace(direction)) {
                Vector resourceSummaryGroupVector = share.getResourceSummaryGroup();
                if (resourceSummaryGroupVector != null) {
                    Iterator resourceSummaryGroupItr = resourceSummaryGroupVector.iterator();
                    while (resourceSummaryGroupItr.hasNext()) {
                        ResourceSummaryGroup aSummarygroup = (ResourceSummaryGroup) resourceSummaryGroupItr
                                .next();
                        if (aSummarygroup.getType().equalsIgnoreCase("repo") && aSummarygroup.getSample() != null) {
                            cv.put("repo_id", aSummarygroup.getSample().getResourceId());
                        }
                    }
                }
            }
            
            // The same ContentValues is reused for every following insert, so it is cleared right
            // after each insert; otherwise columns of the share row such as name would leak into
            // the owner or member rows.
            mContentResolver.insert(mShares.getContentUri(), cv);
            cv.clear();
            
            // Owners are stored only for inbound and groupspace shares, the same directions for
            // which getShareMeta reads a sharer back.
            if (isInbound(direction) || isGroupspace(direction)) {
                User owner = share.getOwner();
                if (owner != null) {
                    cv.put("share_uid", shareUid);
                    cv.put("direction", direction);
                    cv.put("first_name", owner.getFirstName());
                    cv.put("last_name", owner.getLastName());
                    cv.put("email_address", owner.getEmail());
                    cv.put("phone_number", owner.getPhoneNumber());
                    mContentResolver.insert(mOwners.getContentUri(), cv);
                    cv.clear();
                }
            }
            // no resourceSummaryGroup in Groupspaces.
            if(!isGroupspace(direction)){
                // Summary groups are written before the plain resources;
                // saveResourceSummaryGroupsMeta also writes each group's sample through
                // saveResourceMeta, so a sample that is also in the resources vector is passed to
                // saveResourceMeta once from each path.
                Vector resourceSummaryGroup = share.getResourceSummaryGroup();
                if (resourceSummaryGroup != null) {
                    saveResourceSummaryGroupsMeta(direction, shareUid, resourceSummaryGroup, cv);
                }
            }
            // Members are saved for every direction, without a direction column, keyed only by
            // share uid.
            Vector members = share.getMembers();
            if (members != null) {
                saveMembersMeta(shareUid, members, cv);
            }
            // no resources in Groupspaces.
            if(!isGroupspace(direction)){
                Vector resources = share.getResources();
                if (resources != null) {
                    // Resource rows carry the direction so the read side can match them by share
                    // uid, direction and resource id.
                    saveResourcesMeta(direction, shareUid, resources, cv);
                }
            }
        }
    }

    /**
     * Unviewed counts as inbound everywhere this check is used: the stored viewed flag, the owner
     * row and the sharer lookup on read.
     */
    private boolean isInbound(String direction) {
        return "inbound".equalsIgnoreCase(direction) || "unviewed".equalsIgnoreCase(direction);
    }

    /**
     * Case-insensitive like the other direction checks; outbound shares, along with groupspaces,
     * are the ones whose members are read back.
     */
    private boolean isOutbound(String direction) {
        return "outbound".equalsIgnoreCase(direction);
    }
    
    /**
     * Groupspaces skip summary groups and resources on both the write and the read path, and
     * always get an owner row.
     */
    private boolean isGroupspace(String direction) {
        return "groupspace".equalsIgnoreCase(direction);
    }

    /**
     * Writes one row per summary group, then the group's sample as a full resource row with its
     * links. Optional columns (resource id, count, subtype) are put only when present; since cv is
     * cleared after each insert, a missing value is left out of that row rather than carried over
     * from the previous group.
     */
    private void saveResourceSummaryGroupsMeta(String direction, String shareUid,
            Vector<ResourceSummaryGroup> resourceSummaryGroupVector, ContentValues cv) {
        for (ResourceSummaryGroup resourceSummaryGroup : resourceSummaryGroupVector) {
            if (resourceSummaryGroup.getSample() != null) {
                cv.put("resource_id", resourceSummaryGroup.getSample().getResourceId());
            }
            cv.put("share_uid", shareUid);
            cv.put("direction", direction);
            if (resourceSummaryGroup.getCount() != null) {
                cv.put("count", resourceSummaryGroup.getCount());
            }
            cv.put("type", resourceSummaryGroup.getType());
            if (resourceSummaryGroup.getSubType() != null) {
                cv.put("subtype", resourceSummaryGroup.getSubType());
            }
            mContentResolver.insert(mResourceSummaryGroups.getContentUri(), cv);
            cv.clear();

            // The sample is written only after the group row is inserted and cv cleared, because
            // saveResourceMeta fills the same cv from empty.
            if (resourceSummaryGroup.getSample() != null)
                saveResourceMeta(direction, shareUid, resourceSummaryGroup.getSample(), cv);
        }
    }

    /**
     * save meta data of all resources
     * 
     * @param shareUid
     * @param resources
     */
    public void saveResourcesMeta(String direction, String shareUid, Vector<Resource> resources,
            ContentValues cv) {
        // Each resource becomes one resource row plus its link rows; cv must be empty on entry, as
        // saveShareMeta leaves it after its own inserts.
        for (Resource resource : resources) {
            saveResourceMeta(direction, shareUid, resource, cv);
        }
    }

    /**
     * save meta data for a resource
     * 
     * @param shareUid
     * @param resource
     */
    public void saveResourceMeta(String direction, String shareUid, Resource resource,
            ContentValues cv) {
        // cv is expected to be empty here; every column is put unconditionally except size, which
        // is left out when null, and cv is cleared after the insert so the link rows start fresh.
        cv.put("resource_uid", resource.getUid());
        cv.put("share_uid", shareUid);
        cv.put("direction", direction);
        cv.put("name", resource.getName());
        cv.put("type", resource.getType());
        cv.put("subtype", resource.getSubType());
        cv.put("mime_type", resource.getMimeType());
        cv.put("resource_id", resource.getResourceId());
        cv.put("location", resource.getLocation());
        cv.put("resource_last_modified_date",
                dateFormat.format(resource.getLastModifiedDate()));
        cv.put("content_token", resource.getContentToken());
        if (resource.getSize() != null)
            cv.put("size", resource.getSize());
        mContentResolver.insert(mResources.getContentUri(), cv);
        cv.clear();

        // insert table links
        Iterator<Link> links = resource.getLinks().iterator();
        // Each link becomes its own row tagged with source resources and keyed by resource_id, not
        // resource_uid; getShareMeta looks links up by exactly share uid, source resources,
        // resource_id and direction.
        while (links.hasNext()) {
            Link link = links.next();

            cv.put("share_uid", shareUid);
            cv.put("direction", direction);
            cv.put("resource_id", resource.getResourceId());
            cv.put("source", "resources");

            cv.put("rel", link.getRel());
            cv.put("href", link.getHref());
            mContentResolver.insert(mLinks.getContentUri(), cv);
            cv.clear();
        }
    }

    /**
     * Save meta data of all members 
     * 
     * @param shareUid
     * @param members
     */
    public void saveMembersMeta(String shareUid, Vector<Member> members, ContentValues cv) {
        // One row per member; cv is cleared after each insert so no column carries over from one
        // member to the next.
        for (Member member : members) {
            cv.put("_uid", member.getUid());
            cv.put("share_uid", shareUid);
            cv.put("first_name", member.getFirstName());
            cv.put("last_name", member.getLastName());
            cv.put("email_address", member.getEmail());
            cv.put("phone_number", member.getPhoneNumber());
            cv.put("invite_key", member.getInviteKey());
            cv.put("membership_status", member.getMembershipStatus());
            // Boolean.TRUE.equals maps a null flag to false instead of throwing on unboxing.
            cv.put("is_viewed", Boolean.TRUE.equals(member.isViewedSinceShareLastModified()));
            cv.put("permission", member.getPermissions());
            cv.put("contact_guid", member.getContactId());
            cv.put("group_guid", member.getGroupId());
            
            mContentResolver.insert(mMembers.getContentUri(), cv);
            cv.clear();
        }

    }

    

    /**
     * @param direction
     * @param from
     * @param to
     * @param limit
     * @param order
     * @return
     */
    public List<ShareDescriptionItem> getShareMeta(String direction, Date from, Date to,
            Integer limit, boolean order, String get_last_change_request_ack,
            String share_UID_filter) {
        // Delegates with offset 0, so paging starts at the first row in the chosen reading
        // direction.
        return getShareMeta(direction, from, to, 0, limit, order, get_last_change_request_ack,
                share_UID_filter);

    }

    /**
     * @param direction
     * @param from
     * @param to
     * @param offset
     * @param limit
     * @param order
     * @return
     */
    public List<ShareDescriptionItem> getShareMeta(String direction, Date from, Date to,
            Integer offset, Integer limit, boolean order, String get_last_change_request_ack,
            String share_UID_filter) {

        // Fills a fresh list through the list-filling overload and drops its row count; the caller
        // only gets the items.
        ArrayList<ShareDescriptionItem> shareDescriptionItems = new ArrayList<ShareDescriptionItem>();
        getShareMeta(shareDescriptionItems, direction, from, to, offset, limit, order,
                get_last_change_request_ack, share_UID_filter);
        return shareDescriptionItems;
    }

    /**
    * @param shareDescriptionItems
    * @param direction
    * @param from
    * @param to
    * @param limit
    * @param order
    * @param get_last_change_request_ack
    * @param share_UID_filter
    * @return
    */
    public int getShareMeta(List<ShareDescriptionItem> shareDescriptionItems,
                            String direction, Date from, Date to, Integer limit, boolean order,
                            String get_last_change_request_ack, String share_UID_filter) {

        // Same as the full overload with offset 0; the returned count is the number of matching
        // share rows, not the number of items added.
        return getShareMeta(shareDescriptionItems, direction, from, to, 0, limit, order,
                get_last_change_request_ack, share_UID_filter);
    }

    /**
     * @param direction
     * @param get_term
     * @param from
     * @param to
     * @param order
     * @param get_last_change_request_ack
     * @param share_UID_filter
     * @return
     */
    public Cursor getCursorShareMeta(String direction, String get_term, Date from, Date to,
            boolean order, String get_last_change_request_ack, String share_UID_filter) {
        // Returns the shares cursor filtered by direction, an optional name substring, an optional
        // share uid and an optional date range, newest last_modified_date first; the caller owns
        // the returned cursor and must close it.
        Cursor cursorShares = null;

        String whereClause = "direction=?";

        List<String> args = new ArrayList<String>();
        // String.valueOf turns a null direction into the text null, so such a call matches rows
        // whose direction is that literal text rather than rows with no direction.
        args.add(String.valueOf(direction));

        if (!TextUtils.isEmpty(get_term)) {
            // The term is matched as a substring: abc becomes the pattern %abc%; any % or _ inside
            // the term keeps its LIKE meaning.
            whereClause += " AND name like ?";
            args.add("%" + get_term + "%");
        }
            
        // An empty uid filter is treated like none, since TextUtils.isEmpty covers both null and
        // empty.
        if (!TextUtils.isEmpty(share_UID_filter)) {
            whereClause += " AND share_uid=?";
            args.add(share_UID_filter);
        }
        try {

            // Both bounds are needed; with either missing no date filter applies. The bounds go in
            // as to then from, so rows match only when to formats to text not later than from, for
            // example to an hour before from; the formatted dates are placed in the SQL text
            // rather than bound as arguments.
            if ((from != null) && (to != null)) {
                whereClause += " AND ("
                        + "last_modified_date BETWEEN '" + dateFormat.format(to)
                        + "' AND '" + dateFormat.format(from) + "')";
            }

            // Always newest first here, whatever the order flag says.
            String sortOrder = "last_modified_date DESC ";
            cursorShares = mContentResolver.query(mShares.getContentUri(), null,
                    whereClause,
                    args.toArray(new String[args.size()]),
                    sortOrder);
        } 
        catch(Exception ex) {
            // a failed query yields a null cursor
        }

        return cursorShares;
    }

    /**
     * @param shareDescriptionItems
     * @param direction
     * @param from
     * @param to
     * @param offset
     * @param limit
     * @param order
     * @param get_last_change_request_ack
     * @param share_UID_filter
     * @return
     */
    public int getShareMeta(List<ShareDescriptionItem> shareDescriptionItems,
                            String direction, Date from, Date to, Integer offset, Integer limit,
                            boolean order, String get_last_change_request_ack, String share_UID_filter) {
        // Appends one ShareDescriptionItem per share row read and returns the total number of
        // matching share rows. Offset rows are skipped and at most limit rows read, from the top
        // of the cursor when order is false or from the bottom when it is true; each row then
        // triggers nested queries for sharer, members, summary groups, sample resources and links,
        // depending on direction.
        int retCount = 0;
        try {
            String whereClause = "direction=?";
            List<String> whereArgs = new ArrayList<String>();
            whereArgs.add(String.valueOf(direction));
            // An empty uid filter is treated like none; unlike getCursorShareMeta there is no name
            // filter here.
            if (!TextUtils.isEmpty(share_UID_filter)) {
                whereClause += " AND share_uid=?";
                whereArgs.add(share_UID_filter);
            }
            // Declared outside the inner try so the finally below can close whichever cursor an
            // exception left open; each loop closes and nulls its cursor when done so it is not
            // closed twice.
            Cursor cursorShares = null;
            Cursor cursorOwner = null;
            Cursor cursorResource = null;
            Cursor cursorMembers = null;
            Cursor cursorSummaryGroups = null;
            try {
                // Same range rule as getCursorShareMeta: both bounds needed, and a row matches
                // only with last_modified_date from the formatted to up to the formatted from.
                if ((from != null) && (to != null)) {
                    whereClause += " AND ("
                            + "last_modified_date BETWEEN '" + dateFormat.format(to)
                            + "' AND '" + dateFormat.format(from) + "')";
                }
                // Only a positive limit sorts newest first; otherwise rows come back in the
                // provider's default order, and with a limit of zero or less the loop below reads
                // no rows while retCount still reports the matches.
                String sortOrder = null;

                if (limit != null && limit > 0) {
                    sortOrder = "last_modified_date DESC ";
                }
    
                cursorShares = mContentResolver.query(mShares.getContentUri(), null, whereClause,
                        whereArgs.toArray(new String[whereArgs.size()]),
                        sortOrder);
                
                if (cursorShares != null) {
                    // This count covers every matching row, before paging, the acknowledged-share
                    // skip and the summary-group filter are applied.
                    retCount = cursorShares.getCount();

                    // Shared across all shares and groups; it is reassigned only when a resource
                    // row is found, and attached to a group only in that same branch.
                    ShareResourceDescriptionItem sample = null;
                    // moving the cursor to the proper position for
                    // paging.
                    if (offset > 0) {
                        // One row before the first row to read, since the loop moves first.
                        if (order) {
                            // Reading backwards: with count 10 and offset 3 the cursor goes to
                            // position 7 and the first moveToPrevious reads row 6, skipping rows
                            // 9, 8 and 7.
                            cursorShares
                                    .moveToPosition(cursorShares.getCount() - offset);
                        } else {
                            // Reading forwards: with offset 3 the cursor goes to position 2 and
                            // the first moveToNext reads row 3, skipping rows 0 to 2.
                            cursorShares.moveToPosition(offset - 1);
                        }
                    } else {
                        if (order) {
                            // With no offset and backward reading, moving past the last row lets
                            // the first moveToPrevious land on it; with count 10 the cursor ends
                            // at position 10 and row 9 is read first.
                            cursorShares.moveToLast();
                            cursorShares.moveToNext();
                        }
                    }
                    // TODO: check whether it's still possible to move forward
                    // after moving to last
                    int i = 0;
                    // The first move happens inside the condition, so the cursor was placed one row
                    // before the first row to read.
                    while (i < limit
                            && (order ? cursorShares.moveToPrevious() : cursorShares.moveToNext())) {
                        boolean isGroupspace = isGroupspace(direction);
                        ShareDescriptionItem shareItem = new ShareDescriptionItem();
                        String uid = cursorShares.getString(cursorShares
                                .getColumnIndex("share_uid"));
                        // TextUtils.equals treats two nulls as equal, so with a null ack a row
                        // whose share_uid is null is skipped too.
                        if(TextUtils.equals(uid, get_last_change_request_ack)){
                            // the acknowledged share does not count against the limit
                            continue;
                        }
                        
                        
                        // The share uid is exposed as the item's content token.
                        shareItem.setContentToken(uid);
                        shareItem.setName(cursorShares.getString(cursorShares
                                .getColumnIndex("name")));
                        shareItem.setVisibility(cursorShares.getString(cursorShares
                                .getColumnIndex("visibility")));
                        shareItem.setExpiresIn(cursorShares.getInt(cursorShares
                                .getColumnIndex("expires_in")));
                        shareItem.setTotalMemberCount(cursorShares.getInt(cursorShares
                                .getColumnIndex("total_members_count")));
                        // Each date column is parsed only when non-empty; a ParseException from
                        // any of them propagates to the outer catch and ends the whole read,
                        // leaving the earlier items in the list.
                        String tmpExpirationDate = cursorShares.getString(cursorShares
                                .getColumnIndex("expiration_date"));
                        if (!TextUtils.isEmpty(tmpExpirationDate)) {
                            shareItem.setExpirationDate(dateFormat
                                    .parse(tmpExpirationDate));
                        }
                        String tmpCreationDate = cursorShares.getString(cursorShares
                                .getColumnIndex("creation_date"));
                        if (!TextUtils.isEmpty(tmpCreationDate)) {
                            shareItem
                                    .setCreationDate(dateFormat
                                            .parse(tmpCreationDate));
                        }
                        String tmpInboundLastModified = cursorShares.getString(cursorShares
                                .getColumnIndex("inbound_last_modified"));
                        if (!TextUtils.isEmpty(tmpInboundLastModified)) {
                            shareItem.setInboundLastModifiedDate(dateFormat
                                    .parse(tmpInboundLastModified));
                        }
                        
                        String tmpLastModifieddate = cursorShares.getString(cursorShares
                                .getColumnIndex("last_modified_date"));
                        if (!TextUtils.isEmpty(tmpLastModifieddate)){
                            shareItem.setLastModifiedDate(dateFormat.parse(tmpLastModifieddate));
                        }
                        // The viewed flag and sharer are read for inbound (including unviewed) and
                        // groupspace shares; a stored 1 means viewed, any other value means not
                        // viewed.
                        boolean isViewed = false;
                        if (isInbound(direction) || isGroupspace) {
                            try {
                                isViewed = cursorShares.getInt(cursorShares
                                        .getColumnIndex("is_viewed")) == 1;
                            } catch (Exception ex) {
                                // an unreadable flag counts as not viewed
                            }
                            shareItem.setViewedSinceShareLastModified(isViewed);

                            // **************** SHARERS ******************

                            cursorOwner = mContentResolver.query(mOwners.getContentUri(),
                                    null,
                                    "share_uid=? AND direction=?",
                                    new String[] {
                                            String.valueOf(uid), String.valueOf(direction)
                                    }, null);

                            // Each owner row replaces the sharer set before it, so with several
                            // rows the last one read is kept.
                            if (cursorOwner != null) {
                                while (cursorOwner.moveToNext()) {
                                    com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User aOwner =
                                            new com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User();
                                    aOwner.setFirstName(cursorOwner.getString(cursorOwner
                                            .getColumnIndex("first_name")));
                                    aOwner.setLastName(cursorOwner.getString(cursorOwner
                                            .getColumnIndex("last_name")));
                                    aOwner.setPhoneNumber(cursorOwner.getString(cursorOwner
                                            .getColumnIndex("phone_number")));
                                    aOwner.setEmail(cursorOwner.getString(cursorOwner
                                            .getColumnIndex("email_address")));
                                    shareItem.setSharer(aOwner);
                                }
                                // Closed and nulled here so the outer finally does not close it
                                // again.
                                cursorOwner.close();
                                cursorOwner = null;
                            }
                        }

                        // ********************* MEMBERS ************************
                        
                        if(isOutbound(direction) || isGroupspace){
                            // Members are looked up by share uid alone, matching how
                            // saveMembersMeta stores them without a direction.
                            cursorMembers = mContentResolver.query(mMembers.getContentUri(),
                                    null,
                                    "share_uid=?",
                                    new String[] {
                                            String.valueOf(uid)
                                    }, null);
                            if (cursorMembers != null) {
                                List<ShareMemberDescriptionItem> shareMemberDescriptionItems = 
                                        new ArrayList<ShareMemberDescriptionItem>();
                                
                                while (cursorMembers.moveToNext()) {

                                    ShareMemberDescriptionItem sMDI = new ShareMemberDescriptionItem();
                                    sMDI.setFirstName(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("first_name")));
                                    sMDI.setLastName(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("last_name")));
                                    sMDI.setMembershipStatus(cursorMembers
                                            .getString(cursorMembers
                                                    .getColumnIndex("membership_status")));
                                    sMDI.setPhoneNumber(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("phone_number")));
                                    sMDI.setEmail(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("email_address")));
                                    sMDI.setInviteKey(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("invite_key")));
                                    //could be int or boolean
                                    boolean bIsViewed = cursorMembers.getInt(cursorMembers
                                            .getColumnIndex("is_viewed")) == 1;
                                    sMDI.setViewedSinceShareLastModified(bIsViewed);
                                    sMDI.setUid(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("_uid")));
                                    sMDI.setPermissions(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("permission")));
                                    sMDI.setContactId(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("contact_guid")));
                                    sMDI.setGroupId(cursorMembers.getString(cursorMembers
                                            .getColumnIndex("group_guid")));
                                    shareMemberDescriptionItems.add(sMDI);
                                }
                                // The member list is attached only when non-empty, so a share
                                // without member rows keeps whatever member value the item starts
                                // with.
                                if(shareMemberDescriptionItems.size()>0){
                                    shareItem.setMember(shareMemberDescriptionItems);
                                }
                                cursorMembers.close();
                                cursorMembers = null;
                            }
                        }
                        
                        //no resourceSummaryGroup in Groupspaces.
                        if(!isGroupspace(direction)){
                            // Rebuilds the summary groups, each with its sample resource, and sums
                            // their counts into the share's total resource count.
                            List<com.minonia.cloudsdk.impl.pdstorage
                                    .cloudshare.api.dto.ResourceSummaryGroup> resourceSummaryGroupList =
                                    new ArrayList<com.minonia.cloudsdk.impl.pdstorage
                                            .cloudshare.api.dto.ResourceSummaryGroup>();

                            List<ShareResourceDescriptionItem> shareResourceDescriptionItems =
                                    new ArrayList<ShareResourceDescriptionItem>();
                            int totalCount = 0;
                            cursorSummaryGroups = mContentResolver.query(
                                    mResourceSummaryGroups.getContentUri(),
                                    null,
                                    "share_uid=? AND direction=?",
                                    new String[] {
                                            String.valueOf(uid), String.valueOf(direction)
                                    }, null);
                            
                            String strResourceId = "";
                            if (cursorSummaryGroups != null) {
                                while (cursorSummaryGroups.moveToNext()) {
                                    com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto
                                            .ResourceSummaryGroup resourceSummaryGroup =
                                            new com.minonia.cloudsdk.impl.pdstorage.
                                                    cloudshare.api.dto
                                                    .ResourceSummaryGroup();
                                    // Counts are summed across groups: groups with counts 3 and 4
                                    // give a total resource count of 7.
                                    int count = cursorSummaryGroups
                                            .getInt(cursorSummaryGroups
                                                    .getColumnIndex("count"));
                                    resourceSummaryGroup.setCount(count);
                                    totalCount += count;
                                    String resType = cursorSummaryGroups
                                            .getString(cursorSummaryGroups
                                                    .getColumnIndex("type"));
                                    resourceSummaryGroup.setType(resType);
                                    String resSubType = cursorSummaryGroups
                                            .getString(cursorSummaryGroups
                                                    .getColumnIndex("subtype"));
                                    resourceSummaryGroup.setSubType(resSubType);
                                    // resources
                                    strResourceId = cursorSummaryGroups.getString
                                            (cursorSummaryGroups
                                            .getColumnIndex("resource_id"));
                                    // The sample is fetched by the group's resource_id within the
                                    // same share and direction, and a group without a matching
                                    // resource row keeps no sample; failures are caught per group,
                                    // so one bad group does not stop the rest.
                                    try {
                                        cursorResource = mContentResolver.query(mResources
                                        .getContentUri(), null,
                                            "share_uid=? AND direction=? AND resource_id=?",
                                            new String[] {
                                                    String.valueOf(uid), String.valueOf(direction),
                                                    String.valueOf(strResourceId)
                                            }, null);
                                        // only the first resource row is used as the group's sample
                                        if (cursorResource != null && cursorResource.moveToNext()) {
                                            // Columns are read by name, so the resources table
                                            // needs each of them; size is read as a long.
                                            sample = new ShareResourceDescriptionItem();
                                            sample.setUid(cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                            ("resource_uid")));
                                            sample.setName(cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                    ("name")));
                                            sample.setType(cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                    ("type")));
                                            sample.setSubType(cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                            ("subtype")));
                                            sample.setMimeType(cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                            ("mime_type")));
                                            sample.setLocation(cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                    ("location")));
                                            sample.setContentToken(cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                    ("content_token")));
                                            sample.setResourceId(cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                    ("resource_id")));
                                            sample.setSize(cursorResource
                                                    .getLong
                                                    (cursorResource
                                                    .getColumnIndex
                                                    ("size")));
                                            String resLastModifiedDate =
                                                    cursorResource
                                                    .getString
                                                    (cursorResource
                                                    .getColumnIndex
                                                    ("resource_last_modified_date"));

                                            if (!TextUtils.isEmpty(resLastModifiedDate))
                                                sample.setLastModifiedDate(dateFormat.
                                                        parse(resLastModifiedDate));

                                            // adding link to
                                            // sample
                                            Cursor c = null;

                                            try {

                                                // Only rel and href are projected, which is why they
                                                // are read by position 0 and 1 below.
                                                c = mContentResolver.query(mLinks.getContentUri(),
                                                        new String[] {
                                                                "rel", "href"
                                                        },
                                                        "share_uid=? AND source='resources' AND resource_id=? AND direction=?",
                                                        new String[] {
                                                                String.valueOf(uid),
                                                                String.valueOf(sample.getResourceId()),
                                                                String.valueOf(direction)
                                                        }, // selectionArgs
                                                        null);

                                                if (c != null) {
                                                    List<com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link> aLinkList =
                                                            new ArrayList<com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link>();
                                                    while (c.moveToNext()) {
                                                        String res = c.getString(0);
                                                        String href = c.getString(1);

                                                        com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link aLink =
                                                                new com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link(res, href);

                                                        // adding
                                                        // link to
                                                        // list
                                                        aLinkList.add(aLink);
                                                    }
                                                    
                                                    //Adding links to resource
                                                    if(aLinkList.size()>0)
                                                        sample.setLinks(aLinkList);
                                                }
                                            } catch (Exception ex) {
                                                // a failed link query leaves the sample without links
                                            }
                                            finally {
                                                // Closed in finally so the link cursor is released
                                                // even when reading it fails.
                                                if (c != null) {
                                                    c.close();
                                                    c = null;
                                                }
                                            }
                                            // adding sample to
                                            // summary
                                            resourceSummaryGroup.setSample(sample);
                                            // The same list object is attached to the share after
                                            // each group, so in the end it holds one sample per
                                            // group that found one.
                                            shareResourceDescriptionItems.add(sample);
                                        }
                                        if(shareResourceDescriptionItems.size()> 0)
                                            shareItem.setResources(shareResourceDescriptionItems);

                                    }
                                    catch (Exception ex) {
                                        // the group is still added without a sample
                                    }
                                    finally{
                                        if(cursorResource!=null){
                                            cursorResource.close();
                                            cursorResource = null;
                                        }
                                    }
                                    // adding the resourcesummary group to list
                                    resourceSummaryGroupList.add(resourceSummaryGroup);
                                }
                                // Without any group, neither the group list nor the total resource
                                // count is set on the item.
                                if (resourceSummaryGroupList.size() > 0) {
                                    shareItem
                                            .setResourcesSummaryGroup(resourceSummaryGroupList);
                                    /*
                                     * Calculating total count for resources***
                                     */
                                    shareItem.setTotalResourceCount(totalCount);
                                }
                                // Closed and nulled once all groups are read, so the outer finally
                                // skips it.
                                cursorSummaryGroups.close();
                                cursorSummaryGroups = null;
                            }

                            //adding shareItem to list
                            if(shareItem.getResourceSummaryGroupCount()>0)
                                shareDescriptionItems.add(shareItem);
                        } else {
                            // Groupspace items are always added, since they have no summary
                            // groups; non-groupspace items are added above only when they hold at
                            // least one group.
                            shareDescriptionItems.add(shareItem);
                        }
                        // Runs for every row that got this far, added or not, so a non-groupspace
                        // share dropped for lacking summary groups still uses up the limit; only
                        // the acknowledged share skips it.
                        i++;
                    }
                    // Backward reading collects rows in reverse cursor order and reversing
                    // restores cursor order. Example: count 10, offset 0, limit 3 reads rows 9, 8,
                    // 7 and returns them as 7, 8, 9.
                    if (order && shareDescriptionItems != null) {
                        Collections.reverse(shareDescriptionItems);
                    }
                }
            } // cursorClosing try
            finally {
                // Releases any cursor still open after an exception; cursors closed normally were
                // already nulled.
                if (cursorShares != null) {
                    cursorShares.close();
                    cursorShares = null;
                }
                if (cursorOwner != null) {
                    cursorOwner.close();
                    cursorOwner = null;
                }
                if (cursorResource != null) {
                    cursorResource.close();
                    cursorResource = null;
                }
                if (cursorMembers != null) {
                    cursorMembers.close();
                    cursorMembers = null;
                }
                if (cursorSummaryGroups != null) {
                    cursorSummaryGroups.close();
                    cursorSummaryGroups = null;
                }
            }

        } catch (Exception ex) {
            // the items read so far stay in the list
        }
        // Stays 0 when the shares query failed or returned null.
        return retCount;
    }


    /**
     * delete the share metadata
     * 
     * @param shareUid
     */
    public void deleteShareMeta(String shareUid, String direction) {
        // A null uid deletes nothing. Five tables are matched by uid and direction and members by
        // uid alone, since they carry no direction, so members of that uid go whatever the
        // direction; a null direction is bound as the text null.
        if (shareUid != null) {
            String strShareUid = "share_uid= ?";
            String selectionClause = "share_uid=? AND direction=?";
            String[] selectionArgs = new String[] {
                    shareUid, String.valueOf(direction)
            };

            mContentResolver.delete(mShares.getContentUri(), selectionClause, selectionArgs);
            mContentResolver.delete(mResources.getContentUri(), selectionClause, selectionArgs);
            mContentResolver.delete(mOwners.getContentUri(), selectionClause, selectionArgs);
            mContentResolver.delete(mLinks.getContentUri(), selectionClause, selectionArgs);
            mContentResolver.delete(mResourceSummaryGroups.getContentUri(), selectionClause, selectionArgs);
            mContentResolver.delete(mMembers.getContentUri(), strShareUid, new String[] {
                    shareUid
            });
        }
    }

    /**
     * @param shareUid
     * @param removeMembers
     */
    public void deleteMembersMetaFromShare(String shareUid, String[] removeMembers) {
        int len = 0;

        // Needs a uid and at least one member uid; each member is removed by its own delete,
        // matched on share uid and member uid.
        if (shareUid != null && removeMembers != null && removeMembers.length > 0) {
            len = removeMembers.length;
            for (int i = 0; i < len; i++) {
                String strShareUid = "share_uid= ? AND _uid= ?";
                mContentResolver.delete(mMembers.getContentUri(), strShareUid, new String[] {
                        shareUid, String.valueOf(removeMembers[i])
                });
            }
        }

    }

    /**
     * delete the meta data of all shares
     * 
     * @param direction
     */
    public void deleteAllSharesMeta(String direction) {
        // With a direction, each share of that direction is removed through deleteShareMeta, which
        // matches members by uid only, so members stored for the same uid under another direction
        // go too; with a null direction every row of all six tables is deleted.
        if (direction != null) {

            Cursor cursorShares = null;

            // Selecting the shares with the same direction
            try {
                cursorShares = mContentResolver.query(mShares.getContentUri(),
                        new String[] {
                            "share_uid"
                        },
                        "direction=?",
                        new String[] {
                            direction
                        }, // selectionArgs
                        null);
                if (cursorShares != null)

                    while (cursorShares.moveToNext()) {
                        // Only share_uid is projected, so it sits at column 0.
                        String uid = cursorShares.getString(0);
                        deleteShareMeta(uid, direction);
                    }
            } catch (Exception ex) {
                // stop deleting on a failed query
            } finally {
                if (cursorShares != null) {
                    cursorShares.close();
                    cursorShares = null;
                }
            }

        } else {

            // Null selection and arguments match every row of each table.
            mContentResolver.delete(mShares.getContentUri(), null, null);
            mContentResolver.delete(mMembers.getContentUri(), null, null);
            mContentResolver.delete(mResources.getContentUri(), null, null);
            mContentResolver.delete(mOwners.getContentUri(), null, null);
            mContentResolver.delete(mLinks.getContentUri(), null, null);
            mContentResolver.delete(mResourceSummaryGroups.getContentUri(), null, null);
        }

    }
    
  
    /**
     * Update the Share Max size
     *     
     * @param shareUID
     * @param maxSize
     * @param userIsSharer
     */
    public boolean updateShare(String shareUID, String groupspaceId, String name, long maxSize, long totalMembersCount,
            boolean userIsSharer) {
        
        // A null or empty uid updates nothing and returns false.
        if (TextUtils.isEmpty(shareUID))
            return false;

        ContentValues cv = new ContentValues();
        
        // max_size, repo_id, name and owner are always written, so a null groupspaceId or name
        // replaces the stored value with null; passing -1 for totalMembersCount leaves the stored
        // count unchanged.
        cv.put("max_size", maxSize);
        if(totalMembersCount != -1) {
            cv.put("total_members_count", totalMembersCount);
        }
        
        cv.put("repo_id", groupspaceId);
        
        cv.put("name", name);
        
        cv.put("owner", userIsSharer);
        
        // Matches by uid alone, so rows of every direction with that uid are updated.
        String whereClause = "share_uid=?";
        
        // True when at least one row was updated, false when no row carries that uid.
        if (mContentResolver.update(mShares.getContentUri(),
                cv, whereClause, new String[] {shareUID}) > 0){
            return true;
        }
        else {
            return false;
        }
    }
}
