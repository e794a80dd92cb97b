package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Share;

import java.util.Comparator;

// Inner class

class SharesMerge$TitleComparator implements Comparator {

    final SharesMerge merge;

    SharesMerge$TitleComparator(SharesMerge listmergeref) {
        merge = listmergeref;
    }

    /**
     * Orders shares by title, so two shares with the same title compare as equal.
     */
    public int compare(Object obj1,
            Object obj2) {

        Share meta1 = (Share) obj1;
        Share meta2 = (Share) obj2;
        return meta1.getTitle().compareTo(meta2.getTitle());
    }
}
