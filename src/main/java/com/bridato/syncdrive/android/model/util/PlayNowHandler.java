package com.bridato.syncdrive.android.model.util;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The "play now" list: the songs the user chose to play, in order, and the one playing. reset()
 * empties it, for example when the user's data is cleared.
 */
@Singleton
public class PlayNowHandler {

    private final List<Object> items = new ArrayList<Object>();

    private int currentIndex = -1;

    @Inject
    public PlayNowHandler() {
    }

    public final synchronized void reset() {
        items.clear();
        currentIndex = -1;
    }
}
