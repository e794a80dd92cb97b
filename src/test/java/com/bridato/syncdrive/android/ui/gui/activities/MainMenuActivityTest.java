/*
 * Exercises the home screen against the cloud served by StandInApplication, with every test signed
 * in first. One test creates albums through the playlist API and finds them on the timeline,
 * including a refresh triggered by calling the swipe layout's listener directly. Another drives
 * the sync menu items through start, the confirmation dialog and cancel, playing the system's part
 * by running and destroying SyncService itself. A third reads the analytics events that Countly
 * holds. The helpers build a fresh menu to see which sync item shows, post a playlist, and poll
 * the timeline for a text.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.app;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.request;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signInGranted;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.storage;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.minonia.storage.preferences.PreferencesEndPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import ly.count.android.api.Countly;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MainMenuActivityTest {

    @Before
    public void signedIn() throws Exception {
        // Runs before each test, so album() and the analytics check have the signed-in device id
        // and token from storage.
        signInGranted();
    }

    /**
     * Signed in, the home screen shows the user's cloud album on its timeline, a tap opens it, and
     * an album made meanwhile shows after a pull to refresh.
     */
    @Test
    public void homeShowsTheCloudAlbumsAndPullToRefreshBringsNewOnes() throws Exception {
        // Created before the activity exists, so the first load already has it to show.
        album("Trip");
        final MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitFor(shows(home, "Trip"));
        RecyclerView timeline = (RecyclerView) home.findViewById(R.id.home_recycler_view);
        // Searches the children for the one showing "Trip" rather than assuming its position on
        // the timeline.
        for (int i = 0; i < timeline.getChildCount(); i++) {
            if (ScreensTestSetup.shows(timeline.getChildAt(i), "Trip")) {
                timeline.getChildAt(i).performClick();
            }
        }
        // The tap starts GridActivity, carrying the album title in its "name" extra; joining class
        // and name into one string lets a single failure message show both.
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(GridActivity.class.getName() + " Trip", album.getComponent().getClassName() + " "
                + album.getStringExtra("name"));

        // Beach is created after the first load, so only the refresh below can bring it onto the
        // timeline.
        album("Beach");
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // Instead of a swipe gesture, the test sets the refreshing state itself and calls the
        // listener held in SwipeRefreshLayout's private mListener field, the listener that the
        // gesture would reach.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Passes only once Beach shows and the layout has cleared its refreshing state, so the
        // reload has to finish as well as show the new album.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shows(home, "Beach").call() && !swipe.isRefreshing();
            }
        });
    }

    /**
     * "Sync all now" in the home screen's menu starts the backup; while it runs the menu offers
     * "Cancel sync" instead, which asks first and then stops the backup: the backup service and its
     * vault sync stop, and the backup counts as stopped, no longer in progress on the home screen.
     */
    @Test
    public void syncAllNowStartsTheBackupAndCancelStopsIt() throws Exception {
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // While no backup runs, only the sync item is visible.
        assertEquals("sync", shownSyncItem(home));
        shadowOf(home).clickMenuItem(R.id.sync_all_now);
        final Intent[] backup = new Intent[1];
        // Drains the queue of started services until a SyncService intent turns up; any other
        // started service is taken off the queue and skipped.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent started; backup[0] == null
                        && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    backup[0] = SyncService.class.getName().equals(started.getComponent().getClassName()) ? started : null;
                }
                return backup[0] != null;
            }
        });
        // the system runs the backup
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, backup[0]).create()
                .startCommand(0, 1);
        // With the service created and started from the captured intent, the menu swaps to the
        // cancel item.
        assertEquals("cancel", shownSyncItem(home));
        final Account account = new Account(home.getString(R.string.c), home.getString(R.string.d));
        // Together with the account above, this names the vault sync that the running backup must
        // start; the wait passes once that sync is active.
        final String authority = home.getPackageName() + ".cloudsdk.vault.sync";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ContentResolver.isSyncActive(account, authority);
            }
        });

        shadowOf(home).clickMenuItem(R.id.cancel_sync_all);
        // Cancel asks first: clicking the latest dialog's positive button confirms, and the idle
        // lets the main-looper work it posts run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private syncState of the app's SyncUtils to see that the cancel request was
        // recorded.
        assertTrue(ReflectionHelpers.<SyncState>getField(app(SyncUtils.class), "syncState").isCancelRequested());
        assertEquals("sync", shownSyncItem(home));
        // the system stops the backup service as asked
        assertEquals(SyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()
                .getComponent().getClassName());
        // Destroying the service plays the system's part in the stop; only after it must the vault
        // sync be inactive and backup_status read 3.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ContentResolver.isSyncActive(account, authority));
        assertEquals(3, app(PreferencesEndPoint.class).getInt("backup_status", 0));
        assertFalse(ScreensTestSetup.shows(home.findViewById(R.id.backup_status_text),
                home.getString(R.string.backup_status_in_progress)));
    }

    /**
     * The analytics hear of the user's visit of the home screen, under the signed-in user's id:
     * its start, and its end when the user leaves it.
     */
    @Test
    public void homeScreenVisitsReachTheAnalytics() throws Exception {
        // setup() resumes the activity and pause() leaves it; these two steps are the start and
        // the end of the visit.
        Robolectric.buildActivity(MainMenuActivity.class).setup().pause();
        String visit = "";
        // Reads Countly's private events list and keeps the text before the first space of each
        // entry for this page and this device id. Example: entries starting "StartPage " and then
        // "EndPage " build "StartPage EndPage "; entries for other pages or ids are skipped.
        for (String event : ReflectionHelpers.<List<String>>getField(Countly.sharedInstance(), "events")) {
            if (event.contains("page=HomeScreen") && event.contains("lcid=" + storage().getDeviceId())) {
                visit += event.substring(0, event.indexOf(' ') + 1);
            }
        }
        assertEquals("StartPage EndPage ", visit);
    }

    /** Which of the two sync items the home screen's menu shows. */
    static String shownSyncItem(MainMenuActivity home) {
        // A new MenuBuilder on each call, taken through create and then prepare, so the result
        // reflects the activity's current sync state and not a menu left from an earlier call.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        boolean sync = menu.findItem(R.id.sync_all_now).isVisible();
        boolean cancel = menu.findItem(R.id.cancel_sync_all).isVisible();
        // Exactly one of the two items should be visible; equal visibility returns "both or none",
        // so a wrong menu fails with a readable value.
        return sync == cancel ? "both or none" : sync ? "sync" : "cancel";
    }

    static void album(String name) throws Exception {
        // Posts a playlist definition to the user's playlist endpoint with the stored token and
        // the dv-1.10 XML media type. Example: the name "Trip" gives an image-video playlist whose
        // repository path is Default:/Photos/Trip.jpg.
        request("POST", "/dv/ext/user/" + storage().getDeviceId() + "/playlist", storage().getToken(),
                "application/vnd.bridato.dv-1.10+xml",
                ("<playlistDefinition xmlns=\"http://playlist.dv.bridato.com/ns/1.0\"><name>" + name
                        + "</name><type>image-video</type><repositoryPath>Default:/Photos/" + name
                        + ".jpg</repositoryPath></playlistDefinition>").getBytes("UTF-8"));
    }

    /** Whether the home timeline shows a text. */
    static Callable<Boolean> shows(final MainMenuActivity home, final String text) {
        // Returned as a Callable so that waitFor re-checks the timeline on each poll.
        return new Callable<Boolean>() {
            public Boolean call() {
                return ScreensTestSetup.shows(home.findViewById(R.id.home_recycler_view), text);
            }
        };
    }
}
