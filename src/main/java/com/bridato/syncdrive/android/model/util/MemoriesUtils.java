package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Memory housekeeping for the screens: cleanUp is called when a heavy screen's views go away and
 * asks the runtime to reclaim what they held.
 */
@Singleton
public class MemoriesUtils {

    @Inject
    public MemoriesUtils() {
    }

    public static void cleanUp() {
        Runtime.getRuntime().gc();
    }
}
