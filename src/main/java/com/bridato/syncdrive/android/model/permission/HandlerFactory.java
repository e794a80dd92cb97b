package com.bridato.syncdrive.android.model.permission;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;

/**
 * Makes the main-thread handlers that deliver permission results.
 */
public class HandlerFactory
{
    @Inject
    public HandlerFactory()
    {
    }

    public static Handler createHandler(Handler.Callback callback)
    {
        return new Handler(Looper.getMainLooper(), callback);
    }
}
