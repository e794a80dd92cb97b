package com.bridato.syncdrive.android.model.homescreen.engine;

/**
 * Which sections the home-screen engine loads and shows. The primary and secondary configs come
 * from the server configuration: each is a comma-separated list of section keys (photos, videos,
 * music, documents, albums, playlists, contacts, messages, calls, shares); when either is set, the
 * sections they name are shown and the others hidden.
 */
public interface DataSet {

    boolean hasAlbums();

    boolean hasPlaylists();

    boolean hasShares();

    boolean hasContacts();

    boolean hasImages();

    boolean hasVideos();

    boolean hasMusic();

    boolean hasDocuments();

    boolean hasCalls();

    boolean hasMessages();

    boolean isCountsEnabled();

    boolean isThumbnailsEnabled();

    void setMusicEnabled(boolean flag);

    void setDocumentsEnabled(boolean flag);

    void setPrimaryConfig(String config);

    void setSecondaryConfig(String config);
}
