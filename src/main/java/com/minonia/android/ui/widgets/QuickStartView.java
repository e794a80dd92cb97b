package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/**
 * The quick start overlay of the home screen: tips for a first-time user laid over the screen
 * until the user taps it away, once (remembered in the "quick_start" preferences). While it is
 * shown, the screen may hide it for a moment (setOverlayVisibility) and show it again.
 */
public class QuickStartView extends FrameLayout implements View.OnClickListener {

    private static final String PREFERENCES = "quick_start";
    private static final String KEY_DISMISSED = "dismissed";

    private final SharedPreferences preferences;
    private boolean showing;

    public QuickStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        TextView tips = new TextView(context);
        tips.setText(R.string.quick_start_text);
        tips.setTextColor(Color.WHITE);
        tips.setGravity(Gravity.CENTER);
        tips.setPadding(32, 32, 32, 32);
        addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        setOnClickListener(this);
        showing = !preferences.getBoolean(KEY_DISMISSED, false);
        setVisibility(showing ? VISIBLE : GONE);
    }

    /**
     * Whether the overlay is presented to the user (not yet tapped away).
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Hides (INVISIBLE, GONE) or shows again (VISIBLE) an overlay that is presented; one the user
     * tapped away stays gone.
     */
    public void setOverlayVisibility(int visibility) {
        if (showing) {
            setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View view) {
        showing = false;
        preferences.edit().putBoolean(KEY_DISMISSED, true).apply();
        setVisibility(GONE);
    }
}
