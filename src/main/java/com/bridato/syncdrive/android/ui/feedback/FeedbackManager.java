package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.os.RemoteException;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps two running scores: target, for this device's events, and source, for the peer's events
 * plus the remote score from Mct. Their sum drives the feedback dialog and the reported score.
 */
@Singleton
public class FeedbackManager implements IScoringSystem {

    FeedbackScore targetScore;
    FeedbackScore sourceScore;
    DataCollectionWrapper dataCollector;
    Context context;
    Log log;
    PreferencesEndPoint preferences;
    /**
     * Appended as the last part of the transaction id in sendCurrentSessionFeedback. Setting it to
     * null drops that suffix.
     */
    String lastResult = "Fail";

    @Inject
    public FeedbackManager(Context context,   Log log,
            PreferencesEndPoint preferences, DataCollectionWrapper dataCollector) {
        this.context = context;
        this.log = log;
        this.dataCollector = dataCollector;
        this.preferences = preferences;
        targetScore = new FeedbackScore();
        sourceScore = new FeedbackScore();
    }

    /**
     * Reset Source Score
     */
    public final synchronized void resetSourceScore() {
        sourceScore = new FeedbackScore();
        // The stored crash flag survives the reset and is copied into the new source score.
        if (isAppCrashed(preferences, log)) {
            sourceScore.putBoolean("isAppCrashed", true);
        }
    }

    /**
     * Send last session crash feedback
     */
    public final synchronized void sendLastSessionCrash() {
        // Reports a crash only when the crash flag is stored, a session id exists and
        // client_crash_score_sent is not yet set. That flag is then set, so the report goes out
        // once. Example: transaction "T1" and session "S9" give "T1-S9-Fail". The crash flag
        // itself is not cleared here.
        targetScore = new FeedbackScore();
        // check if there is a crash for last session
        if (isAppCrashed(preferences, log)) {
            targetScore.putBoolean("isAppCrashed", true);

            String lastSessionId = preferences.getString("client_transfer_session_id");
            if (lastSessionId != null) {
                if (!preferences.getBoolean("client_crash_score_sent")) {
                    String lastTransactionId =
                            preferences.getString("client_transaction_id", "")
                                    .concat("-").concat(lastSessionId).concat("-")
                                    .concat("Fail");
                    recordFeedback("feedbackscore", "-100");
                    recordFeedback("InAppFeedback",
                            lastTransactionId);
                    preferences.putBoolean("client_crash_score_sent", true);
                }
            }
        }
        // The source score is replaced whether or not anything was sent.
        sourceScore = new FeedbackScore();
    }

    /**
     * Resets the target score
     */
    public final void resetTargetScore() {
        targetScore = new FeedbackScore();
    }

    public final synchronized void sendCurrentSessionFeedback() {
        // The reported score is target plus source. For example, a target of 35 + 5 and a source
        // of 20 give 60.
        recordFeedback("feedbackscore",
                String.valueOf(getTotalScore()));
        String sessionId = preferences.getString("client_transaction_id", "");
        String mySessionId = DataCollectorHandler.getSessionId();
        // Forms "<client_transaction_id>-<session id>", plus "-<lastResult>" when lastResult is
        // not null.
        String transactionId = sessionId.concat("-").concat(mySessionId);

        if (null != lastResult) {
            transactionId = transactionId.concat("-").concat(lastResult);
        }
        recordFeedback("InAppFeedback", transactionId);
        // Only the target score is cleared after sending; the source score is kept.
        targetScore = new FeedbackScore();
    }

