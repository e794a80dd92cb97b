package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import com.bridato.http.Hex;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Input stream over a file opened read-only that hashes each byte once, even when bytes are
 * re-read after mark() and reset().
 */
public class ChecksumInputStream extends InputStream {

    private static final int INVALID_MARK_LIMIT = -1;

    private final RandomAccessFile _raf;

    private final Platform _platform;

    private final String _algorithm;

    private final MessageDigest _messageDigest;

    private long streamPos;

    private long markPos;

    /**
     * -1 means no mark limit is active.
     */
    private long markLimit = INVALID_MARK_LIMIT;

    /**
     * Stream position up to which bytes have already gone into the digests; never moves back on
     * reset().
     */
    private long digestCalculatedTo;

    private MessageDigest _partialDigest;

    public ChecksumInputStream(String file, Platform platform, String algorithm) throws FileNotFoundException {
        _raf = new RandomAccessFile(file, "r");
        _platform = platform;
        _algorithm = algorithm;
        _messageDigest = _platform.createMessageDigest(algorithm);
    }

    /**
     * Counts the bytes just read and feeds the digests only those past digestCalculatedTo.
     */
    private void updateDigest(byte[] buffer, int offP, int readP) {
        long origStreamPos = this.streamPos;
        // readP is the count read (-1 at end of stream); the buffer offset is not part of it.
        this.streamPos += (readP > 0) ? readP : 0;

        // Throw away mark if necessary
        if (this.streamPos > markLimit && markLimit >= 0) {
            markPos = 0;
            markLimit = -1;
        }

        // Only feed the digest with bytes it has not seen yet (e.g. after a reset)
        if (_messageDigest != null && readP > 0 && digestCalculatedTo < this.streamPos) {
            int gotUpTo = (int) (digestCalculatedTo - origStreamPos);
            int toGo = readP - gotUpTo;
            _messageDigest.update(buffer, offP + gotUpTo, toGo);

            // The partial digest sees the same new bytes, from the point beginPartialDigest() was
            // last called.
            if (_partialDigest != null) {
                _partialDigest.update(buffer, offP + gotUpTo, toGo);
            }
            this.digestCalculatedTo = this.streamPos;
        }
    }

    @Override
    public int read() throws IOException {
        int ret = _raf.read();

        if (ret >= 0) {
            updateDigest(new byte[] { (byte) ret }, 0, 1);
        }
        return ret;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int gotBytes = _raf.read(buffer);
        updateDigest(buffer, 0, gotBytes);
        return gotBytes;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int gotBytes = _raf.read(buffer, offset, length);
        updateDigest(buffer, offset, gotBytes);
        return gotBytes;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (byteCount <= 0) {
            return 0;
        }
        byte[] skipBuf = new byte[(int) Math.min(byteCount, 8192)];
        // Read through read() so the skipped bytes still reach the digest and the position.
        long skipped = 0;
        while (skipped < byteCount) {
            int gotBytes = read(skipBuf, 0, (int) Math.min(skipBuf.length, byteCount - skipped));
            if (gotBytes <= 0) {
                break;
            }
            skipped += gotBytes;
        }
        return skipped;
    }

    /** returns null on error */
    public String digest() {
        String ret = null;

        if (_messageDigest != null) {
            try {
                // Hashing a clone leaves the running digest in place, so later reads keep feeding
                // it.
                MessageDigest digestCopy = (MessageDigest) _messageDigest.clone();
                ret = Hex.encode(digestCopy.digest(), false);
            } catch (Exception e) {
                // ignore
            }
        }

        return ret;
    }

    /** Returns null if no digest is available */
    public String finalDigest() {
        String ret = null;
        if (_messageDigest != null) {
            // Unlike digest(), this calls digest() on the running digest itself.
            ret = Hex.encode(_messageDigest.digest(), false);
        }
        return ret;
    }

    /** 
     * You can use the partial digest calls to reset a secondary digest
     * for the purpose of calculating a hash on certain sections of the hashed
     * stream
     */
    public void beginPartialDigest() {
        if (_partialDigest == null) {
            _partialDigest = _platform.createMessageDigest(_algorithm);
        } else {
            _partialDigest.reset();
        }
    }

    /** Return the partial digest - only valid after beginPartialDigest() called */
    public String partialDigest() {
        if (_partialDigest == null) {
            throw new NullPointerException("Partial digest not available - ensure beginPartialDigest() has been called");
        }
        return Hex.encode(_partialDigest.digest(), false);
    }


    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readLimit) {
        markPos = streamPos;
    }

    @Override
    public void reset() throws IOException {
        // Only the position moves back; digestCalculatedTo stays, so re-read bytes are not hashed
        // twice.
        _raf.seek(markPos);
        streamPos = markPos;
    }

    @Override
    public void close() throws IOException {
        _raf.close();
    }
}
