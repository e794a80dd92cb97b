package com.bridato.syncdrive.android.model.util.sync.dv.provider;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The contract of the local vault database (the CloudSDK's VaultProvider), as the app uses it.
 */
@Singleton
public class VaultContract extends com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract {

    @Inject
    public VaultContract(Context context) {
        super(context);
    }
}
