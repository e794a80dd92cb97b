package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Base of the contacts backup screens that run before (or beside) the app's main flow: the
 * splash, the permission screen, the phone number entry, the backup settings and the contacts.
 * Its @Inject fields, and the subclasses', are set from the application's object graph before
 * onCreate goes on; initView is called once the content view is set.
 */
public abstract class NabBaseActivity extends AppCompatActivity {

    @Inject
    protected ApiConfigManager mApiConfigManager;

    @Inject
    protected Log mLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((InjectedApplication) getApplication()).inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    /**
     * Looks up and sets up the views of the content view just set.
     */
    public void initView() {
    }
}
