package com.minonia.cloudsdk.api.authentication;

/**
 * Details of a new account for IAuthenticationManager.provision. The ATP provision call and the
 * login that follows it use the user name and the account password.
 */
public class ProvisioningInfo {

    private final String mUsername;
    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final String mAccountPassword;
    private final String mPhoneNumber;

    public ProvisioningInfo(String username, String firstName, String lastName, String email,
                            String accountPassword, String phoneNumber) {
        mUsername = username;
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mAccountPassword = accountPassword;
        mPhoneNumber = phoneNumber;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getAccountPassword() {
        return mAccountPassword;
    }

    @Override
    public String toString() {
        // The password is left out.
        return String.format("username=%s firstName=%s lastName=%s email=%s phoneNumber=%s",
                mUsername, mFirstName, mLastName, mEmail, mPhoneNumber);
    }
}
