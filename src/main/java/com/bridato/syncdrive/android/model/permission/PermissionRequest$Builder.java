/*
 * Collects a request code, an optional title and message, and an ordered list of permission names
 * without duplicates, then builds a PermissionRequest from them. Each setter returns the builder
 * so calls chain; a title or message that is never set stays null.
 */
package com.bridato.syncdrive.android.model.permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest$Builder
{
    private int requestCode;
    private String title;
    private String message;
    /**
     * Insertion order is kept, and it becomes the order of the built array.
     */
    private List<String> permissions = new ArrayList();

    public PermissionRequest$Builder(int requestCode) {
        this.requestCode = requestCode;
    }

    public final PermissionRequest$Builder addPermissions(String... permissions)
    {
        // contains is a linear scan, so duplicates within one call and across calls are skipped,
        // and the first occurrence keeps its place.
        for (String permission : permissions) {
            if(!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }

        return this;
    }

    public final PermissionRequest$Builder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public final PermissionRequest$Builder setTitle(String title) {
        this.title = title;
        return this;
    }

    public final PermissionRequest$Builder setMessage(String message) {
        this.message = message;
        return this;
    }

    public final PermissionRequest build()
    {
        // Builds a new array, so later additions to this builder leave requests already built
        // unchanged.
        return new PermissionRequest(this.requestCode, this.title, this.message, (String[])this.permissions.toArray(new String[this.permissions.size()]));
    }
}
