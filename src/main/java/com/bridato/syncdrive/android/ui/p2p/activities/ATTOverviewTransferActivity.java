/*
 * Builds the transfer overview screen: a swipeable tutorial filled from a string array, skip and
 * debug buttons, and a text block whose marked passages become tappable links. The link text is
 * built in three passes, each taking the previous pass's output, and is given a link movement
 * method so its click spans react. A battery level warning is shown last, after the whole layout
 * is in place.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.adapters.MctTutorAdapter;
import com.minonia.android.ui.widgets.SwiperControl;
import com.minonia.util.Log;

import javax.inject.Inject;

public class ATTOverviewTransferActivity extends MctAbstractStartupActivity {

    @Inject
    Log mLog;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Override
    protected final Object getScreenTag() {
        // Fixed tag returned to the base activity to identify this screen.
        return "MCT_LandingPage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class's create variant is called with true instead of super.onCreate;
        // setContentView must come after it.
        super.onCreateWithState(savedInstanceState, true);
        setContentView(R.layout.att_overview_transfer);
        SwiperControl mswiper = (SwiperControl) findViewById(R.id.swiper_control);
        MctTutorAdapter mAdapter = new MctTutorAdapter(this, getResources().getTextArray(R.array.mct_tutor_pages));
        // With looping off, swiping stops at the last tutorial page instead of wrapping back to
        // the first.
        mAdapter.setLoopEnabled(false);
        mswiper.setAdapter(mAdapter);

        ((Button) findViewById(R.id.skip_button)).setOnClickListener(new ATTOverviewTransferActivity$SkipClickListener(this));
        ((Button) findViewById(R.id.debug_button)).setOnClickListener(new ATTOverviewTransferActivity$DebugClickListener(this));
        TextView text;
        String text_string;
        CharSequence formattedText;

        text = (TextView) findViewById(R.id.overview_links_text);
        text_string = getString(R.string.att_overview_links);
        // Each pass wraps text between one marker pair (double asterisk, then double hash, then
        // double dollar) in a link color, an underline and an activity-bound link object. Every
        // pass gets fresh span objects and takes the previous result, so all three styles end up
        // on one CharSequence.
        formattedText = SpanTokensHelper.applySpans(text_string, "**",
                new ForegroundColorSpan(getResources().getColor(R.color.link_color)),
                new UnderlineSpan(),
                new ATTOverviewTransferActivity$LicencesLink(this));

        formattedText = SpanTokensHelper.applySpans(formattedText, "##",
                new ForegroundColorSpan(getResources().getColor(R.color.link_color)),
                new UnderlineSpan(),
                new ATTOverviewTransferActivity$DateSettingsLink(this));

        formattedText = SpanTokensHelper.applySpans(formattedText, "$$",
                new ForegroundColorSpan(getResources().getColor(R.color.link_color)),
                new UnderlineSpan(),
                new ATTOverviewTransferActivity$LicenceCheckLink(this));
        text.setText(formattedText);

        // Without LinkMovementMethod the TextView does not pass touches to its clickable spans, so
        // the links would show but not respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        showBatteryLevelWarning();
    }
}
