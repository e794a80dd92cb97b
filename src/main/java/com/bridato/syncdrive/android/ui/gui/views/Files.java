package com.bridato.syncdrive.android.ui.gui.views;

import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.minonia.cloudsdk.utils.DescriptionItem;

/**
 * Opens and shows the files of a screen: through the listing's visitor when there is one (which
 * downloads what is not on the device), else straight in the app that views the item's type.
 */
public class Files {

    private final Fragment host;
    private final BaseActivityUtils baseActivityUtils;

    Files(Fragment host, BaseActivityUtils baseActivityUtils) {
        this.host = host;
        this.baseActivityUtils = baseActivityUtils;
    }

    /**
     * Opens the item, downloading it first if needed.
     */
    public void open(DescriptionItem item, DescriptionFilesVisitor visitor) {
        if (host.getActivity() == null || item == null) {
            return;
        }
        if (visitor != null) {
            visitor.open(item);
        } else {
            baseActivityUtils.openItem(item);
        }
    }

    /**
     * Shows the item as it is (local copy or cloud address).
     */
    public void showItem(DescriptionItem item, DescriptionFilesVisitor visitor) {
        if (host.getActivity() == null || item == null) {
            return;
        }
        if (visitor != null) {
            visitor.show(item);
        } else {
            baseActivityUtils.openItem(item);
        }
    }
}
