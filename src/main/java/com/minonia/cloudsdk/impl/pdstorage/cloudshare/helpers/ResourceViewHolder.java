package com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers;

/**
 * Marks the view holder of one resource cell of a share's resource grid; a ShareVisitor fills the
 * cell through the container views the concrete holder also offers.
 */
public interface ResourceViewHolder {
}
