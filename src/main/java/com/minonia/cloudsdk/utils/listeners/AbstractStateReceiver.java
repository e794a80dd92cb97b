package com.minonia.cloudsdk.utils.listeners;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;

import com.minonia.cloudsdk.utils.ExclusiveList;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

/**
 * Base for receivers that track one piece of device state and pass changes on to StateListener
 * objects. Adding, removing and dispatching are all posted to the main looper, so they run one at
 * a time on the main thread, in the order they were requested.
 */
public abstract class AbstractStateReceiver extends BroadcastReceiver{

    protected final Log mLog;
    final ExclusiveList<StateListener> mDispatchList = new ExclusiveList<StateListener>();

    private static final String LOG_TAG = "AbstractStateReceiver";

    /**
     * Listeners that return false from isListening stay in the list but are skipped, both for the
     * initial value and for later updates.
     */
    public interface StateListener {
        public boolean isListening();
    }

    public abstract void listen();

    public abstract void forget();
    
    private final Handler mHandler;
    
    public AbstractStateReceiver(Log log) {
        mLog = log;
        // Bound to the main looper whatever thread constructs this receiver.
        mHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Create an instance of this component.
     * 
     */
    public AbstractStateReceiver() {
        this(new LogImpl());
    }

    /**
     * Removes a {@link StateListener} from the list of 
     * those to be notified about state changes.
     * 
     * @param listener the listener to remove.
     */
    public void removeListener(final StateListener listener) {
        // A null listener is ignored. The removal is queued behind any update or add already
        // posted, so the listener may still receive those.
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDispatchList.remove(listener);
                }
            });
        }
    }
    
    /**
     * Add a {@link StateListener} to the list of 
     * those to be notified about state changes.
     * 
     * @param listener the listener to add.
     */
    public void addListener(final StateListener listener) {
        if (listener != null) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The initial value is sent only when add returns non-null, so a new listener
                    // learns the current state without waiting for the next change.
                    if (mDispatchList.add(listener) != null) {
                        if (listener.isListening()) {
                            callNewListenerWithInitialValue(listener);
                        }
                    }
                }
            });

        }
    }
    
    /**
     * This method calls all the listeners for this
     * class. The command and parameters are passed in.
     * 
     * @param command Enum of the operation of this state
     * @param params passed in command parameter
     */
    protected void callListeners(Object command, Object params) {
        // The update is delivered later on the main thread, so a listener added before the
        // runnable runs also receives it.
        mHandler.post(createListenerUpdateRunnable(command, params));
    }
    
    /**
     * Creates a runnable that will propagate to listeners information about a
     * change in the state of this receiver.
     * 
     * @param command
     *            the commands that are updating the listeners with new values.
     * @param params
     *            the new values.
     * @return the created runnable.
     */
    protected Runnable createListenerUpdateRunnable(final Object command,
            final Object params) {
        return new Runnable() {
            @Override
            public void run() {
                // Listeners are called in list order. Each one's isListening is checked at
                // dispatch time, not when the update was posted.
                for (ExclusiveList<StateListener>.Item item = mDispatchList
                        .first(); item != null; item = item.next()) {
                    if (item.value().isListening()) {
                        callListener(item.value(), command, params);
                    }
                }
            }
        };
    }

    /**
     * This is called when a new Listener is added. This would allow you to set
     * what the current state when a listener is first attached.
     * 
     * @param nl the newly added listener
     */
    protected abstract void callNewListenerWithInitialValue(StateListener nl);
    
    /*
     * It is assumed that this method performs the cast to the appropriate
     * listener implementation class, distinguishes among the different commands
     * and their parameters, and then performs the call to the specific
     * listener's command method.
     */
    protected abstract void callListener(StateListener nl, Object command,
            Object params);
}
