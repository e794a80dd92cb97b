package com.minonia.storage.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A {@link FileInputStream} that is listed in a {@link StreamInputCollection} from the time it is
 * opened until it is closed.
 */
public class CustomFileInputStream extends FileInputStream {

    private final StreamInputCollection mCollection;
    private boolean mClosed;

    public CustomFileInputStream(File file, StreamInputCollection collection) throws FileNotFoundException {
        super(file);
        mCollection = collection;
        if (mCollection != null) {
            mCollection.add(this);
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }
        try {
            super.close();
        } finally {
            if (mCollection != null) {
                mCollection.remove(this);
            }
        }
    }
}
