/*
 * Final target-side screen after a transfer, offering finish and continue actions. onCreate does
 * its setup only when getExited() is false. It reads stored flags and statuses from
 * mPreferencesEndPoint to pick the finish button's label: a wider download label when a
 * recommendation is pending, or a feedback label when feedback is pending. Either finish button
 * cancels the transfer, resets Wi-Fi connections, stamps the transfer end and starts an
 * AppRecommendationPopulator, at most once per activity instance. Continue restarts at
 * SplashConnectingActivity in a fresh task.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.p2p.AppRecommendationPopulator;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;

import java.util.Date;

import javax.inject.Inject;

public class ClientExitActivity extends ContentTransferBaseActivity
        implements View.OnClickListener, Constants {

    @Inject
    protected MobileContentTransfer mMobileContentTransfer;
    @Inject
    protected AutoConnectionHandler mAutoConnectionHandler;
    @Inject
    protected DialogFactory mDialogFactory;
    protected Button finishButton;
    protected boolean stopDownload;
    protected int feedbackStatus;
    protected int recommendStatus;
    protected boolean recommendationCompleted = false;
    protected boolean feedbackCompleted;
    @Inject
    protected NotificationFactory mNotificationFactory;
    /**
     * Null until the first finish click; once set, later finish clicks do nothing.
     */
    private AppRecommendationPopulator recommendationPopulator;
    private static String logTag2 = "ClientExitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!getExited()) {
            setContentView(R.layout.client_exit);

            boolean isSinglePane = getResources().getBoolean(R.bool.is_single_pane);

            finishButton = (Button) findViewById(R.id.finish_button);

            finishButton.setOnClickListener(this);

            // In single-pane layouts the main finish button is hidden and single_pane_container,
            // with its secondary finish button, is shown instead; both buttons are handled by
            // onClick.
            finishButton.setVisibility(isSinglePane ? View.GONE : View.VISIBLE);

            stopDownload = mPreferencesEndPoint.getBoolean("download_app_stop");

            feedbackStatus =
                    mPreferencesEndPoint.getInt("feedback_status", 0);

            recommendStatus =
                    mPreferencesEndPoint.getInt("recommend_status", 0);

            recommendationCompleted =
                    mPreferencesEndPoint.getBoolean("recommendation_completed");

            feedbackCompleted =
                    mPreferencesEndPoint.getBoolean("feedback_completed");

            String logString = "MCT_ExitTarget";
            logString.toString();

            // The download label takes priority. With recommendStatus 1, stopDownload false and no
            // completed recommendation, it wins even when feedbackStatus is 1 and
            // feedbackCompleted is false.
            if (!recommendationCompleted
                    && !stopDownload
                    && recommendStatus == 1) {
                // 270 dp is converted to pixels for the current display density to fit the longer
                // label; at density 2.0 that gives 540 pixels.
                int widthInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270,
                        getResources().getDisplayMetrics());
                finishButton.setWidth(widthInDP);
                finishButton.setText(R.string.finish_and_download);
            } else if (!feedbackCompleted
                    && feedbackStatus == 1
                    && recommendStatus == 1) {
                // feedback_completed is saved as soon as the feedback label is chosen, before any
                // click, so a later creation of this screen will not offer feedback again.
                mPreferencesEndPoint.putBoolean("feedback_completed", true);
                finishButton.setText(R.string.finish_and_feedback);
            }

            findViewById(R.id.single_pane_container).setVisibility(isSinglePane ? View.VISIBLE : View.GONE);
            ((Button) findViewById(R.id.finish_button_secondary)).setOnClickListener(this);
            ((Button) findViewById(R.id.continue_button)).setOnClickListener(this);

            handleAutoConnection(mAutoConnectionHandler, true, false);
        }
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_ExitTarget";
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Returning true consumes the back key, so it neither closes this screen nor goes back
            // to the transfer screens; other keys get default handling.
            case KeyEvent.KEYCODE_BACK:
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.finish_button || viewId == R.id.finish_button_secondary) {
            if (recommendationPopulator == null) {
                cancelTransfer();

                String logString;
                // The marketing value comes from comparing the button's current text with the
                // download label, so it follows the label chosen in onCreate.
                if (finishButton.getText().toString().equals(getResources().getString(R.string.finish_and_download))) {
                    logString = "Finish & Download";
                    setAdditionalValue("MCT_MarketingPage", logString);
                } else {
                    logString = "Finish";
                    setAdditionalValue("MCT_MarketingPage", logString);
                }
                WifiDirectUtils.resetWifiConnections(this, mLog);
                SyncDrive.onContentTransferFinished(this);

                // The transfer end is stamped before the populator is built from
                // mDataCollectionWrapper and started.
                mDataCollectionWrapper.getDataCollection().getApplication().setTransferEnd(new Date());
                recommendationPopulator =
                        new AppRecommendationPopulator(getApplicationContext(),
                                mPreferencesEndPoint, mLog, mDataCollectionWrapper,
                                mInstrumentationManager, mUncaughtExceptionHelper,
                                mNotificationFactory);
                recommendationPopulator.populate();
            }
        } else if (viewId == R.id.continue_button) {
            Intent intent = new Intent(this, SplashConnectingActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the existing task so the splash screen
            // starts fresh. The redirect_to_auth_Activity extra is set for that screen to read,
            // and finish also closes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("redirect_to_auth_Activity", true);
            startActivity(intent);
            finish();
        }
    }
}
