/*
 * Translates a selected menu item id into a permission action by checking six ids in a fixed
 * order, and returns UNKNOWN for an id that matches none, so callers never receive null.
 */
package com.bridato.syncdrive.android.ui.gui;

import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController$PermissionAction;
import com.bridato.syncdrive.android.ui.R;

public class PermissionHelper
{
    public static PermissionController$PermissionAction toPermissionAction(int itemId)
    {
        if (R.id.cA == itemId)
        {
            return PermissionController$PermissionAction.DELETE;
        }
        else if (R.id.cD == itemId)
        {
            return PermissionController$PermissionAction.INFO;
        }
        else if (R.id.cG == itemId)
        {
            return PermissionController$PermissionAction.OPEN;
        }
        else if (R.id.cH == itemId)
        {
            return PermissionController$PermissionAction.PLAY;
        }
        else if (R.id.cB == itemId)
        {
            return PermissionController$PermissionAction.DOWNLOAD;
        }
        else if (R.id.cO == itemId)
        {
            return PermissionController$PermissionAction.SHARE;
        }
        else
        {
            // An id outside the six checked above, such as one from a different menu, ends up
            // here.
            return PermissionController$PermissionAction.UNKNOWN;
        }
    }
}
