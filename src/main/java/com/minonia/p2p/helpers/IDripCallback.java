package com.minonia.p2p.helpers;

/**
 * Asked by a {@link DripByteArrayInputStream} for its data when a reader first finds it empty.
 */
public interface IDripCallback {
	void onDrip();
}
