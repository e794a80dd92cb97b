package com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp;

/**
 * A repository of the user: its name and the bytes used in it.
 */
public class RepositoryItem {

    private String name;
    private volatile long usedSize;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final long getUsedSize() {
        return usedSize;
    }

    public final void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }
}
