package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the user can do with shares from the share screens: open a share's options (its screen),
 * share selected resources on through a public link (sent with the app the user picks) and remove a
 * share (delete one the user made, leave one shared with the user; the screen's listings then
 * reload). Server calls run off the main thread; the outcome is shown as a toast.
 */
@Singleton
public class ShareOptionsHelper {

    static final String TAG = "ShareOptionsHelper";

    private final Log log;
    private final CloudShareController cloudShareController;
    private final ApiConfigManager apiConfigManager;
    private final ToastFactory toastFactory;

    @Inject
    public ShareOptionsHelper(Log log, CloudShareController cloudShareController, ApiConfigManager apiConfigManager,
            ToastFactory toastFactory) {
        this.log = log;
        this.cloudShareController = cloudShareController;
        this.apiConfigManager = apiConfigManager;
        this.toastFactory = toastFactory;
    }

    /**
     * Opens the share's screen with its options.
     */
    public final void openShareOptions(Context context, String contentToken, AbstractDescriptionItem item) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("share_uid", contentToken);
        intent.putExtra("share_options", true);
        if (item != null) {
            intent.putExtra("share_item_dto", item);
        }
        // The context may be a base context rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Makes a public share of the selected resources and offers its link to the apps that can send
     * text.
     */
    public final void shareResources(final Activity activity, Object requester, Object queryDto, List<?> selectedItems) {
        final List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        if (selectedItems != null) {
            for (Object selected : selectedItems) {
                if (selected instanceof DescriptionItem) {
                    items.add((DescriptionItem) selected);
                }
            }
        }
        if (items.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareDescriptionItem share = cloudShareController.createPublicShare(items);
                final String link = share != null ? publicLink(share) : null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (link == null) {
                            toastFactory.makeToast(R.string.share_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_TEXT, link);
                        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_via)));
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Deletes a share the user made (it has no sharer) or leaves a share made by someone else.
     */
    public final void removeShare(final Activity activity, final String contentToken, final AbstractDescriptionItem item) {
        final boolean own = !(item instanceof ShareDescriptionItem) || ((ShareDescriptionItem) item).getSharer() == null;
        final String accountId = apiConfigManager.getUserUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean removed = own ? cloudShareController.deleteShare(accountId, contentToken)
                        : cloudShareController.leaveShare(accountId, contentToken);
                log.d(TAG, own ? "delete" : "leave", " share ", contentToken, ": ", removed);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastFactory.makeToast(removed ? R.string.share_removed : R.string.share_remove_failed,
                                Toast.LENGTH_SHORT).show();
                        // the share listings of the screen load again, without the removed share
                        if (removed && activity instanceof FragmentActivity) {
                            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof AbstractDataFragment) {
                                    ((AbstractDataFragment<?>) fragment).refresh();
                                }
                            }
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * The share's public link, or its first link when none is marked public.
     */
    private static String publicLink(ShareDescriptionItem share) {
        List<Link> links = share.getLinks();
        if (links == null || links.isEmpty()) {
            return null;
        }
        for (Link link : links) {
            if ("public".equals(link.getRel())) {
                return link.getHref();
            }
        }
        return links.get(0).getHref();
    }
}