    /**
     * Gets the remote score from the source in the background and adds it to the source score once
     * received.
     *
     * @param transferServiceRemote Remote transfer service
     */
    public final void requestSourceScore(final TransferServiceRemoteInterface transferServiceRemote) {
        if (transferServiceRemote != null) {
            // Runs on its own thread because waitForRemoteScore can sleep for up to about 30
            // seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (waitForRemoteScore(transferServiceRemote)) {
                        FeedbackScore score = Mct.getInstance().getFeedbackScore();
                        synchronized (FeedbackManager.this) {
                        if ((score != null) && (sourceScore != null)) {
                            sourceScore.addScore(score.getInt("score"));
                            // A crash reported by the peer also sets the local crash flag, which
                            // from then on keeps canDisplayFeedbackDialog false.
                            if (score.isAppCrashed()) {
                                sourceScore.putBoolean("isAppCrashed", score.isAppCrashed());
                                markCrashSaved();
                            }
                        }
                        }
                    }
                }
            }).start();
        } 
    }

    /**
     * Whether we can display Feedback Screen
     * @return true if  we can display Feedback screen
     */
    public final synchronized boolean canDisplayFeedbackDialog() {
        boolean display = false;
        if (!isAppCrashed(preferences, log)) {
            // The threshold of 80 is inclusive. Example: target 5 + 10 + 15 + 35 = 65 and source 5
            // + 10 = 15 give exactly 80, so the dialog is allowed.
            if (getTotalScore() >= 80) {
                display = true;
            }
        }
        return display;
    }

    /**
     * Update source target score based on scoring event
     * @param eventId Scoring event
     */
    public final synchronized void handleScoringEvent(int eventId) {
        getEventName(eventId);
        // Ids 1 to 8 change the target score and 9 to 15 the source score; any other id is
        // ignored. Crash ids also store the crash flag, which blocks the dialog regardless of the
        // total.
        switch (eventId) {
            case 1:
                targetScore.addScore(-100);
                markCrashSaved();
                break;
            case 2:
                targetScore.addScore(5);
                break;
            case 3:
                targetScore.addScore(10);
                break;
            case 4:
                targetScore.addScore(-5);
                break;
            case 5:
                targetScore.addScore(15);
                break;
            case 6:
                targetScore.addScore(35);
                break;
            case 7:
                targetScore.addScore(-50);
                break;
            case 8:
                targetScore.addScore(-50);
                break;

            case 9:
                sourceScore.addScore(-100);
                markCrashSaved();
                break;
            case 10:
                sourceScore.addScore(5);
                break;
            case 11:
                sourceScore.addScore(10);
                break;
            case 12:
                sourceScore.addScore(-5);
                break;
            case 13:
                sourceScore.addScore(20);
                break;
            case 14:
                sourceScore.addScore(-50);
                break;
            case 15:
                sourceScore.addScore(-50);
                break;

            default:
                break;
        }
    }

    /**
     * Get Event Name
     * @param eventId Event Id
     * @return Event Name
     */
    private String getEventName(int eventId) {
        String event = null;
        switch (eventId) {
            case 1:
                event = "TARGET_APP_CRASH";
                break;
            case 2:
                event = "TARGET_SUCCESSFUl_APP_LAUNCH";
                break;
            case 3:
                event = "TARGET_SUCCESSFUL_WIFI_CONNECTION_FIRST_ATTEMPT";
                break;
            case 4:
                event = "TARGET_PAIRING_FAILURE";
                break;
            case 5:
                event = "TARGET_SUCCESSFUL_QR_CODE_SCAN";
                break;
            case 6:
                event = "TARGET_TRANSFER_SUCCESS";
                break;
            case 7:
                event = "TARGET_TRANSFER_CANCEL";
                break;
            case 8:
                event = "TARGET_MAJOR_EXCEPTION";
                break;

            case 9:
                event = "SOURCE_APP_CRASH";
                break;
            case 10:
                event = "SOURCE_SUCCESSFUl_APP_LAUNCH";
                break;
            case 11:
                event = "SOURCE_SUCCESSFUL_WIFI_CONNECTION_FIRST_ATTEMPT";
                break;
            case 12:
                event = "SOURCE_PAIRING_FAILURE";
                break;
            case 13:
                event = "SOURCE_CONTENT_SCAN_WITHIN_THRESHOLD";
                break;
            case 14:
                event = "SOURCE_TRANSFER_CANCEL";
                break;
            case 15:
                event = "SOURCE_MAJOR_EXCEPTION";
                break;

            default:
                break;
        }
        return event;
    }

    /**
     * Record Feedback in Data Collector
     * @param key Feedback key
     * @param value Feedback value
     */
    private void recordFeedback(String key, String value) {
        // Any missing link in this chain drops the value without an error.
        if (dataCollector != null) {
            if (dataCollector.getDataCollection() != null) {
                if (dataCollector.getDataCollection().getUserFeedback() != null) {
                    dataCollector.getDataCollection().getUserFeedback().setValue(key, value);
                }
            }
        }
    }

    /**
     * Records what the user answered in the feedback screen (a rating from 1 to 5 and optional
     * comments) and reports the session's feedback with it.
     */
    public final void recordUserFeedback(int rating, String comments) {
        recordFeedback("feedbackrating", String.valueOf(rating));
        if (comments != null && comments.length() > 0) {
            recordFeedback("feedbackcomments", comments);
        }
        sendCurrentSessionFeedback();
    }

    /**
     * Set Last Result
     * @param result Last result
     */
    public final void setLastResult(String result) {
        lastResult = result;
    }

    /**
     * Return Total Score between Target and Source
     *
     * @return Total Feedback score
     */
    private int getTotalScore() {
        // A null score counts as 0.
        int targetTotalScore = 0;
        int sourceTotalScore = 0;
        if (targetScore != null) {
            targetTotalScore = targetScore.getInt("score");
        }
        if (sourceScore != null) {
            sourceTotalScore = sourceScore.getInt("score");
        }
        return (targetTotalScore + sourceTotalScore);
    }

    /**
     * Tries up to three times, ten seconds apart, to get the remote source score.
     * @param serviceRemote
     *            The remote transfer service.
     * @return true if the service that controls content transfer, was able to get remote source
     *         score.
     */
    final boolean waitForRemoteScore(TransferServiceRemoteInterface serviceRemote) {
        boolean remoteScoreAvailable = false;

        // Up to 3 attempts, each calling reset() before isActive(). The sleep also follows a
        // failed last attempt, so a service that stays inactive takes about 30 seconds. A
        // RemoteException counts as not available.
        for (int attempt = 0; !remoteScoreAvailable && attempt < 3; attempt++) {
            if (serviceRemote != null) {
                try {
                    serviceRemote.reset();
                    remoteScoreAvailable = serviceRemote.isActive();
                } catch (RemoteException e) {
                    // Ignore
                }
            }
            if (!remoteScoreAvailable) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return remoteScoreAvailable;
    }

    /**
     * Is Application Crashed on Last Session
     *
     * @param preferences Preference Manager
     * @param log         Logging
     *
     * @return True if app crashed on last session
     */
    private static boolean isAppCrashed(PreferencesEndPoint preferences, Log log) {
        return preferences
                .getBoolean("applicationCrashedSaveScore");
    }

    /**
     * Marks that the application crashed
     */
    final void markCrashSaved() {
        // Writes the same key that isAppCrashed reads. Nothing in this class sets it back to
        // false.
        preferences.putBoolean("applicationCrashedSaveScore", true);
    }

    /**
     * Hands the source score to Mct
     */
    public final synchronized void writeSourceScore() {
        if (sourceScore != null) {
            Mct.getInstance().setFeedbackScore(sourceScore);
        }

    }

}
