package com.bridato.syncdrive.android.model.util.sync.dv.provider;

import android.content.Context;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's handle on the local vault database (the CloudSDK's "vault.db").
 */
@Singleton
public class VaultDatabase extends com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultDatabase {

    @Inject
    public VaultDatabase(Context context, Log log) {
        super(context, log);
    }
}
