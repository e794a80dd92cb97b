/*
 * Drives the shares screen and a share's screen in Robolectric, with the signed-in user and a
 * second account, friend, that shares with them. Each test builds GridListViewPager with the SHARE
 * adapter type. It finds a listing page by its query's item type through page and list, then polls
 * with waitFor until the asynchronous loads arrive before acting. The first test follows a share
 * from the shared-with-me list into ShareActivity and on to a download. The second removes one
 * share from each list through the long-press dialog, then checks both accounts' counts with
 * shareCount.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.PASSWORD;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.USER;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.account;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.app;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.newAccount;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.share;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.shareCount;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.shows;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup.Account;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The share browser: the shares screen's "shared with me" and "shared by me" lists and a share's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CursorDataViewFragmentTest {

    /**
     * The second account, set by signIn before each test; it owns the share made to the signed-in
     * user and receives the signed-in user's share.
     */
    Account friend;
    /**
     * The signed-in user's own account handle, built from USER and PASSWORD and used to read its
     * share counts.
     */
    Account me;

    @Before
    public void signIn() throws Exception {
        // Sign-in runs before the account handles are made, so the screens built later start with
        // a session.
        ScreensTestSetup.signIn();
        friend = newAccount("friend@example.com", "password2");
        me = account(USER, PASSWORD);
    }

    /**
     * Builds the shares screen and takes it through create, start and resume with setup(); the
     * "adapter_type" extra is SHARE.
     */
    private GridListViewPager sharesScreen() {
        return Robolectric.buildActivity(GridListViewPager.class, new Intent().putExtra("adapter_type", "SHARE"))
                .setup().get();
    }

    /**
     * A share another user made for me is listed as shared with me; a tap opens its pictures on the
     * share's screen and tells the cloud that it was viewed; "Open" on a picture reads its details
     * from the owner's vault and downloads it.
     */
    @Test
    public void aShareWithMeIsListedAndOpensOnItsScreen() throws Exception {
        // friend shares two files with the signed-in user; the returned uid is what the opened
        // screen's intent must carry.
        String uid = share(friend, USER, "Holiday", "beach.jpg", "sea.jpg");
        GridListViewPager shares = sharesScreen();
        final AbsListView withMe = list(shares, "SHRE_WITH_ME");
        // The row fills asynchronously, so the test waits until it names the owner and counts both
        // files as "2 photos".
        waitFor("the share", () -> shows(withMe, "friend") && shows(withMe, "2 photos"));

        withMe.performItemClick(withMe.getChildAt(0), 0, 0);
        // Robolectric records the started intent instead of launching it, so the share's screen is
        // built by hand from that intent below.
        Intent opened = shadowOf(shares).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(uid, opened.getStringExtra("share_uid"));
        // The tap alone marks the share viewed: the unviewed count reaches 0 before the share's
        // screen is built.
        waitFor("the share viewed", () -> shareCount(me, "unviewed") == 0);

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, opened).setup().get();
        final AbsListView pictures = list(screen, "PICTURE_SHARE_WITH_ME");
        // Waits for both rows; the order then expected is beach.jpg before sea.jpg, the order in
        // which they were shared.
        waitFor("the pictures", () -> pictures.getChildCount() == 2);
        assertEquals("beach.jpg", ((ShareResourceDescriptionItem) pictures.getItemAtPosition(0)).getName());
        assertEquals("sea.jpg", ((ShareResourceDescriptionItem) pictures.getItemAtPosition(1)).getName());

        // The long press puts the page in selection mode, so its selectionMode menu exists for the
        // action run next.
        pictures.getChildAt(0).performLongClick();
        page(screen, "PICTURE_SHARE_WITH_ME").selectionMode.getMenu().performIdentifierAction(R.id.cD, 0);
        File beach = new File(app(ApiConfigManager.class).getDownloadPath(), "beach.jpg");
        // The download completes asynchronously; the check expects the local file under the
        // download path to read "beach.jpg".
        waitFor("the download", () -> beach.exists() && "beach.jpg".equals(FileUtils.readFileToString(beach, "UTF-8")));
    }

    /**
     * "Remove share" (a long press, then the warning) leaves a share shared with me, which its owner
     * keeps, and deletes a share of mine; each list then drops it.
     */
    @Test
    public void removingLeavesASharedWithMeAndDeletesASharedByMe() throws Exception {
        // One share in each direction, so each of the two lists holds exactly one row for remove.
        share(friend, USER, "Holiday", "beach.jpg");
        share(me, "friend@example.com", "Mine", "mine.jpg");
        GridListViewPager shares = sharesScreen();
        remove(list(shares, "SHRE_WITH_ME"));
        remove(list(shares, "SHARE_BY_ME"));
        // After both removals the signed-in user has no inbound or outbound share and friend has
        // no inbound one, while friend still counts 1 outbound share.
        assertEquals(0, shareCount(me, "inbound"));
        assertEquals(1, shareCount(friend, "outbound"));
        assertEquals(0, shareCount(me, "outbound"));
        assertEquals(0, shareCount(friend, "inbound"));
    }

    /**
     * Expects exactly one row at the start: long press, pick "Remove share" in the options dialog,
     * confirm the warning, then wait for the toast and an empty list.
     */
    private static void remove(final AbsListView list) throws Exception {
        waitFor("the share", () -> list.getChildCount() == 1);
        list.getChildAt(0).performLongClick();
        // The options dialog's content view holds a ListView as its first child; its items are
        // compared with the label as strings.
        ListView options = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0);
        // The loop clicks every matching option and does not stop after the first match.
        for (int i = 0; i < options.getCount(); i++) {
            if ("Remove share".equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the "Share removed" toast before checking that the list count drops to 0.
        waitFor("the share removed", () -> "Share removed".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the list without it", () -> list.getCount() == 0);
    }

    /** The list (or grid) of the listing page (a CursorDataViewFragment) of that type on the screen. */
    static AbsListView list(FragmentActivity screen, String type) {
        CursorDataViewFragment<?> page = page(screen, type);
        // viewMode 1 selects the page's grid; any other value selects its list view.
        return page.viewMode == 1 ? page.gridView : page.listView;
    }

    /** The listing page (a CursorDataViewFragment) of that type on the screen. */
    static CursorDataViewFragment<?> page(FragmentActivity screen, String type) {
        // Searches only the activity's top-level fragments and returns the first
        // CursorDataViewFragment whose query item type equals type; with no match it fails the
        // test with AssertionError.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CursorDataViewFragment
                    && type.equals(((CursorDataViewFragment<?>) fragment).queryDto.getTypeOfItem())) {
                return (CursorDataViewFragment<?>) fragment;
            }
        }
        throw new AssertionError("no " + type + " listing");
    }
}
