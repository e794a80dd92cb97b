/*
 * Names a playlist by uid, together with the files to delete from it. The no-argument and
 * one-argument constructors start with an empty, modifiable ArrayList. The two-argument
 * constructor and setFiles keep the caller's list reference, which may be null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDefinitionUpdate {
    private String mUid;
    private List<String> mFiles2Delete;

    public PlaylistDefinitionUpdate() {
        this.mUid = "";
        this.mFiles2Delete = new ArrayList<String>();
    }
    
    public PlaylistDefinitionUpdate(String uid) {
        this.mUid = uid;
        this.mFiles2Delete = new ArrayList<String>();
    }
    
    public PlaylistDefinitionUpdate(String uid, List<String> files2Delete) {
        this.mUid = uid;
        this.mFiles2Delete = files2Delete;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    /**
     * Returns the stored list itself, so adding to it changes this update.
     */
    public List<String> getFiles() {
        return mFiles2Delete;
    }

    public void setFiles(List<String> files2Delete) {
        this.mFiles2Delete = files2Delete;
    }
}
