package com.bridato.syncdrive.android.model.util.listeners;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;

import com.minonia.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the receivers that track one piece of device state (battery, connectivity, telephony)
 * and pass its changes on to their listeners. Adding, removing and notifying are posted to the
 * main looper, so they run one at a time on the main thread, in the order they were asked for.
 */
public abstract class AbstractStateReceiver extends BroadcastReceiver {

    protected final Log log;

    private final CopyOnWriteArrayList<AbstractStateReceiver$StateListener> listeners =
            new CopyOnWriteArrayList<AbstractStateReceiver$StateListener>();

    private final Handler handler;

    public AbstractStateReceiver(Log log) {
        this.log = log;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Adds a listener (once) and hands it the current state, if it is listening.
     */
    public void addListener(final AbstractStateReceiver$StateListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.addIfAbsent(listener) && listener.isListening()) {
                        onListenerAdded(listener);
                    }
                }
            });
        }
    }

    public void removeListener(final AbstractStateReceiver$StateListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listeners.remove(listener);
                }
            });
        }
    }

    /**
     * Tells every listener that is listening at delivery time about a change.
     */
    protected void notifyListeners(final Object command, final Object value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AbstractStateReceiver$StateListener listener : listeners) {
                    if (listener.isListening()) {
                        notifyListener(listener, command, value);
                    }
                }
            }
        });
    }

    /**
     * Hands a newly added listener the current state.
     */
    protected abstract void onListenerAdded(AbstractStateReceiver$StateListener listener);

    /**
     * Casts the listener to its own type and calls the method of the command.
     */
    protected abstract void notifyListener(AbstractStateReceiver$StateListener listener, Object command, Object value);
}
