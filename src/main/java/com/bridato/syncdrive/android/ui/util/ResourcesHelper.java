package com.bridato.syncdrive.android.ui.util;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the app's resources for helpers that are not views.
 */
@Singleton
public class ResourcesHelper {

    private final Context context;

    @Inject
    public ResourcesHelper(Context context) {
        this.context = context;
    }

    /**
     * The dimension resource in whole pixels of this device.
     */
    public final int getDimensionPixelSize(int dimensionId) {
        return context.getResources().getDimensionPixelSize(dimensionId);
    }
}
