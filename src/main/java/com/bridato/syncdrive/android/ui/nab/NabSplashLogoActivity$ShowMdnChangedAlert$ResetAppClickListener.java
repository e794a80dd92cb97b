package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.util.NabActions;

import java.util.HashMap;
import java.util.Map;

/**
 * OK of the MDN-changed alert: the contacts backup is reset for the new number (RESET_APP with
 * newMdn and accountName); its success reloads the configuration.
 */
class NabSplashLogoActivity$ShowMdnChangedAlert$ResetAppClickListener implements DialogInterface.OnClickListener {
    final NabSplashLogoActivity$ShowMdnChangedAlert outer;

    NabSplashLogoActivity$ShowMdnChangedAlert$ResetAppClickListener(NabSplashLogoActivity$ShowMdnChangedAlert outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        NabSplashLogoActivity activity = outer.activity;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("X-SNCR-APP-ID", activity.mApiConfigManager.getAppId());
        String deviceMdn = activity.mNabUtil.getDeviceMdn();
        if (!TextUtils.isEmpty(deviceMdn)) {
            parameters.put("newMdn", deviceMdn);
            parameters.put("accountName", deviceMdn);
        }
        activity.mNabManager.getRequestHandler().makeServiceCall(NabActions.RESET_APP, parameters, activity);
    }
}
