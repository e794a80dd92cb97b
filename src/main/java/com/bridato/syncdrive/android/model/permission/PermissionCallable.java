package com.bridato.syncdrive.android.model.permission;

/**
 * An operation that needs permissions: PermissionManager.submitRequest asks for its request and
 * then tells it the outcome, with the data given to submitRequest.
 */
public interface PermissionCallable
{
    PermissionRequest getPermissionRequest();

    void onPermissionsResult(boolean granted, Object data);
}
