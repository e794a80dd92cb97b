/*
 * Kinds of home-screen item; each Base subclass passes one to its constructor.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

public enum ContainerType {
    interval,
    contacts,
    calls,
    messages,
    albums,
    playlist,
    images,
    videos,
    music,
    documents,
    shares,
    none
}
