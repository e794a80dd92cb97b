/*
 * Landing screen for content transfer. It shows a tutorial swiper, a source button and a target
 * button, and a footer whose marked-up segments become tappable links. When permission checks are
 * enabled, each button first tries to clear the denial flags of its secondary permissions. If that
 * fails, it launches the permission activity with request code 6 or 7, and onActivityResult
 * retries the matching flow. The target path runs initDebugMode, which starts a new session, keeps
 * a transaction id, and sends the user to voucher entry when one is required before the parent's
 * handling. Screen tracking starts on create and resume and ends on pause, and both buttons are
 * disabled once the trial has expired.
 */
package com.bridato.syncdrive.android.ui.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.activities.MctAbstractStartupActivity;
import com.bridato.syncdrive.android.ui.p2p.adapters.MctTutorAdapter;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.VoucherHandler;
import com.minonia.android.ui.widgets.SwiperControl;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.sdk.trial.TrialPeriod;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The first activity. Shows main MCT information to the user and proposes him to
 * choose the role: source or target.
 *
 */
public class MobileContentTransferIntro extends MctAbstractStartupActivity {

    /**
     * Gives access to the screen tracker used in onCreate, onResume and onPause.
     */
    @Inject
    DataCollectionWrapper dataCollectionWrapper;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    Log mLog;
    @Inject
    SpanTokensHelper mSpanTokensHelper;
    /**
     * The named qualifiers choose the permission set for each role: source here, target below.
     */
    @Inject
    @Named ("source_permissions")
    IPermissionConstants mSourcePermissionConstants;
    @Inject
    @Named("target_permissions")
    IPermissionConstants mTargetPermissionConstants;

