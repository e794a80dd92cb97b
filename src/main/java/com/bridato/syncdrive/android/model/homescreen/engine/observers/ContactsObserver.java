/*
 * Forwards change notifications for Android's raw contacts URI to Callback.onContactsChanged. The
 * observer is registered through the content resolver, and the base class's unregisterObserver
 * removes it again.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.minonia.util.Log;

public class ContactsObserver extends Observer {
    static final String TAG = ContactsObserver.class.getSimpleName();
    final Callback callback;

    public ContactsObserver(final Context context,
                                   final Log log, final Callback callback) {
        super(context, log);
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        callback.onContactsChanged();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        onChange(selfChange);
    }

    @Override
    protected final void registerObserver() {
        // With notifyForDescendants false, only changes to this exact URI or to its ancestors
        // notify the observer, not changes to URIs below it.
        this.context.getContentResolver().registerContentObserver(
                ContactsContract.RawContacts.CONTENT_URI, false, this);
    }


    public interface Callback {
        void onContactsChanged();
    }
}
