package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.p2p.MctScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.MctTestSetup;
import com.minonia.mct.ui.adapters.ContentSelectionAdapter;
import com.minonia.mct.ui.adapters.MctSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud fallback against the cloud stand-in: the old phone signs in to the cloud, sees its
 * free space there and backs its content up; the new phone finds that content in the cloud and
 * restores it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ContentUploadActivityTest {

    @Test
    public void theOldPhoneBacksUpToTheCloudAndTheNewPhoneRestoresFromIt() throws Exception {
        final ContentUploadActivity upload = openTheBackupChoice();
        // the free space of the cloud account (5 GB, nothing stored yet) limits the backup
        final TextView freeSpace = (TextView) upload.findViewById(R.id.second_info);
        ScreensTestSetup.waitFor(() -> "5 GB".equals(freeSpace.getText().toString()));
        assertTrue(upload.findViewById(R.id.transfer_button).isEnabled());
        assertSizeShown(upload);
        upload.findViewById(R.id.transfer_button).performClick();
        final ContentUploadInProgressActivity uploading = Robolectric.buildActivity(ContentUploadInProgressActivity.class,
                ScreensTestSetup.nextStarted()).setup().get();
        assertEquals(ContentUploadEndActivity.class.getName(), ScreensTestSetup.nextStarted().getComponent().getClassName());
        // the list of what was backed up goes up last, after the end screen shows
        ScreensTestSetup.waitFor(() -> !uploading.transferService.isTransferInProgress());

        // the new phone holds no messages; signed in already, it goes straight on to the restore
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse("content://sms"), null, null);
        Mct.getInstance().loadInventory("p2p", new MctTestSetup.Progress());
        Robolectric.buildActivity(CloudEmailEntryActivity.class).setup();
        final ContentRestoreActivity restore = Robolectric.buildActivity(ContentRestoreActivity.class,
                ScreensTestSetup.nextStarted()).setup().get();
        // it offers the message the old phone backed up
        final ListView list = (ListView) restore.findViewById(R.id.content_list);
        ScreensTestSetup.waitFor(() -> restore.progressDialog == null && list.getAdapter() != null
                && ((ContentSelectionAdapter) list.getAdapter()).findSelection("messages.sync").getRemaining() == 1);
        assertSizeShown(restore);
        restore.findViewById(R.id.transfer_button).performClick();
        // messages are restored by the default messaging app, which the user agrees to become
        Intent question = ScreensTestSetup.nextStarted();
        assertEquals(SetDefaultMessagingAppQuestionActivity.class.getName(), question.getComponent().getClassName());
        shadowOf(restore).receiveResult(question, Activity.RESULT_OK, null);
        assertEquals(RestoreInProgressActivity.class.getName(), ScreensTestSetup.nextStarted().getComponent().getClassName());
    }

    /** A tap on a row of the backup's choice (not on its box) leaves the choice as it was. */
    @Test
    public void aTapOnARowOfTheChoiceLeavesItAsItWas() throws Exception {
        final ContentUploadActivity upload = openTheBackupChoice();
        ScreensTestSetup.waitFor(() -> upload.findViewById(R.id.transfer_button).isEnabled());

        ListView list = (ListView) upload.findViewById(R.id.content_list);
        shadowOf(list).populateItems();
        MctSelection messages = ((ContentSelectionAdapter) list.getAdapter()).findSelection("messages.sync");
        int row = ((ContentSelectionAdapter) list.getAdapter()).getPosition(messages);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        assertTrue(messages.isSelected());
        assertTrue(upload.findViewById(R.id.transfer_button).isEnabled());
    }

    /** The old phone, holding one message, signs in to the cloud and opens the backup's choice. */
    private static ContentUploadActivity openTheBackupChoice() throws Exception {
        MctScreensTestSetup.bindTransferService();
        ScreensTestSetup.downloadConfiguration();
        // the old phone's content, extracted as its transfer screen extracts it
        new MctTestSetup().addSms("+15550001", "hello", 1, 1000L);
        Mct.getInstance().loadInventory("p2p", new MctTestSetup.Progress());

        CloudEmailEntryActivity signIn = Robolectric.buildActivity(CloudEmailEntryActivity.class,
                new Intent().putExtra(CloudEmailEntryActivity.EXTRA_UPLOAD, true)).setup().get();
        ((EditText) signIn.findViewById(R.id.cloud_email)).setText("user@example.com");
        ((EditText) signIn.findViewById(R.id.cloud_password)).setText("password1");
        signIn.findViewById(R.id.cloud_next_button).performClick();
        return Robolectric.buildActivity(ContentUploadActivity.class, ScreensTestSetup.nextStarted()).setup().get();
    }

    /** The messages row of the selection screen tells the size of its content. */
    static void assertSizeShown(Activity screen) {
        MctSelection messages = ((ContentSelectionAdapter) ((ListView) screen.findViewById(R.id.content_list)).getAdapter())
                .findSelection("messages.sync");
        assertEquals(MobileContentTransferUtils.formatSize(messages.getBytes()), messages.getDetail());
    }
}
