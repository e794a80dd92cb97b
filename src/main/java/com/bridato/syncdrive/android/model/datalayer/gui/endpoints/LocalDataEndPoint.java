package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The screens' end point for data on the device, the counterpart of the vault end points; the
 * upload action holds it for the local files it sends.
 */
@Singleton
public class LocalDataEndPoint {

    @Inject
    public LocalDataEndPoint() {
    }
}
