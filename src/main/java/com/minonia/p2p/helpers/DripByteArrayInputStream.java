package com.minonia.p2p.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * An input stream whose bytes are written into it while it is being read. With drip enabled, the
 * first read that finds no data asks the callback to produce it (write, then finish); readers
 * block until data is written or finish() is called.
 */
public class DripByteArrayInputStream extends InputStream {
	private byte[] data = new byte[0];
	private int count;
	private int position;
	private boolean finished;
	private boolean dripEnabled;
	private boolean dripped;
	private IDripCallback callback;

	public final synchronized void setCallback(IDripCallback callback) {
		this.callback = callback;
	}

	public final synchronized void setDripEnabled(boolean dripEnabled) {
		this.dripEnabled = dripEnabled;
	}

	/**
	 * Appends bytes for the reader.
	 */
	public final synchronized void write(byte[] bytes) {
		if (count + bytes.length > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + bytes.length));
		}
		System.arraycopy(bytes, 0, data, count, bytes.length);
		count += bytes.length;
		notifyAll();
	}

	/**
	 * No more bytes follow; readers get end of stream once the written bytes are read.
	 */
	public final synchronized void finish() {
		finished = true;
		notifyAll();
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		IDripCallback drip = null;
		synchronized (this) {
			if (position >= count && !finished && dripEnabled && !dripped && callback != null) {
				dripped = true;
				drip = callback;
			}
		}
		// The callback writes into this stream, so it runs outside the lock.
		if (drip != null) {
			drip.onDrip();
		}
		synchronized (this) {
			while (position >= count && !finished) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException("interrupted while waiting for data");
				}
			}
			if (position >= count) {
				return -1;
			}
			int n = Math.min(len, count - position);
			System.arraycopy(data, position, b, off, n);
			position += n;
			return n;
		}
	}

	@Override
	public synchronized int available() {
		return count - position;
	}

	@Override
	public void close() {
		finish();
	}
}
