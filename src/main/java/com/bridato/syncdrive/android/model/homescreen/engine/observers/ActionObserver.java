/*
 * Turns three broadcast actions defined by this class into Callback calls. register() installs a
 * receiver whose filter holds the album, playlist and share actions, and unregister() removes it
 * from the same context. The album action leads to onAlbumAction and the playlist action to
 * onPlaylistAction.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minonia.util.Log;

public class ActionObserver extends Observer {
    /**
     * Each action name is the class's canonical name, a dot and a suffix, so a sender must use
     * these constants for its broadcast to match.
     */
    static final String ACTION_PREFIX = ActionObserver.class.getCanonicalName() + ".";
    public static final String ALBUM_ACTION = ACTION_PREFIX + "album";
    public static final String PLAYLIST_ACTION = ACTION_PREFIX + "playlist";
    public static final String SHARE_ACTION = ACTION_PREFIX + "share";

    public ActionObserver(final Context context, final Callback callback, final Log log) {
        super(context, log);
        this.callback = callback;
    }

    final Callback callback;
    BroadcastReceiver receiver;


    /**
     * This observer is never registered with the content resolver; it learns of events only
     * through the broadcast receiver.
     */
    @Override
    public void onChange(boolean selfChange) {

    }

    @Override
    protected final void registerObserver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When callback is null, every broadcast is ignored.
                if (callback != null) {
                    if (intent.getAction().equals(ALBUM_ACTION)) {
                        callback.onAlbumAction();
                    } else if (intent.getAction().equals(PLAYLIST_ACTION)) {
                        callback.onPlaylistAction();
                    } else if (intent.getAction().equals(SHARE_ACTION)) {
                    }
                }
            }
        };
        final IntentFilter actionIntentFilter = new IntentFilter();
        actionIntentFilter.addAction(ALBUM_ACTION);
        actionIntentFilter.addAction(PLAYLIST_ACTION);
        actionIntentFilter.addAction(SHARE_ACTION);
        // The receiver stays registered on the context until unregisterObserver runs through
        // unregister().
        context.registerReceiver(receiver, actionIntentFilter);
    }

    @Override
    protected final void unregisterObserver() {
        if (receiver != null) {
            // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered. The field is not cleared here, so only the registered flag in the
            // base class keeps this call from running twice.
            context.unregisterReceiver(receiver);
        }
    }

    public interface Callback {
        void onAlbumAction();

        void onPlaylistAction();

    }
}
