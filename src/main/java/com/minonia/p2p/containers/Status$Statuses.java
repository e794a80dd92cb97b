package com.minonia.p2p.containers;

/**
 * The states of a transfer, as carried by {@link Status}.
 */
public enum Status$Statuses {
	none, started, progress, complete, error, cancelled, userFinished
}
