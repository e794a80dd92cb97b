/*
 * Orders shares by title in the title's natural order, so shares with equal titles compare as
 * equal; elements that are not Share instances make the cast throw.
 */
package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Share;

import java.util.Comparator;

// Inner class

class SharesMerge$TitleComparator implements Comparator {

    final SharesMerge merge;

    SharesMerge$TitleComparator(SharesMerge merge) {
        this.merge = merge;
    }

    public int compare(Object first,
            Object second) {

        Share share1 = (Share) first;
        Share share2 = (Share) second;
        return share1.getTitle().compareTo(share2.getTitle());
    }
}
