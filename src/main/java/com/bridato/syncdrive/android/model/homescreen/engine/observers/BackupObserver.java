/*
 * Watches the vault file table through the content resolver and reports each change notification
 * to Callback.onBackupChanged. The watched URI comes from a VaultContract$File built on the given
 * contract. The base class's unregisterObserver removes the registration.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;
import android.net.Uri;

import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract$File;
import com.minonia.util.Log;

public class BackupObserver extends Observer {
    static final String TAG = BackupObserver.class.getSimpleName();
    final Callback callback;
    final VaultContract vaultContract;

    public BackupObserver(final Context context,
                                 final Log log, VaultContract vaultContract, final Callback callback) {
        super(context, log);
        this.callback = callback;
        this.vaultContract = vaultContract;
    }

    @Override
    protected final void registerObserver() {
        // Passing true as notifyForDescendants means changes to any URI below the file URI also
        // reach onChange.
        this.context.getContentResolver().registerContentObserver(new VaultContract$File(vaultContract).getContentUri(), true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        callback.onBackupChanged();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        onChange(selfChange);
    }


    public interface Callback {
        void onBackupChanged();
    }
}
