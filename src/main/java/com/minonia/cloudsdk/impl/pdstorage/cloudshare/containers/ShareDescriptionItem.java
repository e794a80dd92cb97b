/*
 * Holds one share's data as plain mutable fields, filled through setters and read back by the list
 * code; the only derived value is the count of summary groups. The four list fields start as empty
 * lists, and each list setter turns null into a fresh empty list, so every list getter returns a
 * non-null list and getResourceSummaryGroupCount can call size() without a check. The list setters
 * keep the caller's list object itself, so later changes to that list show through the getters.
 * getLastModifiedDate reports the share's own modification date; the inbound modification date is
 * kept apart.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One share as the app lists it: its uid (kept as the item's content token), name, visibility,
 * dates, sharer, members, resources with their summary groups, and links.
 */
public class ShareDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    private String mName;
    private String mVisibility;
    /**
     * Kept as given and never checked against mExpirationDate; the two are set independently.
     */
    private int mExpiresIn;
    /**
     * Totals as set by the caller; nothing here keeps them equal to the sizes of mMembers and
     * mResources.
     */
    private int mTotalMemberCount;
    private int mTotalResourceCount;
    private Date mExpirationDate;
    private Date mShareCreationDate;
    /**
     * Separate from mShareLastModifiedDate; getLastModifiedDate never reports this one.
     */
    private Date mInboundLastModifiedDate;
    private Date mShareLastModifiedDate;
    private boolean mViewedSinceShareLastModified;
    private User mSharer;
    /**
     * Each list field starts empty and never becomes null, because every list setter replaces null
     * with a new empty list.
     */
    private List<ShareMemberDescriptionItem> mMembers = new ArrayList<ShareMemberDescriptionItem>();
    private List<ShareResourceDescriptionItem> mResources = new ArrayList<ShareResourceDescriptionItem>();
    private List<ResourceSummaryGroup> mResourceSummaryGroups = new ArrayList<ResourceSummaryGroup>();
    private List<Link> mLinks = new ArrayList<Link>();

    /** The share uid. */
    public String getContentToken() {
        // mContentToken is not declared in this class, so it is the inherited field; the share uid
        // lives there, and code reading the content token of a DescriptionItem gets the uid.
        return mContentToken;
    }

    public void setContentToken(String contentToken) {
        mContentToken = contentToken;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /** "private" or "public". */
    public String getVisibility() {
        return mVisibility;
    }

    public void setVisibility(String visibility) {
        mVisibility = visibility;
    }

    public int getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        mExpiresIn = expiresIn;
    }

    public int getTotalMemberCount() {
        return mTotalMemberCount;
    }

    public void setTotalMemberCount(int totalMemberCount) {
        mTotalMemberCount = totalMemberCount;
    }

    public int getTotalResourceCount() {
        return mTotalResourceCount;
    }

    public void setTotalResourceCount(int totalResourceCount) {
        mTotalResourceCount = totalResourceCount;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        mExpirationDate = expirationDate;
    }

    public Date getCreationDate() {
        return mShareCreationDate;
    }

    public void setCreationDate(Date creationDate) {
        mShareCreationDate = creationDate;
    }

    public Date getInboundLastModifiedDate() {
        return mInboundLastModifiedDate;
    }

    public void setInboundLastModifiedDate(Date inboundLastModifiedDate) {
        mInboundLastModifiedDate = inboundLastModifiedDate;
    }

    @Override
    public Date getLastModifiedDate() {
        // Reports the share's own modification date, so code reading the date through the
        // DescriptionItem type gets it rather than the inbound date.
        return mShareLastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        mShareLastModifiedDate = lastModifiedDate;
    }

    public boolean isViewedSinceShareLastModified() {
        return mViewedSinceShareLastModified;
    }

    public void setViewedSinceShareLastModified(boolean viewed) {
        mViewedSinceShareLastModified = viewed;
    }

    /** The user who shared it with us (the owner); null when unknown. */
    public User getSharer() {
        return mSharer;
    }

    public void setSharer(User sharer) {
        mSharer = sharer;
    }

    public List<ShareMemberDescriptionItem> getMembers() {
        return mMembers;
    }

    public void setMember(List<ShareMemberDescriptionItem> members) {
        // Stores the given list itself, not a copy; null becomes a fresh empty list, so getMembers
        // never returns null.
        mMembers = members != null ? members : new ArrayList<ShareMemberDescriptionItem>();
    }

    public List<ShareResourceDescriptionItem> getResources() {
        return mResources;
    }

    public void setResources(List<ShareResourceDescriptionItem> resources) {
        mResources = resources != null ? resources : new ArrayList<ShareResourceDescriptionItem>();
    }

    public List<ResourceSummaryGroup> getResourceSummaryGroups() {
        return mResourceSummaryGroups;
    }

    public void setResourcesSummaryGroup(List<ResourceSummaryGroup> groups) {
        mResourceSummaryGroups = groups != null ? groups : new ArrayList<ResourceSummaryGroup>();
    }

    public int getResourceSummaryGroupCount() {
        // Needs no null check because the setter never stores null; for example, after
        // setResourcesSummaryGroup(null) it returns 0.
        return mResourceSummaryGroups.size();
    }

    /** The share's links ("public" for a public share, ...); never null. */
    public List<Link> getLinks() {
        return mLinks;
    }

    public void setLinks(List<Link> links) {
        mLinks = links != null ? links : new ArrayList<Link>();
    }
}
