package com.bridato.syncdrive.android.model.gui.description.dto.query;

/**
 * Query of the resources of one share, given by its uid.
 */
public class ShareResourcesQueryDto extends ListQueryDto {

    private static final long serialVersionUID = 1L;

    private String shareUid;

    public String getShareUid() {
        return shareUid;
    }

    public void setShareUid(String shareUid) {
        this.shareUid = shareUid;
    }
}
