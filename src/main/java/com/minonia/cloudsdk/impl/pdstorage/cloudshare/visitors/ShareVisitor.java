package com.minonia.cloudsdk.impl.pdstorage.cloudshare.visitors;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.NullCursorDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareMemberDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.MemberViewHolder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.ResourceViewHolder;
import com.minonia.containers.ContainersViewHolder;

/**
 * Each item type is paired with a view holder type through its own visit overload. Java picks the
 * overload at compile time from the static types of both arguments, so passing an item or holder
 * through a supertype reaches a different overload or fails to compile. NullCursorDescriptionItem
 * and ShareDescriptionItem each accept either a ContainersViewHolder or a CursorViewHolder. Adding
 * an item or holder type means adding an overload here and implementing it in every
 * implementation.
 */
public interface ShareVisitor {

  /**
   * Sets the listener for the visitor.
   * @param listener The listener to set.
   */
  void setOnResourceClickListener(ShareVisitor$OnResourceClickListener listener);

  /**
   * Visit a null cursor item
   * @param nullCursorDescriptionItem Item for which to create a container description
   * @param viewHolders View holders to help find the updatable view
   */
  void visit(NullCursorDescriptionItem nullCursorDescriptionItem, ContainersViewHolder viewHolders);

  /**
   * Visit a null cursor item with a null cursor view holder
   * @param nullCursorDescriptionItem Item for which to create a container description
   * @param viewHolder Holds a reference to the null cursor related views in the list
   */
  void visit(NullCursorDescriptionItem nullCursorDescriptionItem, CursorViewHolder viewHolder);

  /**
   * Visit a share item
   * @param shareDescriptionItem Item for which to create a container description
   * @param viewHolders View holders to help find updatable views
   */
  void visit(ShareDescriptionItem shareDescriptionItem, ContainersViewHolder viewHolders);

  /**
   * Visit a share item with a cursor view holder
   * @param shareDescriptionItem Item for which to create a container description
   * @param viewHolder Cursor view holder in which to find the updatable views
   */
  void visit(ShareDescriptionItem shareDescriptionItem, CursorViewHolder viewHolder);

  /**
   * Visit a share member item
   * @param shareMemberDescription Item to be visited
   * @param viewHolder Member view holder in which to find the updatable views
   */
  void visit(ShareMemberDescriptionItem shareMemberDescription, MemberViewHolder viewHolder);

  /**
   * Visit a resource summary group item
   * @param resourceSummaryGroup Group to visit
   * @param viewHolders View holders to help find updatable views
   * @param resourceType String identifying the type of resource
   */
  void visit(ResourceSummaryGroup resourceSummaryGroup, ContainersViewHolder viewHolders,
          String resourceType);

  /**
   * Visit a share resource description item with a resource view holder, setting its appropriate view item values.
   * @param shareResourceDescriptionItem Item to visit
   * @param viewHolder Resource view holder in which to find the updatable views
   */
  void visit(ShareResourceDescriptionItem shareResourceDescriptionItem, ResourceViewHolder viewHolder);
}
