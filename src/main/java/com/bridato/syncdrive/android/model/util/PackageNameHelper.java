package com.bridato.syncdrive.android.model.util;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's package name and installed version code.
 */
@Singleton
public class PackageNameHelper extends com.minonia.cloudsdk.utils.PackageNameHelper {

    @Inject
    public PackageNameHelper(Context context) {
        super(context);
    }
}
