package com.minonia.p2p.utilities;

/**
 * The local version, the peer's version (unknown until the peer announces it with
 * "X-Application-Version") and the lowest peer version that speaks this engine's protocol. A peer
 * that never announced a version is an older one that needs compatibility mode.
 */
public class Compatibility {
	private volatile Version version;
	private volatile Version peerVersion = new Version("");
	private volatile Version minimumPeerVersion = new Version("");

	public Compatibility(Version version) {
		this.version = version;
	}

	public final Version getVersion() {
		return version;
	}

	public final void setVersion(Version version) {
		this.version = version;
	}

	public final Version getPeerVersion() {
		return peerVersion;
	}

	public final void setPeerVersion(Version peerVersion) {
		this.peerVersion = peerVersion;
	}

	public final void setMinimumPeerVersion(Version minimumPeerVersion) {
		this.minimumPeerVersion = minimumPeerVersion;
	}

	/**
	 * True when the peer announced a version that is not below the minimum (when one is set).
	 */
	public final boolean isCompatible() {
		if (peerVersion.isUnknown()) {
			return false;
		}
		return minimumPeerVersion.isUnknown() || peerVersion.compareTo(minimumPeerVersion) >= 0;
	}
}
