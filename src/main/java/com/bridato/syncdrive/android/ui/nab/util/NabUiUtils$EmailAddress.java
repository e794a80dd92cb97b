package com.bridato.syncdrive.android.ui.nab.util;

/**
 * An e-mail address known on the device (the name of an account), with the type of that account.
 */
public class NabUiUtils$EmailAddress {

    public final String email;

    public final String accountType;

    public NabUiUtils$EmailAddress(String email, String accountType) {
        this.email = email;
        this.accountType = accountType;
    }

    @Override
    public String toString() {
        return email;
    }
}
