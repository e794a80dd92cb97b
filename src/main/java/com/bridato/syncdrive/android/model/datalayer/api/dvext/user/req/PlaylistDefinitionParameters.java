package com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req;

/**
 * Query of playlist definitions: their type (for example GALLERY_ALBUMS), the page (1-based start
 * item and count) and whether expired definitions are left out.
 */
public class PlaylistDefinitionParameters {

    private String type = "";
    private int start = 1;
    private int count = 0;
    private boolean hideExpired = false;

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final int getStart() {
        return start;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final boolean isHideExpired() {
        return hideExpired;
    }

    public final void setHideExpired(boolean hideExpired) {
        this.hideExpired = hideExpired;
    }
}
