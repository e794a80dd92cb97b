package com.bridato.syncdrive.android.ui.p2p;

import android.Manifest;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionRequest$Builder;

import javax.inject.Inject;

/**
 * The new phone's (target) permission sets: primary (what scanning the QR code and restoring the content needs: camera, storage, contacts, messages and call logs), secondary (storage, without which nothing can be received) and tertiary (contacts and messages).
 */
public class MctTargetPermissionConstants implements IPermissionConstants, PermissionConstant {

    @Inject
    public MctTargetPermissionConstants() {
    }

    @Override
    public String[] getPrimaryPermissions() {
        return new PermissionRequest$Builder(0).addPermissions(Manifest.permission.CAMERA).addPermissions(STORAGE_PERMISSIONS)
                .addPermissions(CONTACTS_PERMISSIONS).addPermissions(SMS_PERMISSIONS)
                .build().getPermissions();
    }

    @Override
    public String[] getSecondaryPermissions() {
        return STORAGE_PERMISSIONS.clone();
    }

    @Override
    public String[] getTertiaryPermissions() {
        return new PermissionRequest$Builder(0).addPermissions(CONTACTS_PERMISSIONS).addPermissions(SMS_PERMISSIONS)
                .build().getPermissions();
    }
}
