/*
 * Checks what MainMenuActivity's home screen shows for backups, for backed-up messages and calls,
 * and for a photo another account shares. Tests post data straight to the cloud services with call
 * and request, build the activity, then poll its views with waitFor until the asynchronous loads
 * arrive. aFriendSharesAPhoto is shared setup: a new account uploads a 400x300 PNG and shares it
 * with the signed-in user. The thumbnail tests look through wrapping drawables and the thumbnail
 * cache folder to tell a cloud thumbnail from the icon of the file's kind.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.account;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.app;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.call;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.newAccount;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.request;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.shows;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signInGranted;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup.Account;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.google.gson.JsonParser;
import com.minonia.android.ui.widgets.ShadowDrawable;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.thumbnails.RecyclingBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class HomeScreenFragmentTest {

    @Before
    public void signedIn() throws Exception {
        // Signs in before every test, so each screen starts with a session.
        signInGranted();
    }

    /**
     * The home screen's backup status follows the backups the app runs: not backed up yet at
     * first, "in progress" while one runs, and once it completed with nothing left to back up the
     * status row goes and the label names the backup's date.
     */
    @Test
    public void theBackupStatusFollowsTheBackup() throws Exception {
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        TextView status = (TextView) home.findViewById(R.id.backup_status_text);
        final View row = home.findViewById(R.id.backup_status_container);
        final TextView label = (TextView) home.findViewById(R.id.last_sync_text);
        final String never = home.getString(R.string.never_synced);
        // The first state: the label reads the "never synced" string.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return never.equals(label.getText().toString());
            }
        });

        SyncUtils backup = app(SyncUtils.class);
        backup.onSyncStarted();
        // Idling the main looper runs pending main-thread work, so the row and text can be checked
        // right after the start without a wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(home.getString(R.string.backup_status_in_progress), status.getText().toString());

        // Both calls come before the wait; the row is expected to go once the backup completed and
        // the sync finished.
        backup.onBackupCompleted();
        backup.onSyncFinished();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row.getVisibility() == View.GONE;
            }
        });
        // The expected label formats the time stored under "initial_sync_key" (0 when absent) with
        // the app's Converter.
        assertEquals(home.getString(R.string.last_synced_format, app(Converter.class).formatDate(
                new Date(app(PreferencesEndPoint.class).getLong("initial_sync_key", 0)))), label.getText().toString());
    }

    /**
     * The messages and the call another phone of the user backed up to the cloud's message
     * store are counted on the home timeline.
     */
    @Test
    public void backedUpMessagesAndCallsAreCountedOnTheTimeline() throws Exception {
        // The signed-in user's own account, used as if from another phone of theirs.
        Account otherPhone = account(ScreensTestSetup.USER, ScreensTestSetup.PASSWORD);
        // One second in the past, so the records fall before the screen loads.
        long sent = System.currentTimeMillis() - 1000;
        // Posts one SMS, one MMS and one CALL record, all with the same time.
        call("POST", "/mm/user/" + otherPhone.lcid + "/messages", otherPhone.token,
                "application/vnd.bridato.message-1.0+json", "{\"messages\":[{\"type\":\"SMS\",\"date\":" + sent
                        + "},{\"type\":\"MMS\",\"date\":" + sent + "},{\"type\":\"CALL\",\"date\":" + sent + "}]}");

        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        final View timeline = home.findViewById(R.id.home_recycler_view);
        // The message text uses quantity 2 for the SMS and the MMS; the call text below uses
        // quantity 1; each is followed by a space and the same string.
        final String messages = home.getResources().getQuantityString(R.plurals.e, 2, 2) + " " + home.getString(R.string.bm);
        final String calls = home.getResources().getQuantityString(R.plurals.b, 1, 1) + " " + home.getString(R.string.bm);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(timeline, messages) && shows(timeline, calls);
            }
        });
    }

    /** Another user (ann@example.org) backs a photo up and shares it with the signed-in user. */
    private static void aFriendSharesAPhoto() throws Exception {
        // A blank 400x300 RGB image is encoded as PNG in memory.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        Account ann = newAccount("ann@example.org", "password2");
        // Uploads the PNG for ann and reads contentToken from the JSON reply; the share's resource
        // refers to the object by that token.
        String content = JsonParser.parseString(request("POST", "/osg/user/" + ann.lcid + "/objects?name=sunset.png",
                ann.token, "image/png", png.toByteArray())).getAsJsonObject().get("contentToken").getAsString();
        // Shares the object with USER as an image file, naming it sunset.png.
        call("POST", "/cs/user/" + ann.lcid + "/shares", ann.token, "application/vnd.bridato.cloud.share-1.0+xml",
                "<share xmlns=\"http://cloud.share.bridato.com/ns/1.0\"><name>sunset.png</name><member><email>"
                        + ScreensTestSetup.USER + "</email></member><resource><name>sunset.png</name><type>file</type>"
                        + "<subType>image</subType><mimeType>image/png</mimeType><contentToken>" + content
                        + "</contentToken></resource></share>");
    }

    /**
     * A photo another user shares shows on the home timeline with its thumbnail from the cloud,
     * which the thumbnail cache keeps on disk as the cloud sent it (scaled to the size asked).
     */
    @Test
    public void aSharedPhotoShowsItsCloudThumbnailKeptOnDisk() throws Exception {
        aFriendSharesAPhoto();

        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        final RecyclerView timeline = (RecyclerView) home.findViewById(R.id.home_recycler_view);
        // A one-element array, so the anonymous Callable can store the view it finds.
        final ImageView[] icon = new ImageView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the user scrolls down to the share
                timeline.scrollToPosition(timeline.getAdapter().getItemCount() - 1);
                // A row holding a view with id jI is taken, and its view with id fa is the image
                // checked; when several rows match, the last one wins.
                for (int i = 0; i < timeline.getChildCount(); i++) {
                    if (timeline.getChildAt(i).findViewById(R.id.jI) != null) {
                        icon[0] = (ImageView) timeline.getChildAt(i).findViewById(R.id.fa);
                    }
                }
                // The wait ends only once that image holds a RecyclingBitmapDrawable.
                return icon[0] != null && icon[0].getDrawable() instanceof RecyclingBitmapDrawable;
            }
        });
        File[] kept = new File(app(ApiConfigManager.class).getThumbnailPath(), "cache").listFiles();
        // the timeline's thumbnail beside the smaller one of the new shares strip
        Set<String> sizes = new TreeSet<>();
        for (File file : kept) {
            // Only files ending in ".0" are read as images.
            if (file.getName().endsWith(".0")) {
                BufferedImage thumbnail = ImageIO.read(file);
                sizes.add(thumbnail.getWidth() + "x" + thumbnail.getHeight());
            }
        }
        // 128x96 keeps the 4:3 shape of the 400x300 original; the set of sizes found is the
        // failure message.
        assertTrue(sizes.toString(), sizes.contains("128x96"));
    }

    /**
     * A photo shared with the user shows in the home screen's strip of new shares with its
     * thumbnail from the cloud, not the icon of its kind.
     */
    @Test
    public void aNewSharedPhotoShowsItsCloudThumbnailInTheNewSharesStrip() throws Exception {
        aFriendSharesAPhoto();

        final MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // slide stays null until the strip has a thumbnail view, and the poll then simply
                // tries again.
                View slide = home.findViewById(R.id.new_shares_container).findViewById(R.id.item_thumbnail);
                Drawable shown = slide != null ? ((ImageView) slide).getDrawable() : null;
                // Unwraps the drawable: the TransitionDrawable's second layer (index 1), then the
                // "drawable" field of a ShadowDrawable, read by reflection.
                shown = shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown;
                shown = shown instanceof ShadowDrawable ? ReflectionHelpers.<Drawable>getField(shown, "drawable") : shown;
                return shown instanceof RecyclingBitmapDrawable;
            }
        });
    }
}
