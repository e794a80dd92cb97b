package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A warning screen. Its texts come from the intent: "TITLE" (string id) or "TITLE_FULL" (text),
 * "HEAD" (string id, a heading over the body), "BODY" (string id) or "BODY_FULL" (text), and
 * "BUTTON" (string id of the button, OK by default). The button closes the screen.
 */
public class WarningActivity extends Activity {

    protected TextView titleView;
    protected TextView headView;
    protected TextView bodyView;
    protected Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(this);
        titleView.setTextSize(20);
        headView = new TextView(this);
        headView.setTextSize(16);
        bodyView = new TextView(this);
        button = new Button(this);
        layout.addView(titleView);
        layout.addView(headView);
        layout.addView(bodyView);
        layout.addView(button);
        addButtons(layout);
        setContentView(layout);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        String title = text(extras, "TITLE_FULL", "TITLE");
        titleView.setText(title);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String head = text(extras, null, "HEAD");
        headView.setText(head);
        headView.setVisibility(TextUtils.isEmpty(head) ? View.GONE : View.VISIBLE);
        bodyView.setText(text(extras, "BODY_FULL", "BODY"));
        String buttonText = text(extras, null, "BUTTON");
        button.setText(TextUtils.isEmpty(buttonText) ? getString(android.R.string.ok) : buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked();
            }
        });
    }

    /**
     * The text under fullKey, else the string whose id is under idKey, else "".
     */
    private String text(Bundle extras, String fullKey, String idKey) {
        if (fullKey != null && extras.getString(fullKey) != null) {
            return extras.getString(fullKey);
        }
        int id = extras.getInt(idKey, 0);
        return id != 0 ? getString(id) : "";
    }

    /**
     * Lets subclasses add further buttons under the main one.
     */
    protected void addButtons(LinearLayout layout) {
    }

    protected void onButtonClicked() {
        finish();
    }
}
