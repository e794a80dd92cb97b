package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Merges incoming shares into the current ones. Shares are matched by title, so a matched share
 * is kept as it is.
 */
public class SharesMerge extends Merge {

    final Map<TimeInterval, List<Share>> current;
    final Map<TimeInterval, List<Share>> incoming;

    public SharesMerge(Log log, Map<TimeInterval, List<Share>> current, Map<TimeInterval, List<Share>> incoming) {
        super(log);
        this.current = current;
        this.incoming = incoming;
    }

    @Override
    public final boolean merge() {
        return mergeMaps(current, incoming, new SharesMerge$TitleComparator(this));
    }
}
