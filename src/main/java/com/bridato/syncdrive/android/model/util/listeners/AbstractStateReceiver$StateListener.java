package com.bridato.syncdrive.android.model.util.listeners;

/**
 * A listener of an AbstractStateReceiver. One that is not listening stays registered but is
 * skipped, both for the current state and for later changes.
 */
public interface AbstractStateReceiver$StateListener {
    boolean isListening();
}
