package com.bridato.syncdrive.android.model.homescreen.engine;

import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;

/**
 * Listener of the home-screen engine. Calls arrive on the engine's own thread.
 */
public interface EngineListener {

    /**
     * A load pass begins.
     */
    void startLoading();

    /**
     * A load pass has ended.
     */
    void stopLoading();

    /**
     * The live matrix changed; the intervals are a snapshot of it.
     */
    void onIntervalsLoaded(OrderedIntervals intervals);

    /**
     * Data has been loaded at least once, so the home screen can be shown.
     */
    void onDataLoaded();

    /**
     * A refresh (reload pass) has finished.
     */
    void onRefreshFinished();
}
