/*
 * Builds a Files object for a given fragment, and every one it builds gets the same injected
 * BaseActivityUtils; the factory keeps no other state.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;

import javax.inject.Inject;

/**
 * Makes the Files of a screen.
 */
public class FilesFactory {

    private final BaseActivityUtils baseActivityUtils;

    @Inject
    public FilesFactory(BaseActivityUtils baseActivityUtils) {
        this.baseActivityUtils = baseActivityUtils;
    }

    public Files create(Fragment host) {
        return new Files(host, baseActivityUtils);
    }
}
