package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Base of the app's list fragments: the application's object graph sets their @Inject fields when
 * they are attached.
 */
public abstract class AbstractBaseListFragment extends ListFragment {

    @Inject
    protected ApiConfigManager mApiConfigManager;

    @Inject
    protected Log mLog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((InjectedApplication) activity.getApplication()).inject(this);
    }
}
