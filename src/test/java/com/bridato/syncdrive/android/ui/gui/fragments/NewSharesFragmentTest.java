/*
 * Follows one unviewed share through the home screen's new shares part: it shows as "1 new share",
 * a tap on its slide opens ShareActivity, and the count falls back to zero. The test reaches
 * NewSharesFragment as a child of HomeScreenFragment and reads the count from its
 * mShareStateManager, so the text on screen and the kept share state are checked together.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.PASSWORD;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.USER;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.account;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.newAccount;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.share;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.shareCount;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.shows;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup.Account;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "N new shares" part of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class NewSharesFragmentTest {

    /**
     * A share not viewed yet shows on the home screen as "1 new share" with its slide, and the
     * count is kept as the app's share state; a tap on the slide opens the share, which then counts
     * as viewed, and the message goes.
     */
    @Test
    public void aNewShareShowsOnTheHomeScreenUntilItIsOpened() throws Exception {
        ScreensTestSetup.signIn();
        Account me = account(USER, PASSWORD);
        // The friend's share of two files is the single unviewed share; its uid must reach the
        // opened screen.
        String uid = share(newAccount("friend@example.com", "password2"), USER, "Holiday", "beach.jpg", "sea.jpg");
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        final View content = home.findViewById(android.R.id.content);
        // The home screen loads asynchronously, so the test waits for the text before reading the
        // fragment's state.
        waitFor("the new share", () -> shows(content, "1 new share"));
        NewSharesFragment newShares = newShares(home);
        // The same count is kept in the share info under "new_shares_count".
        assertEquals(1, newShares.mShareStateManager.getShareInfo().getInt("new_shares_count"));

        ((ViewGroup) newShares.snapshotView.findViewById(R.id.slides_view)).getChildAt(0).performClick();
        Intent opened;
        // Other intents may be started before ShareActivity's, so started intents are taken in
        // turn until its intent appears.
        do {
            opened = shadowOf(home).getNextStartedActivity();
        } while (!ShareActivity.class.getName().equals(opened.getComponent().getClassName()));
        assertEquals(uid, opened.getStringExtra("share_uid"));
        // Opening the share marks it viewed, which then clears the home screen's message.
        waitFor("the share viewed", () -> shareCount(me, "unviewed") == 0);
        waitFor("the message gone", () -> !shows(content, "1 new share"));
        // The kept count falls back to 0 along with the message.
        assertEquals(0, newShares.mShareStateManager.getShareInfo().getInt("new_shares_count"));
    }

    /**
     * Searches the top-level fragments for HomeScreenFragment and its child fragments for
     * NewSharesFragment, returning the first found; with none it fails the test with
     * AssertionError.
     */
    private static NewSharesFragment newShares(MainMenuActivity home) {
        for (Fragment screen : home.getSupportFragmentManager().getFragments()) {
            if (screen instanceof HomeScreenFragment) {
                for (Fragment child : screen.getChildFragmentManager().getFragments()) {
                    if (child instanceof NewSharesFragment) {
                        return (NewSharesFragment) child;
                    }
                }
            }
        }
        throw new AssertionError("no new shares on the home screen");
    }
}
