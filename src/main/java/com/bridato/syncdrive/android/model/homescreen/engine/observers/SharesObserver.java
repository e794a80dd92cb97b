/*
 * Listens for a broadcast whose action is the app's package name followed by
 * ".SHARE_INFO_UPDATED", and calls Callback.onSharesUpdated for each one received.
 * registerObserver creates and registers the receiver, and unregisterObserver unregisters it and
 * drops the reference.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.minonia.util.Log;

public class SharesObserver
        extends Observer {
    static final String TAG = SharesObserver.class.getSimpleName();
    final Callback callback;
    final PackageNameHelper packageNameHelper;
    BroadcastReceiver receiver;

    public SharesObserver(final Context context,
                                 final Callback callback, Log log,
                                 final PackageNameHelper packageNameHelper) {
        super(context, log);
        this.callback = callback;
        this.packageNameHelper = packageNameHelper;
    }

    @Override
    public void onChange(boolean selfChange) {
    }

    @Override
    protected final void registerObserver() {
        // Register Broadcast receiver
        if (receiver == null) {
            try {
                receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        callback.onSharesUpdated();
                    }
                };
                // For a package name "a.b", the filter action is "a.b.SHARE_INFO_UPDATED". Any
                // exception is swallowed here, so register() marks the observer registered either
                // way.
                context.registerReceiver(receiver,
                        new IntentFilter(String.format(
                                "%s.%s", packageNameHelper.getPackageName(),
                                "SHARE_INFO_UPDATED")));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected final void unregisterObserver() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        } finally {
            // Clearing the field in finally lets the next registerObserver build a new receiver,
            // even when unregistering threw.
            receiver = null;
        }
    }

    public interface Callback {
        void onSharesUpdated();
    }
}
