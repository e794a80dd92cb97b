package com.minonia.mct.sdk;

import com.minonia.p2p.helpers.HeaderParser;

/**
 * Helpers of the transfer service.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * A peer that sends no application version predates the extended categories, so the inventory
     * served to it is limited to the basic ones.
     *
     * @return true when the request carries no X-Application-Version header
     */
    public static boolean shouldLimitSize(HeaderParser headerParser) {
        return !headerParser.contains("X-Application-Version");
    }
}
