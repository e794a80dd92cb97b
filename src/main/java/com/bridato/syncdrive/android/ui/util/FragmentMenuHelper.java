package com.bridato.syncdrive.android.ui.util;

import android.view.Menu;
import android.view.MenuItem;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The selection (action mode) menu of a share listing: resources shared with the user can be
 * downloaded (contacts and groups into the address book), resources the user shared can be shared
 * on, and one selected resource can be opened or shown in detail; other listings have no selection
 * menu.
 */
@Singleton
public class FragmentMenuHelper {

    static final String TAG = "FragmentMenuHelper";

    @Inject
    public FragmentMenuHelper() {
    }

    /**
     * @param typeOfItem the listing type, for example "PICTURE_SHARE_WITH_ME"
     * @return the menu resource of the listing's selection menu, or -1 when it has none
     */
    public static int getActionMenuResId(String typeOfItem, Object item, int menuMode, boolean readOnly) {
        if (typeOfItem != null && !readOnly
                && (typeOfItem.endsWith("_SHARE_WITH_ME") || typeOfItem.endsWith("_SHARE_BY_ME"))) {
            return R.menu.share_resources_action;
        }
        return -1;
    }

    /**
     * Shows the selection menu's items that apply to the listing and to what is selected.
     */
    public final void prepareActionMenu(Log log, Menu menu, String typeOfItem, List<?> selectedItems,
            Object extra, Object extraTag, int menuMode) {
        boolean selected = selectedItems != null && !selectedItems.isEmpty();
        boolean withMe = typeOfItem != null && typeOfItem.endsWith("_SHARE_WITH_ME");
        boolean byMe = typeOfItem != null && typeOfItem.endsWith("_SHARE_BY_ME");
        boolean contactsOrGroups = "CONTACTS_SHARE_WITH_ME".equals(typeOfItem) || "GROUPS_SHARE_WITH_ME".equals(typeOfItem);
        setVisible(menu, R.id.cP, selected && withMe && !contactsOrGroups);
        setVisible(menu, R.id.dv, selected && contactsOrGroups);
        setVisible(menu, R.id.cQ, selected && byMe);
        // one resource can be opened or shown in detail
        boolean single = selectedItems != null && selectedItems.size() == 1;
        setVisible(menu, R.id.cD, single && !contactsOrGroups);
        setVisible(menu, R.id.cN, single && !contactsOrGroups);
        if (log != null) {
            log.d(TAG, "action menu of ", typeOfItem, ", selected ", selected);
        }
    }

    private static void setVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
