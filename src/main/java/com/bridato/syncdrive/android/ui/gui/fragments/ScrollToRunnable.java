package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Posted by a listing to scroll to a position once its data has loaded.
 */
class ScrollToRunnable implements Runnable {

    private final AbstractDataFragment<?> fragment;
    private final int position;
    private final boolean smooth;

    ScrollToRunnable(AbstractDataFragment<?> fragment, int position, boolean smooth) {
        this.fragment = fragment;
        this.position = position;
        this.smooth = smooth;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.onScrolledTo(position, smooth);
        }
    }
}
