package com.bridato.syncdrive.android.ui.gui.fragments;

import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.PASSWORD;
import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.USER;
import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.account;
import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.list;
import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.newAccount;
import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.share;
import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.shareCount;
import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.shows;
import static com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.SharesScreensTestSetup.Account;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share browser: the shares screen's "shared with me" and "shared by me" lists and a share's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CursorDataViewFragmentTest {

    Account friend;
    Account me;

    @Before
    public void signIn() throws Exception {
        SharesScreensTestSetup.signIn();
        friend = newAccount("friend@example.com", "password2");
        me = account(USER, PASSWORD);
    }

    private GridListViewPager sharesScreen() {
        return Robolectric.buildActivity(GridListViewPager.class, new Intent().putExtra("adapter_type", "SHARE"))
                .setup().get();
    }

    /**
     * A share another user made for me is listed as shared with me; a tap opens its pictures on the
     * share's screen and tells the cloud that it was viewed.
     */
    @Test
    public void aShareWithMeIsListedAndOpensOnItsScreen() throws Exception {
        String uid = share(friend, USER, "Holiday", "beach.jpg", "sea.jpg");
        GridListViewPager shares = sharesScreen();
        final AbsListView withMe = list(shares, "SHRE_WITH_ME");
        waitFor("the share", () -> shows(withMe, "friend") && shows(withMe, "2 files"));

        withMe.performItemClick(withMe.getChildAt(0), 0, 0);
        Intent opened = shadowOf(shares).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(uid, opened.getStringExtra("share_uid"));
        waitFor("the share viewed", () -> shareCount(me, "unviewed") == 0);

        final AbsListView pictures = list(Robolectric.buildActivity(ShareActivity.class, opened).setup().get(),
                "PICTURE_SHARE_WITH_ME");
        waitFor("the pictures", () -> pictures.getChildCount() == 2);
        assertEquals("beach.jpg", ((ShareResourceDescriptionItem) pictures.getItemAtPosition(0)).getName());
        assertEquals("sea.jpg", ((ShareResourceDescriptionItem) pictures.getItemAtPosition(1)).getName());
    }

    /**
     * "Remove share" (a long press, then the warning) leaves a share shared with me, which its owner
     * keeps, and deletes a share of mine; each list then drops it.
     */
    @Test
    public void removingLeavesASharedWithMeAndDeletesASharedByMe() throws Exception {
        share(friend, USER, "Holiday", "beach.jpg");
        share(me, "friend@example.com", "Mine", "mine.jpg");
        GridListViewPager shares = sharesScreen();
        remove(list(shares, "SHRE_WITH_ME"));
        remove(list(shares, "SHARE_BY_ME"));
        assertEquals(0, shareCount(me, "inbound"));
        assertEquals(1, shareCount(friend, "outbound"));
        assertEquals(0, shareCount(me, "outbound"));
        assertEquals(0, shareCount(friend, "inbound"));
    }

    private static void remove(final AbsListView list) throws Exception {
        waitFor("the share", () -> list.getChildCount() == 1);
        list.getChildAt(0).performLongClick();
        ListView options = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0);
        for (int i = 0; i < options.getCount(); i++) {
            if ("Remove share".equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the share removed", () -> "Share removed".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the list without it", () -> list.getCount() == 0);
    }
}
