package com.minonia.p2p;

import com.minonia.p2p.containers.IInstanceIdentity;

/**
 * Tells which platform a peer runs on, from the identity it announced. Peers on platform 1 (iOS)
 * use the short category names ("sms", "mms", "call") and a single "messages.sync" category.
 */
public class PlatformResolver {
	public static final int PLATFORM_UNKNOWN = 0;
	public static final int PLATFORM_IOS = 1;
	public static final int PLATFORM_ANDROID = 2;
	public static final int PLATFORM_OTHER = 3;

	/**
	 * The platform of identity; PLATFORM_UNKNOWN for a peer that has not announced itself.
	 */
	public final int resolve(IInstanceIdentity identity) {
		if (identity == null || identity.getOs() == null) {
			return PLATFORM_UNKNOWN;
		}
		switch (identity.getOs()) {
		case ios:
			return PLATFORM_IOS;
		case android:
			return PLATFORM_ANDROID;
		case unknown:
			return PLATFORM_UNKNOWN;
		default:
			return PLATFORM_OTHER;
		}
	}
}
