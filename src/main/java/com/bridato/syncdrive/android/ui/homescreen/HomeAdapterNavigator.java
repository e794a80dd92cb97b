/*
 * Handles the home adapter's tap callbacks by starting activities. Count taps fill a Bundle, often
 * with a query string built from the count's TimeInterval, and open a grid, music or backup
 * screen. Album and playlist taps store their group description in the shared
 * GroupDescriptionItemManager, pass only its key, and start for a result with request code 2.
 * buildDateRange prints both ends of an interval in UTC and encodeQuery URL-encodes each query
 * piece.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Heading;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.SongsActivity;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class HomeAdapterNavigator implements HomeAdapterClickListener, Constants {
    static final String TAG = HomeAdapterNavigator.class.getSimpleName();

    final Log log;
    final GroupDescriptionItemManager itemManager;
    final Activity activity;

    public HomeAdapterNavigator(Log log, GroupDescriptionItemManager itemManager, Activity activity){
        this.log = log;
        this.itemManager = itemManager;
        this.activity = activity;
    }

    @Override
    public final void onCountClick(Count count) {
        final Bundle bundle;
        TimeInterval timeInterval;

        // A null count is ignored. Count types not named in the switch, such as calls and
        // messages, start nothing.
        if (count != null) {
            Intent intent;

            switch (count.getType()) {
                case images:
                case videos:
                    timeInterval = count.getInterval();
                    bundle = new Bundle();
                    String query = "(" + encodeQuery("contentType:image/*").replace("*", "%2A") + "+OR+"
                            + encodeQuery("contentType:video/*").replace("*", "%2A") + ")";
                    String[] dateRange = buildDateRange(timeInterval);

                    // Bundle keeps one value per key, so the later adapter_type put replaces
                    // PICTURE and the extra ends up as GALLERY.
                    bundle.putInt("MODE", 1);
                    bundle.putString("adapter_type", "PICTURE");
                    bundle.putInt("page_index", 0);
                    // The result has the form (image OR video)+AND+(versionCreated:[low+TO+up]),
                    // because buildDateRange supplies the opening and closing brackets.
                    bundle.putString("DATE_RANGE", query + "+AND+" + dateRange[0] + "+TO+" + dateRange[1]);
                    bundle.putString("adapter_type", "GALLERY");

                    intent = new Intent(activity, GridListViewPager.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;

                case documents:
                    timeInterval = count.getInterval();
                    bundle = new Bundle();
                    bundle.putInt("MODE", 1);
                    bundle.putInt("page_index", 0);
                    dateRange = buildDateRange(timeInterval);
                    // Documents filter by date alone, with no content type, and are sorted by
                    // versionCreated in descending order.
                    bundle.putString("DATE_RANGE", dateRange[0] + "+TO+" + dateRange[1]);
                    bundle.putString("adapter_type", "DOCUMENT");
                    bundle.putString("field", "versionCreated");
                    bundle.putString("direction", "desc");
                    bundle.putString("name", activity.getResources().getString(R.string.ed));

                    bundle.putInt("options_menu_res_id", R.menu.q);

                    intent = new Intent(activity, GridListViewPager.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;

                case music:
                    timeInterval = count.getInterval();
                    query = "(" + encodeQuery("contentType:audio/*").replace("*", "%2A") + ")";
                    bundle = new Bundle();

                    // Opens MusicViewPager on page index 2, with an audio content type query ANDed
                    // with the date range.
                    bundle.putInt("page_index", 2);
                    bundle.putString("adapter_type", "SONG");

                    dateRange = buildDateRange(timeInterval);
                    bundle.putString("DATE_RANGE", query + "+AND+" + dateRange[0] + "+TO+" + dateRange[1]);

                    bundle.putInt("MODE", 1);

                    intent = new Intent(activity, MusicViewPager.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;

                // The count's interval is not used here; the contacts screen gets only the mode
                // and the adapter type.
                case contacts:
                    bundle = new Bundle();
                    bundle.putInt("MODE", 1);
                    bundle.putString("adapter_type", "CONTACTS");

                    intent = new Intent(activity, ItemsBackupScreenActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public final void onAlbumClick(Album album) {
        if (album != null) {
            openAlbum(album);
        }
    }

    @Override
    public final void onPlaylistClick(Playlist playlist) {
        if (playlist != null) {
            // The cast assumes a playlist's description is a SongGroupsDescriptionItem; any other
            // kind throws ClassCastException.
            SongGroupsDescriptionItem gdi = (SongGroupsDescriptionItem) playlist.getDescription();
            Intent intent;

            intent = new Intent(this.activity, SongsActivity.class);

            String key = GroupDescriptionItemManager.keyOf(gdi);
            // The item is stored before the activity starts, so the screen that opens can look it
            // up with the key passed in the extras.
            itemManager.put(key, gdi);
            intent.putExtra("group_description_item_key", GroupDescriptionItemManager.keyOf(gdi));
            intent.putExtra("MODE", 1);

            intent.putExtra("number_of_elements", gdi.getNumberOfElements());
            intent.putExtra("album_art_path", gdi.getAlbumArtPath(true));
            intent.putExtra("use_pagination", false);

            intent.putExtra("adapter_type", "SONG_WITH_SPECIFIC_PLAYLIST");
            intent.putExtra("collection_name", gdi.getGroupUID());
            intent.putExtra("name", gdi.getCollectionName());
            intent.putExtra("playlist_name", gdi.getCollectionName());

            activity.startActivityForResult(intent, requestCodeFor(false));
        }
    }

    @Override
    public final void onAnimatedAlbumClick(Album album) {
        if (album != null) {
            openAlbum(album);
        }
    }

    @Override
    public final void onShareClick(Share share) {
        final Bundle bundle;
        Intent intent;

        // The share only gates the launch; none of its data goes into the extras.
        if (share != null) {
            bundle = new Bundle();
            bundle.putString("adapter_type", "SHARE");
            bundle.putInt("page_index", 0);

            intent = new Intent(activity, GridListViewPager.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public final void onHeadingClick(Heading heading) {
        if (heading != null) {
            new StringBuilder("onClick(Heading) ").append(heading.toString());
        }
    }

    /**
     * Plain and animated album taps both use this. It passes the album name as name and as
     * playlist_name, and the description's group UID as collection_name.
     */
    private void openAlbum(Album album) {
        GroupDescriptionItem gdi;
        Intent intent;

        gdi = album.getDescription();
        intent = new Intent(this.activity, GridActivity.class);

        intent.putExtra("MODE", 1);
        String key = GroupDescriptionItemManager.keyOf(gdi);
        itemManager.put(key, gdi);
        intent.putExtra("group_description_item_key", key);
        intent.putExtra("adapter_type", "GALLERY_WITH_SPECIFIC_ALBUM");
        intent.putExtra("name", album.getName());
        intent.putExtra("collection_name", album.getDescription().getGroupUID());
        intent.putExtra("playlist_name", album.getName());
        intent.putExtra("is_action_bar_without_spinner", true);
        intent.putExtra("options_menu_res_id", R.menu.Z);

        activity.startActivityForResult(intent, requestCodeFor(false));
    }

    private static int requestCodeFor(boolean inPicker) {
        // Every caller shown passes false, so launches from here use request code 2.
        return inPicker ? 49379 : 2;
    }

    /**
     * @param timeInterval
     * @return String[0] = lower bound of the versionCreated range, String[1] = its upper bound
     */
    private String[] buildDateRange(TimeInterval timeInterval) {
        // year-month-day'T'hourOfDay:minutes:seconds.millis'Z'
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'",Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // HH will have timeZone offset applied unless UTC

        // Index 0 is used as the lower end and index 1 as the upper end.
        Calendar[] ret = Utils.getIntervalRange(timeInterval);

        // Each '-' and ':' gets a backslash before encoding. encodeQuery then turns the backslash
        // into %5C, so "\-" becomes %5C- in the result.
        String lowDate = sdf.format(ret[0].getTimeInMillis()).replace("-", "\\-"); // put a back slash
        lowDate = lowDate.replace(":", "\\:");
        lowDate = encodeQuery(lowDate); // encode - the ":" will be encoded as %3A

        String upDate = sdf.format(ret[1].getTimeInMillis()).replace("-", "\\-");
        upDate = upDate.replace(":", "\\:");
        upDate = encodeQuery(upDate); // idem

        // The lower piece opens with "(versionCreated:[" and the upper piece closes with "])". A
        // caller that joins them with +TO+ therefore gets a complete bracketed range.
        String lowerBound = "(versionCreated:[";
        lowerBound += lowDate;
        String upperBound = upDate;
        upperBound += ("])");

        return new String[] { lowerBound, upperBound };
    }

    /**
     * URL-encodes a query; returns an empty string if encoding fails.
     */
    private static String encodeQuery(final String query) {
        String encodedQuery = "";

        try {
            // spaces are turned into '%20' first, since URLEncoder would otherwise turn them into '+'
            encodedQuery = URLEncoder.encode(query.replace(" ", "%20"), "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encodedQuery;
    }
}
