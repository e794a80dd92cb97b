package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.util.Map;

/**
 * Repository item: a repository key with the client attributes sent when the repository is
 * created.
 */
public class PDRepositoryItem extends BPDContentsItem<IPDRepositoryKey> implements IPDRepositoryItem {

    private Map<String, String> mClientAttributes;

    public PDRepositoryItem(IPDRepositoryKey key) {
        super(key);
        // The repository key has no id, so the name stands for it.
        if (key != null) {
            mName = key.getName();
        }
    }

    public Map<String, String> getClientAttributes() {
        return mClientAttributes;
    }

    public void setClientAttributes(Map<String, String> clientAttributes) {
        mClientAttributes = clientAttributes;
    }
}