    @Override
    protected final Object getScreenTag() {
        // The same tag is passed to both startScreen and endScreen, so the start and end of
        // tracking pair up.
        return "MCT_LandingPage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mct_intro);

        SwiperControl swiperControl = (SwiperControl) findViewById(R.id.tutor_swiper);

        MctTutorAdapter tutorAdapter =
                new MctTutorAdapter(this, getResources().getTextArray(R.array.mct_tutor_pages));
        tutorAdapter.setLoopEnabled(false);
        swiperControl.setAdapter(tutorAdapter);

        final Button btnSource = (Button) findViewById(R.id.btn_source);
        btnSource.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With checks disabled the source flow starts at once. Otherwise it starts only if
                // the denial flags clear, and if not, request code 6 launches the permission
                // activity, whose result onActivityResult handles.
                if (!mApiConfigManager.isPermissionCheckEnabled() || mPermissionManager.clearDenialFlags(MobileContentTransferIntro.this, mSourcePermissionConstants.getSecondaryPermissions())) {
                    startSourceFlow();
                } else {
                    mActivityLauncher.launchPermissionActivity(MobileContentTransferIntro.this, 6, 1, true, 10);
                }
            }
        });

        final Button btnTarget = (Button) findViewById(R.id.btn_target);
        btnTarget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the source button, with the target permission set and request code 7.
                if (!mApiConfigManager.isPermissionCheckEnabled() ||
                        mPermissionManager.clearDenialFlags(MobileContentTransferIntro.this, mTargetPermissionConstants.getSecondaryPermissions())) {
                    initDebugMode();
                } else {
                    mActivityLauncher.launchPermissionActivity(MobileContentTransferIntro.this, 7, 1, true, 11);
                }
            }
        });

        TextView footer = (TextView) findViewById(R.id.footer_text);
        CharSequence termsText = getString(R.string.mct_intro_terms);
        SpanTokensHelper.Member memberTerms = new SpanTokensHelper.Member() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MobileContentTransferIntro.this, MctLicencesActivity.class));
            }
        };
        // Segments wrapped in "**" become coloured, underlined links that open the licences
        // screen. Each later applySpans call takes the previous result, so all marker pairs are
        // handled in turn.
        CharSequence termsSS = mSpanTokensHelper.applySpans(termsText, "**", new ForegroundColorSpan(getResources().getColor(R.color.link_text)), new UnderlineSpan(), memberTerms);

        SpanTokensHelper.Member memberAdjustDate = new SpanTokensHelper.Member() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        };
        // Segments wrapped in "##" open the system date settings.
        termsSS = mSpanTokensHelper.applySpans(termsSS, "##", new ForegroundColorSpan(getResources().getColor(R.color.link_text)), new UnderlineSpan(), memberAdjustDate);

        SpanTokensHelper.Member memberLicenceCheck = new SpanTokensHelper.Member() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MobileContentTransferIntro.this, MctLicenceCheckActivity.class));
            }
        };
        // Segments wrapped in "$$" open the licence check screen.
        termsSS = mSpanTokensHelper.applySpans(termsSS, "$$", new ForegroundColorSpan(getResources().getColor(R.color.link_text)), new UnderlineSpan(), memberLicenceCheck);

        SpanTokensHelper.Member action11 = new SpanTokensHelper.Member() {
            @Override
            public void onClick(View v) {
                initDebugMode();
            }
        };
        // The "11" debug link, which runs the target flow, is applied only when the
        // show_debug_link resource is true.
        if (getResources().getBoolean(R.bool.show_debug_link)) {
            termsSS = mSpanTokensHelper.applySpans(termsSS, "11", new ForegroundColorSpan(getResources().getColor(R.color.link_text)), new UnderlineSpan(), action11);
        }
        footer.setText(termsSS);
        // LinkMovementMethod is required for the clickable spans to receive taps.
        footer.setMovementMethod(LinkMovementMethod.getInstance());

        // The trial check runs after the listeners are attached; disabled buttons ignore clicks.
        setButtonsEnabled(new View[]{btnSource, btnTarget});
        dataCollectionWrapper.getDataCollection().getScreenTracker().startScreen(getScreenTag().toString());

        showBatteryLevelWarning();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        dataCollectionWrapper.getDataCollection().getScreenTracker().startScreen(getScreenTag().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the tracking started in onCreate or onResume, using the same tag.
        dataCollectionWrapper.getDataCollection().getScreenTracker().endScreen(getScreenTag().toString());
    }

    @Override
    protected final void initDebugMode() {
        mFeedbackManager.resetTargetScore();
        mFeedbackManager.handleScoringEvent(2);
        // Each call makes a new random session id, stored both in DataCollectorHandler and in
        // preferences.
        String sessionId = UUID.randomUUID().toString();
        DataCollectorHandler.setSessionId(sessionId);
        mPreferencesEndPoint.putString("client_transfer_session_id", sessionId);
        // The transaction id is created only once and then kept across sessions; a session id
        // "abc" gives "Txnabc".
        if (TextUtils.isEmpty(mPreferencesEndPoint.getString("client_transaction_id"))) {
            String txnId = new String ("Txn" + sessionId);
            mPreferencesEndPoint.putString("client_transaction_id", txnId);
        }
        VoucherHandler voucherHandler = new VoucherHandler(this, mLog);
        // If a voucher is required but not entered, only the voucher entry screen opens and the
        // parent's initDebugMode is not called.
        if(voucherHandler.isVoucherRequired()) {
            if(!voucherHandler.isVoucherEntered()) {
                startActivity(new Intent(getApplicationContext(), MctVoucherEntryActivity.class));
            } else {
                super.initDebugMode();
            }
        } else
            super.initDebugMode();
    }

    private void setButtonsEnabled(View[] buttons) {
        final TrialPeriod trialPeriod = new TrialPeriod(getApplicationContext(), false);
        // The trial length in days comes from a resource.
        final boolean isTrialExpired = trialPeriod.isExpired(getResources().getInteger(R.integer.trial_period_days));

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setEnabled(!isTrialExpired);
        }

        if (isTrialExpired) {
            showWarning(getString(R.string.trial_expired_warning));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // resultCode is ignored; the flow continues only if the denial flags now clear, and
        // permissions are initialised before it continues.
        if(requestCode == 6){
            if(mPermissionManager.clearDenialFlags(this, mSourcePermissionConstants.getSecondaryPermissions())){
                mPermissionHelper.initPermissions();
                startSourceFlow();
            }
        }else if(requestCode == 7){
            if(mPermissionManager.clearDenialFlags(this, mTargetPermissionConstants.getSecondaryPermissions())){
                mPermissionHelper.initPermissions();
                initDebugMode();
            }
        }
    }

    @Override
    protected boolean hasAllowPermissionCheck() {
        return false;
    }
}
