package com.bridato.syncdrive.android.ui.atp;

import java.lang.reflect.Method;

import dagger.internal.BindingsGroup;
import dagger.internal.Keys;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Test helper (not a test): the module adapter Dagger 1.2 loads for the test module
 * AtpAuthActivityTest.WebSignIn, as SyncDriveModule$$ModuleAdapter is for the app's module: the
 * module's one @Provides method, the carrier's webview_auth_feature setting, overrides the app's.
 */
public final class AtpAuthActivityTest$WebSignIn$$ModuleAdapter extends ModuleAdapter<AtpAuthActivityTest.WebSignIn> {

    public AtpAuthActivityTest$WebSignIn$$ModuleAdapter() {
        super(AtpAuthActivityTest.WebSignIn.class, new String[0], new Class<?>[0], true, new Class<?>[0], false, true);
    }

    @Override
    public void getBindings(BindingsGroup bindings, final AtpAuthActivityTest.WebSignIn module) {
        Method on;
        try {
            on = AtpAuthActivityTest.WebSignIn.class.getDeclaredMethod("on");
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        String key = Keys.get(on.getGenericReturnType(), on.getAnnotations(), on);
        bindings.contributeProvidesBinding(key, new ProvidesBinding<Boolean>(key, false, module.getClass().getName(), "on") {
            @Override
            public Boolean get() {
                return module.on();
            }
        });
    }
}
