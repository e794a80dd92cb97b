package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages through the user's shares of one listing: shared by the user ("SHARE_BY_ME", the
 * outbound filter), shared with the user ("SHRE_WITH_ME", inbound) or the ones not viewed yet
 * ("SHARE_UNVIEWED"). The cloud-share controller keeps them in its cache: the first page of a
 * refresh is fetched anew, later pages go on after the last share shown.
 */
public class ShareListPagingMechanism extends PagingMechanism<ShareDescriptionItem> {

    private final CloudShareController controller;
    private final QueryDto query;
    private String lastUid;

    ShareListPagingMechanism(CloudShareController controller, QueryDto query) {
        this.controller = controller;
        this.query = query;
    }

    /**
     * The controller's filter for a listing type.
     */
    static String filterOf(String typeOfItem) {
        if ("SHARE_BY_ME".equals(typeOfItem)) {
            return ShareDefinitionParameters.OUT_BOUND_DIRECTION;
        }
        if ("SHARE_UNVIEWED".equals(typeOfItem)) {
            return ShareDefinitionParameters.UNVIEWED_IN_BOUND_DIRECTION;
        }
        return ShareDefinitionParameters.IN_BOUND_DIRECTION;
    }

    @Override
    public Page<ShareDescriptionItem> loadPage(int pageSize, boolean refresh) throws Exception {
        ShareDefinitionParameters parameters = new ShareDefinitionParameters();
        parameters.setFilter(filterOf(query.getTypeOfItem()));
        parameters.setSince(new Date(0));
        parameters.setUntil(new Date(System.currentTimeMillis() + 24L * 3600L * 1000L));
        parameters.setCount(pageSize);
        parameters.setMovingTowardsTop(false);
        if (query.getFilterUid() != null) {
            parameters.setFilterUid(query.getFilterUid());
        }
        if (lastUid == null) {
            parameters.setLoadingType(refresh ? ShareDefinitionParameters.LoadingType.MARK_ALL_DIRTY
                    : ShareDefinitionParameters.LoadingType.RELOAD_CURRENT_PAGE_IF_REQUIRED);
        } else {
            parameters.setPrevUid(lastUid);
            parameters.setLoadingType(ShareDefinitionParameters.LoadingType.RELOAD_CURRENT_PAGE_IF_REQUIRED);
        }
        List<ShareDescriptionItem> shares = controller.get(parameters);
        if (shares == null) {
            shares = new ArrayList<ShareDescriptionItem>();
        }
        if (!shares.isEmpty()) {
            lastUid = shares.get(shares.size() - 1).getContentToken();
        }
        return new Page<ShareDescriptionItem>(shares, shares.size() >= pageSize);
    }

    @Override
    public void reset() {
        lastUid = null;
    }

    @Override
    public int getTotalCount() {
        try {
            return controller.getShareCount(filterOf(query.getTypeOfItem()));
        } catch (Exception e) {
            return -1;
        }
    }
}
