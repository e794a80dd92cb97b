/*
 * Wraps a thumbnail and its callback as a Runnable, so that running it starts that thumbnail's
 * download with the given callback.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

class Thumbnail$ThumbRun implements Runnable {

    private final Thumbnail thumbnail;

    private final Thumbnail$Callback callback;

    public Thumbnail$ThumbRun(Thumbnail thumbRef, Thumbnail$Callback callback) {
        this.thumbnail = thumbRef;
        this.callback = callback;
    }

    @Override
    public void run() {
        thumbnail.downloadThumbnail(callback);

    }

}
