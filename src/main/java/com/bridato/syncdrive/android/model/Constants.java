package com.bridato.syncdrive.android.model;

/**
 * The app's constant holder (keys, actions, request codes), implemented by the classes that use
 * the constants. The constants are those of the CloudSDK's own holder, joined here so the app's
 * classes name one set; the auth response stages are com.minonia.cloudsdk.impl.Constants.AuthResponseStage.
 */
public interface Constants extends com.minonia.cloudsdk.impl.Constants {
}
