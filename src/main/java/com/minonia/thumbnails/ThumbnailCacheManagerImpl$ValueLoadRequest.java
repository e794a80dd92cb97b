package com.minonia.thumbnails;

import com.minonia.util.Log;

/**
 * A request whose result is a value rather than a picture: the local file the thumbnail was
 * copied to (ThumbnailCacheManagerImpl.getValue and loadValue). getValue() is null until it loaded.
 */
public class ThumbnailCacheManagerImpl$ValueLoadRequest extends ThumbnailCacheManagerImpl$CloudLoadRequest {

    private volatile String value;

    ThumbnailCacheManagerImpl$ValueLoadRequest(Log log) {
        super(log);
    }

    public String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }
}
