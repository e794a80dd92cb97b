package com.bridato.lcc.io;

import com.bridato.http.Hex;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that computes a digest of the data read through it.
 */
public class ChecksumInputStream
extends InputStream
{
    private InputStream input;
    private Platform platform;
    private String algorithm;
    private MessageDigest digest;
    /**
     * Fed the same new bytes as digest, but only after beginPartialDigest, so it covers just the
     * bytes read since that call.
     */
    private MessageDigest partialDigest;

    /** Current position in the stream. */
    private long position;
    
    /** The stream position up to which data has been digested. */
    private long digestedBytes;
    
    /** Current mark position. */
    private long markPosition;
    
    /** The mark limit. */
    private long markLimit = -1;
    
    /** Construct a new instance of this object. */
    public ChecksumInputStream(InputStream input, Platform platform, String algorithm) {
        this.input = input;
        this.platform = platform;
        this.algorithm = algorithm;
        // The null checks below allow for no digest here. In that case getDigest and
        // getDigestSnapshot return null.
        digest = this.platform.createMessageDigest(this.algorithm);
    }
    
    /**
     * Advances position and feeds the digests only the bytes past digestedBytes, so data read
     * again after reset() is counted once. Example: mark at 10, read to 30, reset, then read 25
     * bytes. oldPosition is 10, position becomes 35 and bsize is 20, so only the last 5 bytes are
     * digested.
     */
    private void updateDigest(byte b[], int off, int len) {
        long oldPosition = position;
        // A negative len, meaning end of stream, leaves the position unchanged.
        position += (len > 0) ? len : 0;
        // Reading past the mark limit drops the mark, as InputStream permits.
        if (position > markLimit && markLimit >= 0) {
            markPosition = 0;
            markLimit = -1;
        }
        // only digest bytes that have not been digested before (e.g. re-read after reset)
        if (digest != null && len > 0 && digestedBytes < position) {
            int bsize = (int) (digestedBytes - oldPosition);
            digest.update(b, off + bsize, len - bsize);
            if (partialDigest != null) {
                partialDigest.update(b, off + bsize, len - bsize);
            }
            digestedBytes = position;
        }
    }

    /** @see java.io.InputStream#read() */
    public int read()
    throws IOException
    {
        int value = this.input.read();
        if (value >= 0) {
            // The single byte is wrapped in an array so it goes through the same position and
            // digest bookkeeping as array reads.
            updateDigest(new byte[] {(byte) value}, 0, 1);
        }
        return value;
    }

    /** @see java.io.InputStream#read(byte[]) */
    public int read(byte[] b)
    throws IOException
    {
        int value = this.input.read(b);
        updateDigest(b, 0, value);
        return value;
    }

    /** @see java.io.InputStream#read(byte[], int, int) */
    public int read(byte[] b, int off, int len)
    throws IOException
    {
        int value = this.input.read(b, off, len);
        updateDigest(b, off, value);
        return value;
    }

    /** @see java.io.InputStream#skip(long) */
    public long skip(long n)
    throws IOException
    {
        // The bytes are read rather than skipped so they still reach the digest. The result is the
        // count read, which may be fewer than n and is 0 at end of stream.
        if (n <= 0) {
            return 0;
        }
        byte[] data = new byte[(int) Math.min(n, 8192)];
        int bytesToHash = read(data, 0, data.length);
        return Math.max(bytesToHash, 0);
    }
    
    /** Get a snapshot of the current state of the digest. */
    public final String getDigestSnapshot() {
        String hash = null;
        if (this.digest != null) {
            try {
                // Works on a clone so the running digest can keep accumulating. Any failure,
                // including in clone, gives null.
                hash = Hex.encode(((MessageDigest) this.digest.clone()).digest(), false);
            } catch (Exception ex) {
            }
        }
        return hash;
    }

    /** Get the checksum for all data read. */
    public final String getDigest() {
        // Calls digest() on the running digest itself, unlike getDigestSnapshot, which uses a
        // clone.
        return ((digest != null)? Hex.encode(digest.digest(), false): null);
    }

    /** Initialise or reset the partial digest. */
    public final void beginPartialDigest() {
        // Created on the first call. Later calls reset it so the partial range restarts at the
        // current position.
        if (partialDigest == null) {
            this.partialDigest = platform.createMessageDigest(this.algorithm);
        }
        else {
            partialDigest.reset();
        }
        
    }

    /** Get the checksum for the partial range. */
    public final String getPartialDigest() {
        if (partialDigest == null)
        {
            throw new NullPointerException("Partial digest not available - ensure beginPartialDigest() has been called");
        }
        return Hex.encode(partialDigest.digest(), false);
    }

    /** @see java.io.InputStream#markSupported() */
    public boolean markSupported()
    {
        return this.input.markSupported();
    }

    /** @see java.io.InputStream#mark(int) */
    public void mark(int readLimit)
    {
        if (this.input.markSupported()) {
            markPosition = position;
            // The limit is an absolute stream position. The mark is tracked only when the wrapped
            // stream supports it.
            markLimit = position + readLimit;
        }
        this.input.mark(readLimit);
    }

    /** @see java.io.InputStream#reset() */
    public void reset()
    throws IOException
    {
        if (this.input.markSupported()) {
            // Rewinding the logical position lets re-read bytes be recognised as already digested.
            position = markPosition;
        }
        this.input.reset();
    }

    /** @see java.io.InputStream#close() */
    public void close()
    throws IOException
    {
        this.input.close();
    }
}
