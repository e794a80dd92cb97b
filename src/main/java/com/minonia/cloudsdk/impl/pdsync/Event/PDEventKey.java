package com.minonia.cloudsdk.impl.pdsync.Event;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.impl.api.PDKey;

public class PDEventKey extends PDKey {

    /**
     * construct PDEventKey
     *
     * @param id the first part of the key
     */
    protected PDEventKey(String id) {
        super(id);
    }

    /**
     * Always EVENT, whatever the key text.
     */
    @Override
    public EPDItemType getType() {
        return EPDItemType.EVENT;
    }

    /**
     * Event keys carry no content token, so this is always null.
     */
    @Override
    public String getContentToken() {
        return null;
    }
}
