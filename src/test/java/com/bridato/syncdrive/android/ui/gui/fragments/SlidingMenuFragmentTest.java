/*
 * Checks the home screen's sliding menu under Robolectric. After a granted sign-in, the test opens
 * MainMenuActivity, shows the menu through the home action, then clicks every adapter entry in
 * order. Each started intent is compared with a map from the entry's label to the expected
 * activity class. The logout entry must instead raise the confirmation dialog. The adapter_type
 * extras of the three entries that open the grid pager are collected and compared once at the end.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signInGranted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SlidingMenuFragmentTest {

    /**
     * The home screen's navigation menu lists the sections the cloud offers; each entry opens its
     * screen (Gallery, Documents and Shares the grid pager of their kind), sign-out asks first.
     */
    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        signInGranted();
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Clicking android.R.id.home is what brings the menu up; without it the isShown check
        // fails.
        shadowOf(home).clickMenuItem(android.R.id.home);
        ListView menu = ((SlidingMenuFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.sliding_menu_frame)).getListView();
        assertTrue(menu.isShown());

        // Keyed by the shown label, so the test follows the string resources rather than adapter
        // positions; three labels map to GridListViewPager and are told apart only by the extra
        // checked at the end.
        Map<String, Class<? extends Activity>> screens = new HashMap<>();
        screens.put(home.getString(R.string.menu_home), MainMenuActivity.class);
        screens.put(home.getString(R.string.menu_contacts), ContactsViewPager.class);
        screens.put(home.getString(R.string.menu_gallery), GridListViewPager.class);
        screens.put(home.getString(R.string.menu_music), MusicViewPager.class);
        screens.put(home.getString(R.string.menu_documents), GridListViewPager.class);
        screens.put(home.getString(R.string.menu_repository), ListActivity.class);
        screens.put(home.getString(R.string.menu_tools), ToolsActivity.class);
        screens.put(home.getString(R.string.menu_shares), GridListViewPager.class);
        screens.put(home.getString(R.string.menu_settings), NabSettingsActivity.class);
        screens.put(home.getString(R.string.menu_help), HelpActivity.class);
        Map<String, String> kinds = new HashMap<>();
        StringBuilder shown = new StringBuilder();
        // Every adapter item is clicked, so an entry with no map entry makes screens.get return
        // null, and getName then fails the test with a NullPointerException.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            String entry = (String) menu.getAdapter().getItem(i);
            // The collected labels serve only as the failure message of the final assertion,
            // showing what the menu held.
            shown.append(entry).append(' ');
            shadowOf(menu).performItemClick(i);
            // Logout starts no activity, so it is checked by its dialog and skipped before
            // getNextStartedActivity, which would otherwise return null or an earlier intent.
            if (entry.equals(home.getString(R.string.menu_logout))) {
                assertEquals(home.getString(R.string.logout_confirmation),
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
                continue;
            }
            Intent next = shadowOf(home).getNextStartedActivity();
            // The entry's label is the assertion message, naming the item that opened the wrong
            // screen.
            assertEquals(entry, screens.get(entry).getName(), next.getComponent().getClassName());
            kinds.put(entry, next.getStringExtra("adapter_type"));
        }
        // The three extras joined by spaces must read exactly GALLERY DOCUMENT SHARE; a missing
        // extra shows up as null in its place.
        assertEquals(shown.toString(), "GALLERY DOCUMENT SHARE", kinds.get(home.getString(R.string.menu_gallery)) + " "
                + kinds.get(home.getString(R.string.menu_documents)) + " " + kinds.get(home.getString(R.string.menu_shares)));
    }
}
