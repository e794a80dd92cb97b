/*
 * Click span put on the terms-and-conditions text by makeTermsAndConditionsClickable; a tap opens
 * the terms of service through the activity's launcher with the application context.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.text.style.ClickableSpan;
import android.view.View;

class NabSplashLogoActivity$TermsOfServiceLinkSpan extends ClickableSpan {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$TermsOfServiceLinkSpan(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View widget) {
        activity.mActivityLauncher.launchTermsOfService(activity.getApplicationContext());
    }
}
