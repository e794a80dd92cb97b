package com.minonia.cloudsdk.api.authentication;

/**
 * Kind of an AuthenticationChallenge, handed back to resetPassword with the user's answer.
 */
public enum EAuthenticationChallengeType {
}
