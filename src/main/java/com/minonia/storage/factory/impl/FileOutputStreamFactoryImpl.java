/*
 * Opens output files and tracks how long each stays open: every stream is added to the shared
 * collection once it has opened and is removed when it closes, so the collection's closeAll can
 * reach any stream still open.
 */
package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.io.StreamOutputCollection;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens {@link FileOutputStream}s and lists them in the given collection while open.
 */
public class FileOutputStreamFactoryImpl implements FileOutputStreamFactory {

    private final StreamOutputCollection mCollection;

    public FileOutputStreamFactoryImpl(StreamOutputCollection collection) {
        mCollection = collection;
    }

    @Override
    public FileOutputStream createFileOutputStream(String path, boolean append) throws FileNotFoundException {
        FileOutputStream out = new FileOutputStream(path, append) {
            private boolean mClosed;

            @Override
            public void close() throws IOException {
                // The flag is set under the stream's own lock, so a repeated or concurrent close
                // returns at once and the stream is removed only once.
                synchronized (this) {
                    if (mClosed) {
                        return;
                    }
                    mClosed = true;
                }
                try {
                    super.close();
                } finally {
                    // The removal sits in finally, so the stream leaves the collection even when
                    // the underlying close throws.
                    mCollection.remove(this);
                }
            }
        };
        // The stream is added only after its constructor succeeds, so a FileNotFoundException
        // leaves the collection unchanged.
        mCollection.add(out);
        return out;
    }
}
