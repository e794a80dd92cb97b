/*
 * Robolectric tests of the rating screen reached at the end of a transfer or of a cloud restore.
 * Each test sets the data collector's session id, plus a transaction id in preferences for the
 * transfer case, before it clicks through the screen that launches the feedback. It then builds
 * the feedback screen from the next started intent and drives rating, next, comments and send, or
 * skip. The reported values are read back through the launching screen's data collection wrapper.
 * The ids are set first because the expected InAppFeedback value combines them.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreEndActivity;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreCompletedActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity;
import com.minonia.p2p.containers.datacollector.UserFeedback;
import com.minonia.storage.preferences.PreferencesEndPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** After a transfer the new phone asks for a rating, reports it and ends on the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class InAppFeedbackActivityTest {

    @Test
    public void theRatingIsReportedAndTheExitScreenFollows() throws Exception {
        // the session and transaction the transfer intro started
        DataCollectorHandler.setSessionId("S1");
        // The transaction id goes under the preference key whose value gives the "Txn1" prefix
        // checked at the end.
        ScreensTestSetup.app(PreferencesEndPoint.class).putString("client_transaction_id", "Txn1");
        ClientTransferSummaryActivity summary = Robolectric.buildActivity(ClientTransferSummaryActivity.class).setup().get();
        summary.findViewById(R.id.summary_action_button).performClick();
        // The feedback screen is built from the intent the summary button fired, not a fresh one,
        // so it runs with whatever the summary put in it.
        Intent next = ScreensTestSetup.nextStarted();
        assertEquals(InAppFeedbackActivity.class.getName(), next.getComponent().getClassName());

        InAppFeedbackActivity feedback = Robolectric.buildActivity(InAppFeedbackActivity.class, next).setup().get();
        ((RatingBar) feedback.findViewById(R.id.feedback_rating)).setRating(4);
        feedback.findViewById(R.id.feedback_next_button).performClick();
        // The comments field and send button appear only after the next step, so the test waits
        // until the send button can be found before it types and clicks.
        ScreensTestSetup.waitFor(() -> feedback.findViewById(R.id.feedback_send_button) != null);
        ((EditText) feedback.findViewById(R.id.feedback_comments)).setText("quick");
        feedback.findViewById(R.id.feedback_send_button).performClick();

        assertEquals(ClientExitActivity.class.getName(), ScreensTestSetup.nextStarted().getComponent().getClassName());
        assertTrue(feedback.isFinishing());
        // The report is read through the summary screen's wrapper, so these checks rely on the
        // feedback screen writing into the same data collection.
        UserFeedback sent = summary.mDataCollectionWrapper.getDataCollection().getUserFeedback();
        assertEquals("4", sent.getValue("feedbackrating"));
        assertEquals("quick", sent.getValue("feedbackcomments"));
        // Transaction "Txn1", session "S1" and the suffix "Fail" joined by hyphens give
        // "Txn1-S1-Fail".
        assertEquals("Txn1-S1-Fail", sent.getValue("InAppFeedback"));
    }

    /** After a cloud restore (no transfer ran, so no transaction id) a rating with a comment is sent. */
    @Test
    public void aRatingAfterACloudRestoreIsSent() throws Exception {
        // Only the session id is set here; no transaction id is stored, since no transfer ran.
        DataCollectorHandler.setSessionId("S2");
        RestoreCompletedActivity completed = Robolectric.buildActivity(RestoreCompletedActivity.class).setup().get();
        completed.findViewById(R.id.mct_button_done).performClick();
        InAppFeedbackActivity feedback = Robolectric.buildActivity(InAppFeedbackActivity.class, ScreensTestSetup.nextStarted()).setup().get();
        ((RatingBar) feedback.findViewById(R.id.feedback_rating)).setRating(2);
        feedback.findViewById(R.id.feedback_next_button).performClick();
        ScreensTestSetup.waitFor(() -> feedback.findViewById(R.id.feedback_send_button) != null);
        ((EditText) feedback.findViewById(R.id.feedback_comments)).setText("slow");
        feedback.findViewById(R.id.feedback_send_button).performClick();

        assertEquals(ContentRestoreEndActivity.class.getName(), ScreensTestSetup.nextStarted().getComponent().getClassName());
        UserFeedback sent = completed.mDataCollectionWrapper.getDataCollection().getUserFeedback();
        assertEquals("slow", sent.getValue("feedbackcomments"));
        // With no transaction id the first part is empty, so joining "", "S2" and "Fail" gives
        // "-S2-Fail".
        assertEquals("-S2-Fail", sent.getValue("InAppFeedback"));
    }

    /**
     * After a cloud restore the feedback leads to the restore end screen; a declined feedback is
     * neither reported nor offered again.
     */
    @Test
    public void aDeclinedFeedbackAfterACloudRestoreEndsOnTheRestoreEndScreenAndIsNotOfferedAgain() throws Exception {
        RestoreCompletedActivity completed = Robolectric.buildActivity(RestoreCompletedActivity.class).setup().get();
        completed.findViewById(R.id.mct_button_done).performClick();
        Intent next = ScreensTestSetup.nextStarted();
        assertEquals(InAppFeedbackActivity.class.getName(), next.getComponent().getClassName());
        InAppFeedbackActivity feedback = Robolectric.buildActivity(InAppFeedbackActivity.class, next).setup().get();
        // Skip is pressed instead of rating, so nothing should reach the user feedback.
        feedback.findViewById(R.id.feedback_skip_button).performClick();
        assertEquals(ContentRestoreEndActivity.class.getName(), ScreensTestSetup.nextStarted().getComponent().getClassName());
        // Checking for the absent rating key, rather than a value, is what shows the declined
        // feedback went unreported.
        assertFalse(completed.mDataCollectionWrapper.getDataCollection().getUserFeedback().getProperties().containsKey("feedbackrating"));

        // A second restore-completed screen goes straight to the restore end screen, which shows
        // the decline is remembered beyond the first screen's instance.
        Robolectric.buildActivity(RestoreCompletedActivity.class).setup().get().findViewById(R.id.mct_button_done).performClick();
        assertEquals(ContentRestoreEndActivity.class.getName(), ScreensTestSetup.nextStarted().getComponent().getClassName());
    }
}
