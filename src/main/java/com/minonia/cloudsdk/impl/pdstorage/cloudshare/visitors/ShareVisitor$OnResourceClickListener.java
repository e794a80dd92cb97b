package com.minonia.cloudsdk.impl.pdstorage.cloudshare.visitors;

import android.view.View;
import android.view.ViewGroup;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

/**
 * Listener for user clicks on resource grid items in this visitor's view
 */
public interface ShareVisitor$OnResourceClickListener {
  /**
   * Receives the clicked item with both its container view and item view, plus its position and
   * id.
   */
  void onResourceClick(ShareDescriptionItem containerItem, ViewGroup containerView, View itemView, int position, long id);
}
