package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

/**
 * A repository listed from the local vault database, known by its name.
 */
public class RepositoryItem {

    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "RepositoryItem[name=" + mName + "]";
    }
}
