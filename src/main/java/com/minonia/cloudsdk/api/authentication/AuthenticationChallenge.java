package com.minonia.cloudsdk.api.authentication;

/**
 * Present a challenge to the user, to check if he is authorized to receive the password.
 *
 */
public class AuthenticationChallenge {
    /**
     * Delivered through IForgotPasswordCallback.onSuccess. Its type is what resetPassword takes
     * back together with the user's response code.
     */
    private EAuthenticationChallengeType mType;
    private String mId;
    private String mContent;

    public EAuthenticationChallengeType getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public String getContent() {
        return mContent;
    }
}
