package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Icons of shared files: the icon of the file's extension, or the given default (a list or a grid
 * icon, as the caller shows) when the extension has none.
 */
@Singleton
public class ShareIconsHelper {

    @Inject
    public ShareIconsHelper() {
    }

    public final int getIconResource(String extension, int defaultIconId, boolean forGrid) {
        return SyncDrive.getFileIconResource(extension, defaultIconId);
    }
}
