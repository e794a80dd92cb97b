package com.bridato.syncdrive.android.ui.feedback;

/**
 * The transfer scoring behind the in-app feedback: events of both phones add to a score, and a
 * score high enough (and no crash) lets the app ask the user for feedback.
 */
public interface IScoringSystem {

    /** Adds the score of a scoring event (1-8 this phone, 9-15 the other phone). */
    void handleScoringEvent(int eventId);

    /** Whether the feedback screen may be offered now. */
    boolean canDisplayFeedbackDialog();

    void resetSourceScore();

    void resetTargetScore();

    /** The result ("Pass", "Fail") reported with the session's feedback. */
    void setLastResult(String result);

    /** Reports the session's score to the data collection. */
    void sendCurrentSessionFeedback();

    /** Reports a crash of the last session, once. */
    void sendLastSessionCrash();
}
