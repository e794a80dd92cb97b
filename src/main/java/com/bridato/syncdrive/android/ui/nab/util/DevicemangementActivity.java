/*
 * Shows this device's maker, model and phone number, and lets the user remove it from the contacts
 * backup account after a confirmation dialog. OK in that dialog calls removeDevice, which sends a
 * RESET_APP call with this activity as its result handler. The remove button's enabled state is
 * shared between these steps: it is turned off while the call runs and turned back on only if the
 * call fails. On success the screen closes.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Device management of the contacts backup: shows this device (model and phone number) and lets
 * the user take it off the contacts backup account (RESET_APP for this app's id).
 */
public class DevicemangementActivity extends NabBaseActivity implements NabResultHandler {

    @Inject
    NabManager mNabManager;

    @Inject
    NabUtil mNabUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_management);
        // The device number is formatted for display; when it is null or empty, the number line
        // shows the "no number" text instead.
        String mdn = mNabUtil.getDisplayMdn(mNabUtil.getDeviceMdn());
        ((TextView) findViewById(R.id.device_management_name)).setText(Build.MANUFACTURER + " " + Build.MODEL);
        ((TextView) findViewById(R.id.device_management_number)).setText(TextUtils.isEmpty(mdn)
                ? getString(R.string.device_management_no_number) : mdn);
        findViewById(R.id.device_management_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder makes the dialog belong to this screen; the cancel button has no
                // listener, so it only dismisses the dialog.
                new NabCustomAlertDialogBuilder(DevicemangementActivity.this)
                        .setTitle(R.string.device_management_remove_title)
                        .setMessage(R.string.device_management_remove_message)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDevice();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
            }
        });
    }

    final void removeDevice() {
        // Disabling the button first stops a second tap from sending a second RESET_APP while the
        // first is still pending.
        findViewById(R.id.device_management_remove).setEnabled(false);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The app id comes from mApiConfigManager, a field inherited from NabBaseActivity, and is
        // sent under this header key.
        parameters.put("X-SNCR-APP-ID", mApiConfigManager.getAppId());
        mNabManager.getRequestHandler().makeServiceCall(NabActions.RESET_APP, parameters, this);
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> results) {
        // The button stays disabled, since the screen is closed right after the toast.
        Toast.makeText(this, R.string.device_management_removed, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onNabCallFail(NabException e) {
        // The button is re-enabled so the user can retry, and ErrorDisplayer shows the text for
        // the error's code unless the screen is finishing.
        findViewById(R.id.device_management_remove).setEnabled(true);
        new ErrorDisplayer(this, mLog).showErrorDialog(e);
    }
}
