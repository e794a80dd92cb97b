package com.bridato.syncdrive.android.ui.atp;

/**
 * What the sign-in screen's background thread asks the sign-in server for.
 */
enum AbstractAtpAuthActivity$AuthType {
    AUTH,
    PROVISION,
    FORGOT_PASSWORD,
    CHANGE_PASSWORD
}
