/*
 * Checks that the add-to-group screen, started with contact ids "7" and "8" in its "_id" extra,
 * adds those contacts to the group tapped in its list and finishes with RESULT_OK. Two groups are
 * inserted through the cloud contacts provider before the screen is built. Membership is then read
 * back through the same resolver, filtered by the group's guid.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.nab.NabScreensTestSetup;
import com.fusionone.android.sync.provider.ContactsCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AddToGroupActivityTest {

    /**
     * The group inserts and the final membership query both go through this one resolver of the
     * Robolectric application.
     */
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void tearDown() throws Exception {
        NabScreensTestSetup.close();
    }

    /**
     * Inserts one group row for the "default" account through the lookup URI; the wsgid given here
     * is the value that the final query matches in group_guid.
     */
    private void group(String wsgid, String title) {
        ContentValues group = new ContentValues();
        group.put("wsgid", wsgid);
        group.put("account_name", "default");
        group.put("title", title);
        resolver.insert(ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI, group);
    }

    /** The tapped group of the list gets the selected contacts, and the screen closes. */
    @Test
    public void theSelectedContactsJoinTheTappedGroup() throws Exception {
        NabScreensTestSetup.signIn();
        group("g-work", "Work");
        group("g-family", "Family");
        AddToGroupActivity screen = Robolectric.buildActivity(AddToGroupActivity.class, new Intent()
                .putStringArrayListExtra("_id", new ArrayList<>(Arrays.asList("7", "8")))).setup().get();
        ListView groups = (ListView) screen.findViewById(R.id.group_list);
        // The list fills asynchronously, so the test polls until both rows have views; Work then
        // sits at position 1, after Family.
        waitFor(() -> groups.getChildCount() == 2);
        assertEquals("Work", ((TextView) groups.getChildAt(1).findViewById(R.id.group_name)).getText().toString());

        // Clicks position 1, the Work row, with id 1; the screen adds the contacts and finishes,
        // so the test polls isFinishing before reading the result code.
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<String> members = new ArrayList<>();
        // Sorting by guid makes the expected text "[7, 8]" independent of the order in which the
        // memberships were written.
        try (Cursor cursor = resolver.query(ContactsCloud.GroupsMembership.CONTENT_URI, new String[] {"guid"},
                "group_guid=?", new String[] {"g-work"}, "guid")) {
            while (cursor.moveToNext()) {
                members.add(cursor.getString(0));
            }
        }
        assertEquals("[7, 8]", members.toString());
    }
}
