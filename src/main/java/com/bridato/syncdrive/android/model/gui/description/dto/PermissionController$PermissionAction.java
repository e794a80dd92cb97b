package com.bridato.syncdrive.android.model.gui.description.dto;

/**
 * What the user asks to do with an item (a menu action), as the item's permissions are checked
 * against it; UNKNOWN for an action without a permission of its own.
 */
public enum PermissionController$PermissionAction {
    DELETE,
    INFO,
    OPEN,
    PLAY,
    DOWNLOAD,
    SHARE,
    UNKNOWN
}
