/*
 * Exercises logout from the home screen's sliding menu. The test inherits signIn and waitFor from
 * AuthScreensTestSetup and finds the logout item by its id in the fragment's adapter. It calls
 * onListItemClick directly, confirms the dialog, then polls the application shadow until a service
 * start is recorded. Finally it checks that the recorded start targets WipeService and does not
 * ask for a full wipe.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.atp.AuthScreensTestSetup;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.util.WipeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SlidingMenuLogoutTest extends AuthScreensTestSetup {

    /** From the home screen's menu: Logout asks first, then hands a user-data wipe to WipeService. */
    @Test
    public void theLogoutItemConfirmsThenStartsTheWipe() throws Exception {
        signIn();
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SlidingMenuFragment menu = (SlidingMenuFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.sliding_menu_frame);
        ListAdapter items = menu.getListAdapter();
        // The loop has no upper bound, so an adapter item whose id is menu_logout must exist.
        int logout = 0;
        while (items.getItemId(logout) != R.string.menu_logout) {
            logout++;
        }
        // Calls the click handler directly with a null view, passing the found position and the
        // same id the adapter reports.
        menu.onListItemClick(menu.getListView(), null, logout, R.string.menu_logout);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the anonymous Callable hand out the intent it polled, since
        // captured locals must be effectively final.
        final Intent[] started = new Intent[1];
        waitFor("the wipe service", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedService removes the recorded start, so the intent is kept at the
                // moment it is first seen.
                return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;
            }
        });
        assertEquals(WipeService.class.getName(), started[0].getComponent().getClassName());
        // The default is true, so this passes only when WipeService was given an explicit false.
        assertFalse(started[0].getBooleanExtra(WipeService.EXTRA_FULL_WIPE, true));
    }
}
