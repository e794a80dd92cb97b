package com.bridato.syncdrive.android.model.util.sync.dv.provider;

/**
 * The file table of the local vault database: its columns and content URI.
 */
public class VaultContract$File extends com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract$File {

    public VaultContract$File(VaultContract vaultContract) {
        super(vaultContract);
    }
}
