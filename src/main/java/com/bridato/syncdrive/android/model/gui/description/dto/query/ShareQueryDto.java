package com.bridato.syncdrive.android.model.gui.description.dto.query;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.ShareDefinitionParameters;

/**
 * Query of shares: the page (start and end item) and the share service parameters.
 */
public class ShareQueryDto extends ListQueryDto {

    private static final long serialVersionUID = 1L;

    private ShareDefinitionParameters shareDefinitionParameters;

    private int endItem;

    public ShareDefinitionParameters getShareDefinitionParameters() {
        return shareDefinitionParameters;
    }

    public void setShareDefinitionParameters(ShareDefinitionParameters shareDefinitionParameters) {
        this.shareDefinitionParameters = shareDefinitionParameters;
    }

    /**
     * 1-based index of the last item of the page.
     */
    public int getEndItem() {
        return endItem;
    }

    public void setEndItem(int endItem) {
        this.endItem = endItem;
    }
}
