package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A question screen with an action and a cancel button, opened from a background transfer. The
 * intent carries "id" and the string ids "title", "message", "actionbuttontext" and
 * "cancelbuttontext"; the click listeners are registered beforehand under the same id with
 * setListeners. Each button runs its listener once and closes the screen; back counts as cancel.
 */
public class AlertActivity extends Activity {

    private static final Map<String, View.OnClickListener[]> LISTENERS = new HashMap<String, View.OnClickListener[]>();

    private String id;

    /**
     * Registers the listeners of the alert with this id, replacing any earlier ones.
     */
    public static void setListeners(String id, View.OnClickListener actionListener,
            View.OnClickListener cancelListener) {
        synchronized (LISTENERS) {
            LISTENERS.put(id, new View.OnClickListener[] {actionListener, cancelListener});
        }
    }

    private static View.OnClickListener[] takeListeners(String id) {
        synchronized (LISTENERS) {
            return LISTENERS.remove(id);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setTextSize(20);
        TextView messageView = new TextView(this);
        Button actionButton = new Button(this);
        Button cancelButton = new Button(this);
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(actionButton);
        layout.addView(cancelButton);
        setContentView(layout);

        int title = getIntent().getIntExtra("title", 0);
        if (title != 0) {
            titleView.setText(title);
            setTitle(title);
        }
        int message = getIntent().getIntExtra("message", 0);
        if (message != 0) {
            messageView.setText(message);
        }
        int action = getIntent().getIntExtra("actionbuttontext", 0);
        actionButton.setText(action != 0 ? getString(action) : getString(android.R.string.ok));
        int cancel = getIntent().getIntExtra("cancelbuttontext", 0);
        cancelButton.setText(cancel != 0 ? getString(cancel) : getString(android.R.string.cancel));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(0, v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(1, v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        answer(1, null);
    }

    /**
     * Runs the action (0) or cancel (1) listener registered for this alert and closes it.
     */
    void answer(int which, View v) {
        View.OnClickListener[] listeners = id != null ? takeListeners(id) : null;
        if (listeners != null && listeners[which] != null) {
            listeners[which].onClick(v);
        }
        finish();
    }
}
