/*
 * Singleton holding two flags, whether an activity is visible and whether it is in the foreground,
 * set and read from any thread.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityRuntimeState {
    private final Log log;

    @Inject
    public ActivityRuntimeState(Log log) {
        this.log = log;
    }

    /**
     * Volatile, so a value set on one thread is seen by reads on other threads.
     */
    private volatile boolean visible = false;
    public final void setVisible(Object who, boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        boolean visible = this.visible;
        return visible;
    }

    private volatile boolean foreground = false;
    public final void setForeground(Object who, boolean foreground) {
        this.foreground = foreground;
    }

    public final boolean isForeground() {
        boolean foreground = this.foreground;
        return foreground;
    }


}
