package com.bridato.syncdrive.android.model.application;

import android.app.Service;

/**
 * A service whose @Inject fields are set by the application's object graph when it is created;
 * subclasses that override onCreate call super.onCreate first.
 */
public abstract class InjectedService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ((InjectedApplication) getApplication()).inject(this);
    }
}
