package com.bridato.syncdrive.android.model.homescreen.engine;

/**
 * Marker interface shared by the home-screen cogs.
 */
public interface Constants {
}
