package com.minonia.p2p.containers;

/**
 * How far the peer is with building its inventory, as reported in the "progress-percentage"
 * header of a 204 answer to /getitems.
 */
public class Progress {
	private final int percentage;

	public Progress(int percentage) {
		this.percentage = percentage;
	}

	public final int getPercentage() {
		return percentage;
	}

	@Override
	public String toString() {
		return percentage + "%";
	}
}
