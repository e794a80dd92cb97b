package com.bridato.syncdrive.android.model.permission;

/**
 * A pending permission operation: the callable and the data to hand back with its result.
 */
final class PermissionManager$OperationEntry
{
    final PermissionCallable operation;

    final Object data;

    PermissionManager$OperationEntry(PermissionCallable operation, Object data)
    {
        this.operation = operation;
        this.data = data;
    }
}
