package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

/**
 * A repository row of the local vault database: its row id, name and the repository version
 * (server ETag) it was last synced to, null when none is known yet.
 */
public class LocalRepository {

    private final long mId;
    private final String mName;
    private final String mVersion;

    public LocalRepository(long id, String name, String version) {
        mId = id;
        mName = name;
        mVersion = version;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }
}
