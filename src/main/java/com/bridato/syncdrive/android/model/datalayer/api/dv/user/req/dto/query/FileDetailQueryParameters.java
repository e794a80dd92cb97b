package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query;

import java.io.File;

/**
 * The CloudSDK's file detail parameters plus the local file a download is written to and whether
 * the item comes from a playlist the user shared.
 */
public class FileDetailQueryParameters
        extends com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters {

    private static final long serialVersionUID = 1L;

    private File outFile;
    private boolean playlistItemShareByMe = false;

    public final File getOutFile() {
        return outFile;
    }

    public final void setOutFile(File outFile) {
        this.outFile = outFile;
    }

    public final boolean isPlaylistItemShareByMe() {
        return playlistItemShareByMe;
    }

    public final void setPlaylistItemShareByMe(boolean playlistItemShareByMe) {
        this.playlistItemShareByMe = playlistItemShareByMe;
    }
}
