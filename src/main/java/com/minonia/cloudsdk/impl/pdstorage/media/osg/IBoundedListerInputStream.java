/*
 * Wraps any InputStream, ends it after dataSize bytes unless that is negative, and reports the
 * running byte count to an IProgress after each read, skip and reset, with done false. Mark and
 * reset are passed to the wrapped stream, and this class only records pos so the count resumes
 * from the mark. close reports onStop once and then drops the callback.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.IProgress;

import java.io.IOException;
import java.io.InputStream;

public class IBoundedListerInputStream extends InputStream {

    private final long max;
    private final InputStream in;
    /**
     * Not final because close clears it, which also stops later progress reports.
     */
    private IProgress callback;
    private long pos = 0;
    private long mark = -1;
    private boolean propagateClose = true;

    public IBoundedListerInputStream(InputStream in, long dataSize, IProgress callback) {
        this.max = dataSize;
        this.in = in;
        this.callback = callback;
    }

    private void progress() {
        if (callback != null)
            callback.onProgress(pos, max, false);
    }

    public IBoundedListerInputStream(InputStream is) {
        // No cap and no progress reports.
        this(is, -1, null);
    }

    @Override
    public int read() throws IOException {
        if (max >= 0 && pos == max) {
            return -1;
        } else {
            int result = in.read();
            if (result == -1)
                return -1;
            pos++;
            progress();
            return result;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (max >= 0 && pos >= max) {
            return -1;
        } else {
            // Same clamp as the file variant: max 100, pos 90 and length 64 ask the wrapped stream
            // for at most 10 bytes.
            long l = max >= 0 ? Math.min(length, max - pos) : length;
            int result = in.read(buffer, offset, (int) l);
            if (result == -1) {
                return -1;
            } else {
                pos += result;
                progress();
                return result;
            }
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long l = max >= 0 ? Math.min(byteCount, max - pos) : byteCount;
        // Adds the count the wrapped stream really skipped, which may be less than was asked.
        long result = in.skip(l);
        pos += result;
        progress();
        return result;
    }

    @Override
    public int available() throws IOException {
        if (max >= 0 && pos >= max) {
            return 0;
        }
        // Returns the wrapped stream's estimate, which is not limited to the bytes left before
        // max.
        return in.available();
    }

    @Override
    public String toString() {
        return in.toString();
    }

    @Override
    public void close() throws IOException {
        if (propagateClose) {
            in.close();
        }
        if (callback != null) {
            callback.onStop();
            callback = null;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        // Works only as far as the wrapped stream supports mark, which markSupported passes on.
        in.reset();
        pos = this.mark;
        progress();
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        mark = pos;

    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    /**
     * Get <code>propagateClose</code> property value.
     * 
     * @return the <code>propagateClose</code> property value.
     */
    public boolean isPropagateClose() {
        return propagateClose;
    }

    /**
     * Set <code>propagateClose</code> property value.
     * 
     * @param propagateClose the <code>propagateClose</code> property value to set.
     */
    public void setPropagateClose(boolean propagateClose) {
        this.propagateClose = propagateClose;
    }

}
