package com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers;

/**
 * Marks the view holder of one member cell of a share's member list, filled by a ShareVisitor.
 */
public interface MemberViewHolder {
}
