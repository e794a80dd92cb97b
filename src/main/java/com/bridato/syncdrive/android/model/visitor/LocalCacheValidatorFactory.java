/*
 * Hands out LocalCacheValidator instances bound to one callback and container id. It supplies each
 * validator with the injected context, log and local description helper.
 */
package com.bridato.syncdrive.android.model.visitor;

import android.content.Context;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Makes the validators that look for the local copies of items shown in a container.
 */
public class LocalCacheValidatorFactory {

    private final Context context;
    private final Log log;
    private final LocalDescriptionHelper localDescriptionHelper;

    @Inject
    public LocalCacheValidatorFactory(Context context, Log log, LocalDescriptionHelper localDescriptionHelper) {
        this.context = context;
        this.log = log;
        this.localDescriptionHelper = localDescriptionHelper;
    }

    /**
     * Creates a new validator on every call. The containerId is the value the validator passes
     * back through onItemAction when no local copy exists.
     */
    public LocalCacheValidator create(LocalCacheValidator$Callback callback, int containerId) {
        return new LocalCacheValidator(context, log, localDescriptionHelper, callback, containerId);
    }
}
