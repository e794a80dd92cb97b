package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.widget.Toast;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the app's toasts with the application context; the caller shows them.
 */
@Singleton
public class ToastFactory {

    private final Context context;

    @Inject
    public ToastFactory(Context context) {
        this.context = context;
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public Toast makeToast(CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public Toast makeToast(int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
