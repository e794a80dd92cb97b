package com.bridato.syncdrive.android.model.permission;

import javax.inject.Inject;

/**
 * The app's permission sets: primary (everything the app asks for at start: phone, storage,
 * contacts, messages), secondary (storage, without which it cannot run) and tertiary (contacts
 * and messages, for their backups).
 */
public class CommonPermissionConstants implements IPermissionConstants, PermissionConstant
{
    @Inject
    public CommonPermissionConstants()
    {
    }

    @Override
    public String[] getPrimaryPermissions()
    {
        return new PermissionRequest$Builder(0).addPermissions(PHONE_PERMISSIONS).addPermissions(STORAGE_PERMISSIONS)
                .addPermissions(CONTACTS_PERMISSIONS).addPermissions(SMS_PERMISSIONS).build().getPermissions();
    }

    @Override
    public String[] getSecondaryPermissions()
    {
        return STORAGE_PERMISSIONS.clone();
    }

    @Override
    public String[] getTertiaryPermissions()
    {
        return new PermissionRequest$Builder(0).addPermissions(CONTACTS_PERMISSIONS).addPermissions(SMS_PERMISSIONS)
                .build().getPermissions();
    }
}
