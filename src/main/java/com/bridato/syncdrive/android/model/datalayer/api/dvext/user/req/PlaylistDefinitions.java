package com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req;

import java.util.List;

/**
 * One page of playlist definitions and the number of definitions the service holds in all.
 */
public class PlaylistDefinitions {

    private final List<PlaylistDefinition> definitions;
    private final long recordCount;

    public PlaylistDefinitions(List<PlaylistDefinition> definitions, long recordCount) {
        this.definitions = definitions;
        this.recordCount = recordCount;
    }

    public final List<PlaylistDefinition> getDefinitions() {
        return definitions;
    }

    public final long getRecordCount() {
        return recordCount;
    }
}
