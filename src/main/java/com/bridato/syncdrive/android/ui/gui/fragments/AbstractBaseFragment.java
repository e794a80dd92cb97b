package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Base of the app's fragments: the application's object graph sets their @Inject fields when they
 * are attached, so the configuration and the log are there from onCreate on.
 */
public abstract class AbstractBaseFragment extends Fragment {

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
