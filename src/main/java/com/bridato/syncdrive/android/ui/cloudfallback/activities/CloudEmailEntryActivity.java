/*
 * Signs the user in to the cloud account through the CloudSDK authentication manager, then opens
 * the upload or restore screen and closes itself. onCreate fills in the e-mail that last signed in
 * successfully. onResume skips the form whenever the SDK already reports access to the repository.
 * onClick checks the input, disables the button and shows progress while the sign-in runs. Each
 * outcome comes back to the UI thread to restore the button, and both the resume check and a
 * successful sign-in leave through goOn.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;

/**
 * Entry to a transfer through the cloud: the user signs in to the cloud account with its e-mail
 * address and password (skipped when the CloudSDK already holds a signed-in account), then the old
 * phone goes on to ContentUploadActivity (EXTRA_UPLOAD) and the new phone to ContentRestoreActivity.
 * EXTRA_MODE tells whether the cloud was chosen inside the phone-to-phone flow (MODE_MCT) or as the
 * cloud transfer itself (MODE_CLOUD_TRANSFER).
 */
public class CloudEmailEntryActivity extends ContentTransferBaseActivity implements View.OnClickListener {

    public static final String EXTRA_MODE = "cloud_email_entry_mode";
    public static final String EXTRA_UPLOAD = "cloud_email_entry_upload";
    public static final int MODE_MCT = 1;
    public static final int MODE_CLOUD_TRANSFER = 2;

    /** The cloud's own repository, which a transfer reads and writes. */
    private static final String DEFAULT_REPOSITORY_ID = "1";

    private EditText emailText;
    private EditText passwordText;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_email_entry);
        // A missing EXTRA_MODE counts as MODE_CLOUD_TRANSFER, so only an explicit MODE_MCT picks
        // the phone-to-phone title.
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_CLOUD_TRANSFER);
        setActionBarTitleFromResource(mode == MODE_MCT ? R.string.cloud_email_entry_title_mct
                : R.string.cloud_email_entry_title_cloud);
        setAdditionalValue("link_type", "cloud");
        emailText = (EditText) findViewById(R.id.cloud_email);
        passwordText = (EditText) findViewById(R.id.cloud_password);
        nextButton = (Button) findViewById(R.id.cloud_next_button);
        nextButton.setOnClickListener(this);
        // cloud_transfer_email is written only in the sign-in onSuccess, so the field is filled
        // with the last address that worked; this screen never saves the password.
        String email = mPreferencesEndPoint.getString("cloud_transfer_email");
        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An account already signed in is used as it is.
        if (isSignedIn()) {
            // Checked on every resume, including the first one right after onCreate, so a
            // signed-in account never sees the form.
            goOn();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cloud_next_button) {
            // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
            final String email = emailText.getText().toString().trim();
            String password = passwordText.getText().toString();
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.cloud_email_entry_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            CloudSDK sdk = CloudSDK.getInstance();
            // With no SDK instance or authentication manager there is nothing to sign in with, so
            // the failure toast is shown and the button is left enabled.
            if (sdk == null || sdk.getAuthenticationManager() == null) {
                Toast.makeText(this, R.string.cloud_email_entry_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabled so a second tap cannot start another sign-in while one runs; the success
            // runnable and onSignInFailed both enable it again.
            nextButton.setEnabled(false);
            showProgressFromResource(R.string.cloud_email_entry_signing_in);
            try {
                // Both callbacks post their view work through runOnUiThread, since the button,
                // dialog and toast must be touched on the UI thread.
                sdk.getAuthenticationManager().authenticate(EAuthenticationKey.LOGIN, email, password,
                        new IAuthenticationManager.IAuthenticationCallback() {
                            @Override
                            public void onSuccess(IAuthenticationInfo authenticationInfo) {
                                // Saved before the hop to the UI thread; email is the trimmed
                                // value captured for this callback.
                                mPreferencesEndPoint.putString("cloud_transfer_email", email);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        nextButton.setEnabled(true);
                                        goOn();
                                    }
                                });
                            }

                            @Override
                            public void onError(AuthenticationException authenticationException) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSignInFailed();
                                    }
                                });
                            }
                        });
            } catch (AuthenticationException e) {
                // This exception is thrown by authenticate itself on the UI thread, so it is
                // handled directly without runOnUiThread.
                onSignInFailed();
            }
        }
    }

    private void onSignInFailed() {
        dismissProgressDialog();
        nextButton.setEnabled(true);
        Toast.makeText(this, R.string.cloud_email_entry_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * True when the CloudSDK holds an account with access to its own repository.
     */
    private static boolean isSignedIn() {
        CloudSDK sdk = CloudSDK.getInstance();
        // Each step may be null and any null gives false instead of throwing; for example a
        // manager with no authentication info means not signed in.
        IAuthenticationManager manager = sdk == null ? null : sdk.getAuthenticationManager();
        IAuthenticationInfo info = manager == null ? null : manager.getAuthenticationInfo();
        return info != null && info.getAccessInfo(DEFAULT_REPOSITORY_ID) != null;
    }

    private void goOn() {
        // A missing EXTRA_UPLOAD counts as false, so the default target is ContentRestoreActivity.
        launchActivity(getIntent().getBooleanExtra(EXTRA_UPLOAD, false)
                ? ContentUploadActivity.class : ContentRestoreActivity.class);
        // Finishing removes this screen, so going back from the next screen does not return to the
        // sign-in form.
        finish();
    }

    @Override
    protected Object getScreenTag() {
        return "MCT_CloudEmailEntry";
    }
}
