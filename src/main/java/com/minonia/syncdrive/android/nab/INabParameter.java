package com.minonia.syncdrive.android.nab;

/**
 * Two headers to send with every contacts sync request.
 */
public interface INabParameter {
    String getFirstHeaderName();

    String getFirstHeaderValue();

    String getSecondHeaderName();

    String getSecondHeaderValue();
}
