/*
 * Base class for the home-screen change sources. Each subclass supplies registerObserver, and may
 * override unregisterObserver when it does not watch a content URI. The register() and
 * unregister() wrappers call these hooks. Subclasses that listen to managers or broadcasts reuse
 * the same lifecycle but replace both hooks.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;
import android.database.ContentObserver;

import com.bridato.syncdrive.android.model.homescreen.HomeScreenConstants;
import com.minonia.util.Log;

/**
 * register() and unregister() are idempotent through the registered flag, so repeated calls register or
 * unregister at most once.
 */
public abstract class Observer extends ContentObserver implements HomeScreenConstants {
    final Context context;
    protected boolean registered;
    final Log log;

    public Observer(final Context context, final Log log) {
        // A null Handler makes ContentObserver call onChange directly on the thread that delivers
        // the notification, instead of posting it to a Handler.
        super(null);
        this.context = context;
        this.log = log;
    }

    public final void unregister() {
        if (registered) {
            unregisterObserver();
            // The flag is cleared only after unregisterObserver returns. If that call throws,
            // registered stays true and a later unregister() tries again.
            registered = false;
        }
    }

    public final void register() {
        if (!registered) {
            registerObserver();
            // Set only after registerObserver returns normally, so an exception thrown from it
            // leaves the observer marked as not registered.
            registered = true;
        }
    }

    protected abstract void registerObserver();

    protected void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(this);
    }
}
