package com.minonia.p2p.utilities;

import java.io.Serializable;

/**
 * Bytes moved over the wire and the time it took, from which the rate and the time left for a
 * number of bytes follow. A statistic made with the no-argument constructor measures its time from
 * its creation until time is added to it explicitly (through add or commitOperation).
 */
public class WireStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	protected long sessionBytes;
	protected long msPerSession;
	private final long createdAt;
	private final boolean live;
	private transient long operationStart;

	public WireStatistic() {
		this.createdAt = System.currentTimeMillis();
		this.live = true;
	}

	public WireStatistic(long time, long bytes) {
		this.msPerSession = time;
		this.sessionBytes = bytes;
		this.createdAt = 0;
		this.live = false;
	}

	/**
	 * Adds the bytes and the time of another statistic.
	 */
	public synchronized void add(WireStatistic ws) {
		sessionBytes += ws.getSessionBytes();
		msPerSession += ws.getSessionTime();
	}

	public synchronized long getSessionBytes() {
		return sessionBytes;
	}

	/**
	 * The time in milliseconds; for a live statistic with no time added, the time since creation.
	 */
	public synchronized long getSessionTime() {
		if (live && msPerSession == 0) {
			return System.currentTimeMillis() - createdAt;
		}
		return msPerSession;
	}

	/**
	 * Starts timing one operation.
	 */
	public synchronized void beginOperation() {
		operationStart = System.currentTimeMillis();
	}

	/**
	 * Ends the operation started by beginOperation, counting its time and bytes.
	 */
	public synchronized void commitOperation(int bytes) {
		long elapsed = System.currentTimeMillis() - operationStart;
		// at least one millisecond, so a very fast operation still has a time
		msPerSession += Math.max(1, elapsed);
		sessionBytes += bytes;
	}

	/**
	 * Bytes per second, 0 when no time has passed.
	 */
	public synchronized long getBytesPerSecond() {
		long time = getSessionTime();
		return time <= 0 ? 0 : (long) (sessionBytes * 1000.0 / time);
	}

	/**
	 * Milliseconds needed for the given number of bytes at the measured rate, 0 when nothing has
	 * been measured.
	 */
	public long calculateMilliseconds(long bytes) {
		long time;
		long size;
		synchronized (this) {
			time = getSessionTime();
			size = sessionBytes;
		}
		return size <= 0 ? 0 : (long) ((double) bytes * time / size);
	}
}
