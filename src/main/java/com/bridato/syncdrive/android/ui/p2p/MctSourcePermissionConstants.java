package com.bridato.syncdrive.android.ui.p2p;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionRequest$Builder;

import javax.inject.Inject;

/**
 * The old phone's (source) permission sets: primary (what extracting the content needs: storage, contacts, messages and call logs, phone), secondary (storage, without which nothing can be extracted) and tertiary (contacts and messages).
 */
public class MctSourcePermissionConstants implements IPermissionConstants, PermissionConstant {

    @Inject
    public MctSourcePermissionConstants() {
    }

    @Override
    public String[] getPrimaryPermissions() {
        return new PermissionRequest$Builder(0).addPermissions(STORAGE_PERMISSIONS).addPermissions(CONTACTS_PERMISSIONS)
                .addPermissions(SMS_PERMISSIONS).addPermissions(PHONE_PERMISSIONS)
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
