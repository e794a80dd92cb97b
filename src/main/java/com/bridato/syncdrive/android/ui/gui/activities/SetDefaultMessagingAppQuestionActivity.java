package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;

/**
 * Explains that the app must be the default messaging app for a while to write the messages it
 * restores or receives (extra messages_count: how many), and asks the system to make it so. Answers
 * RESULT_OK once the app is the default messaging app, RESULT_CANCELED otherwise.
 */
public class SetDefaultMessagingAppQuestionActivity extends BaseActivity implements View.OnClickListener {

    static final int REQUEST_CHANGE_DEFAULT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.set_default_messaging_app_question);
        int count = getIntent().getIntExtra("messages_count", -1);
        TextView message = (TextView) findViewById(R.id.default_app_message);
        String appName = getString(R.string.app_name);
        message.setText(count >= 0 ? getString(R.string.default_app_question_count, appName, count)
                : getString(R.string.default_app_question, appName));
        findViewById(R.id.default_app_ok_button).setOnClickListener(this);
        findViewById(R.id.default_app_cancel_button).setOnClickListener(this);
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.default_app_ok_button) {
            if (isDefaultMessagingApp()) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                startActivityForResult(intent, REQUEST_CHANGE_DEFAULT);
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private boolean isDefaultMessagingApp() {
        return Build.VERSION.SDK_INT < 19 || getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANGE_DEFAULT) {
            setResult(isDefaultMessagingApp() ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        // Also asked during a content transfer, which runs without the cloud app's start.
        return true;
    }

    @Override
    protected Object getScreenTag() {
        return "DefaultMessagingAppQuestion";
    }
}
