package com.bridato.syncdrive.android.model.homescreen;

/**
 * Marker interface shared by the home-screen engine and its observers.
 */
public interface HomeScreenConstants {
}
