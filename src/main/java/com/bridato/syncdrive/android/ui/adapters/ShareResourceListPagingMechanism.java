package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the resources of one share, keeping those of the kind the listing shows (its
 * type, such as "PICTURE_SHARE_WITH_ME"). The server hands out a cursor for the page after;
 * a share of someone else is read with its share token, the user's own with the user's token.
 */
public class ShareResourceListPagingMechanism extends PagingMechanism<ShareResourceDescriptionItem> {

    private final CloudShareController controller;
    private final ShareResourcesQueryDto query;
    private String nextCursor;
    private boolean started;

    ShareResourceListPagingMechanism(CloudShareController controller, ShareResourcesQueryDto query) {
        this.controller = controller;
        this.query = query;
    }

    @Override
    public Page<ShareResourceDescriptionItem> loadPage(int pageSize, boolean refresh) throws Exception {
        if (started && nextCursor == null) {
            return new Page<ShareResourceDescriptionItem>(new ArrayList<ShareResourceDescriptionItem>(), false);
        }
        List<ShareResourceDescriptionItem> all = new ArrayList<ShareResourceDescriptionItem>();
        boolean useUserToken = QueryLogicHelper.isShareByMeResourceType(query.getTypeOfItem());
        String[] cursors = controller.getResourcesOfShare(query.getShareUid(), null, nextCursor, null, pageSize, all,
                useUserToken);
        if (cursors == null) {
            throw new IllegalStateException("the resources of share " + query.getShareUid() + " were not read");
        }
        started = true;
        nextCursor = cursors[0];
        List<ShareResourceDescriptionItem> matching = new ArrayList<ShareResourceDescriptionItem>();
        for (ShareResourceDescriptionItem resource : all) {
            if (QueryLogicHelper.matchesResourceType(query.getTypeOfItem(), resource)) {
                matching.add(resource);
            }
        }
        return new Page<ShareResourceDescriptionItem>(matching, nextCursor != null);
    }

    @Override
    public void reset() {
        nextCursor = null;
        started = false;
    }
}
