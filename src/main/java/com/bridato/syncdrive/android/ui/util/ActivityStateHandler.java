package com.bridato.syncdrive.android.ui.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the last extras a screen was shown with, by the screen's action tag, for the rest of the
 * session; reset() forgets them all (on logout).
 */
@Singleton
public class ActivityStateHandler {

    private final Map<String, Bundle> states = new HashMap<String, Bundle>();

    @Inject
    public ActivityStateHandler() {
    }

    /**
     * A null bundle forgets the state of the tag.
     */
    public final synchronized void saveState(String actionTag, Bundle extras) {
        if (extras == null) {
            states.remove(actionTag);
        } else {
            states.put(actionTag, new Bundle(extras));
        }
    }

    public final synchronized void reset() {
        states.clear();
    }
}
