/*
 * Opens a tapped new-share slide. An item with one resource summary group opens directly through
 * the fragment. An item with more groups starts ShareActivity on the shared-with-me list, filtered
 * to that item. Null items and items with no groups are ignored.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.minonia.android.ui.adapters.SlidesAdapterView;
import com.minonia.android.ui.adapters.SlidesAdapterView$OnItemClickListener;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

class SlideItemClickListener implements SlidesAdapterView$OnItemClickListener {
    final NewSharesFragment fragment;

    SlideItemClickListener(NewSharesFragment nsFragment) {
        fragment = nsFragment;
    }

    @Override
    public final void onItemClick(SlidesAdapterView<?> parent, View view, int position, long id) {
        // The position indexes the fragment's slidesAdapter, which ensureProgressDialog installs
        // on the same SlidesView as this listener.
        ShareDescriptionItem item = fragment.slidesAdapter.getItemAt(position);
        if (item != null) {
            int groupCount = item.getResourceSummaryGroupCount();
            if (groupCount == 1) {
                fragment.openItem(item, 0);
            } else if (groupCount > 1) {
                Activity activity = fragment.getActivity();
                // Skipped when the fragment is detached, since there is no activity to start from.
                if (activity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", fragment.getString(R.string.shared_with_me_title));
                    bundle.putString("adapter_type", "SHRE_WITH_ME");
                    bundle.putByte("adapter_view_mode", (byte) 0);
                    bundle.putBoolean("auto_init_data_on_create", true);
                    String[] changTypeArray = new String[] { "data_change_type_share_timestamp" };
                    bundle.putStringArray("data_change_type_key", changTypeArray);
                    // filter_uid carries the item's content token, under the same extra key that
                    // NewSharesFragment.handleFilterIntent matches against content tokens.
                    bundle.putString("filter_uid", item.getContentToken());

                    Intent shareNotificationIntent = new Intent(activity, ShareActivity.class);
                    shareNotificationIntent.putExtras(bundle);
                    activity.startActivityForResult(shareNotificationIntent, 24405);
                }
            }
        }
    }
}
