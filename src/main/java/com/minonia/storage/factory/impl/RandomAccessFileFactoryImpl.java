/*
 * Opens files for positioned reading and writing and keeps each one listed in the shared
 * collection from creation until close. This lets closeAll close every file still open, for
 * example before the storage goes away.
 */
package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.RandomAccessFileFactory;
import com.minonia.storage.io.StreamRandomAccessCollection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens {@link RandomAccessFile}s and lists them in the given collection while open.
 */
public class RandomAccessFileFactoryImpl implements RandomAccessFileFactory {

    private final StreamRandomAccessCollection mCollection;

    public RandomAccessFileFactoryImpl(StreamRandomAccessCollection collection) {
        mCollection = collection;
    }

    @Override
    public RandomAccessFile createRandomAccessFile(String path, String mode) throws FileNotFoundException {
        RandomAccessFile file = new RandomAccessFile(path, mode) {
            private boolean mClosed;

            @Override
            public void close() throws IOException {
                // The guard makes close idempotent: a second call, even from another thread,
                // returns without closing or removing again.
                synchronized (this) {
                    if (mClosed) {
                        return;
                    }
                    mClosed = true;
                }
                try {
                    super.close();
                } finally {
                    // The removal runs in finally, so a file whose close threw is still dropped
                    // from the collection.
                    mCollection.remove(this);
                }
            }
        };
        // The file is listed only once the constructor has opened it; a bad path or mode throws
        // before this line.
        mCollection.add(file);
        return file;
    }
}
