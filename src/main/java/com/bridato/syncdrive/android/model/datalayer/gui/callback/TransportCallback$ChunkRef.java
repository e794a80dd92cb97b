package com.bridato.syncdrive.android.model.datalayer.gui.callback;

/**
 * One piece of a file that reached the server during an upload: where it starts in the file and
 * how many bytes it holds.
 */
public class TransportCallback$ChunkRef {

    private final long offset;
    private final long length;

    public TransportCallback$ChunkRef(long offset, long length) {
        this.offset = offset;
        this.length = length;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }
}
