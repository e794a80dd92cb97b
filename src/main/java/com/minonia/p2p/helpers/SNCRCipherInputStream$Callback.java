package com.minonia.p2p.helpers;

/**
 * Told when a {@link SNCRCipherInputStream} has delivered its last byte (or is closed).
 */
public interface SNCRCipherInputStream$Callback {
	void onFinished();
}
