package com.bridato.syncdrive.android.model.util;

import android.os.HandlerThread;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's background looper thread ("MLT"), started once by the application and quit when
 * it is released. Screens that show item counts register here to be told about count updates.
 */
@Singleton
public class MessageLooperThread extends HandlerThread {

    private final CopyOnWriteArrayList<MessageLooperThread$Listener> listeners =
            new CopyOnWriteArrayList<MessageLooperThread$Listener>();

    @Inject
    public MessageLooperThread() {
        super("MLT");
    }

    public final void addListener(MessageLooperThread$Listener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public final void removeListener(MessageLooperThread$Listener listener) {
        listeners.remove(listener);
    }
}
