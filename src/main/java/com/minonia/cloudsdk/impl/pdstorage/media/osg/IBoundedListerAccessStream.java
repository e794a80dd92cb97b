/*
 * Reads a file through RandomAccessFile and stops at dataSize bytes unless that is negative. After
 * each read, skip and reset it reports the running byte count to an IProgress, always with done
 * false, and close reports onStop. pos counts bytes from the start of the file, so mark and reset
 * work by seeking the file to that count.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.IProgress;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class IBoundedListerAccessStream extends InputStream {

    private final long max;
    private final RandomAccessFile in;
    private final IProgress callback;
    private long pos = 0;
    private long mark = -1;
    /**
     * When false, close leaves the file open but still calls onStop.
     */
    private boolean propagateClose = true;

    public IBoundedListerAccessStream(String path, long dataSize,
            IProgress callback) throws FileNotFoundException {
        max = dataSize;
        in = new RandomAccessFile(path, "r");
        this.callback = callback;

    }

    private void progress() {
        if (callback != null)
            callback.onProgress(pos, max, false);
    }

    @Override
    public int read() throws IOException {
        // Equality is enough here because every read and skip clamps pos to max.
        if (max >= 0 && pos == max) {
            return -1;
        } else {
            int result = in.read();
            if (result == -1) {
                return -1;
            }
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
            // Caps the request at the bytes left: max 100, pos 90 and length 64 read at most 10.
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

        if (max >= 0) {
            // pos and the file pointer move by the clamped count even past the end of the file,
            // and that count is returned whether or not the file holds those bytes.
            byteCount = Math.min(byteCount, max - pos);
        }
        pos += byteCount;
        in.seek(pos);
        progress();
        return byteCount;
    }

    @Override
    public int available() throws IOException {
        if (max >= 0 && pos >= max) {
            return 0;
        }
        // Counts to the end of the file rather than to max, cast to int.
        return (int) (in.length() - pos);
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
            // The callback is kept, so each close call reports onStop again.
            callback.onStop();
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        // Without an earlier mark, mark is -1 and seek throws IOException.
        in.seek(this.mark);
        pos = this.mark;
        progress();
    }

    @Override
    public synchronized void mark(int readlimit) {
        // readlimit is ignored, since the file can seek back to any mark.
        mark = pos;
    }

    @Override
    public boolean markSupported() {
        return true;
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
     * @param propagateClose the <code>propagateClose</code> property value to
     *            set.
     */
    public void setPropagateClose(boolean propagateClose) {
        this.propagateClose = propagateClose;
    }
}
