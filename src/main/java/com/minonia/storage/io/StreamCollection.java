package com.minonia.storage.io;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The streams a factory opened that are not closed yet. A stream joins when it is opened and
 * leaves when it is closed; {@link #closeAll()} closes whatever is still open, for example before
 * the storage holding the files goes away.
 */
public class StreamCollection<T extends Closeable> {

    private final List<T> mOpen = new ArrayList<T>();

    public synchronized void add(T stream) {
        mOpen.add(stream);
    }

    public synchronized void remove(T stream) {
        mOpen.remove(stream);
    }

    /**
     * Closes every stream still open; errors on one stream do not stop the others.
     */
    public void closeAll() {
        List<T> open;
        synchronized (this) {
            open = new ArrayList<T>(mOpen);
            mOpen.clear();
        }
        for (T stream : open) {
            try {
                stream.close();
            } catch (IOException e) {
                // already unusable
            }
        }
    }
}
