package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.settings.Settings;

/**
 * Outcome of a request for the peer's settings.
 */
public interface IGetSettingsCallback {
	void onSettings(Settings settings);

	void onError(P2PException e);

	void onTimeout();
}
