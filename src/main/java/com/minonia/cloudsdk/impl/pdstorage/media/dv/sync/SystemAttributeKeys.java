/*
 * Holds the fixed string keys for system attributes such as dates, MIME type, dimensions, audio
 * tags, favorite and timeline date.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

/**
 * Interface fields are implicitly public static final, so any code can read these keys or inherit
 * them by implementing the interface.
 */
public interface SystemAttributeKeys {
    String SYSTEM_ATTRIBUTE_KEY_CREATION_DATE = "Creation-Date";

    String SYSTEM_ATTRIBUTE_KEY_MIME_TYPE = "Mime-Type";

    String SYSTEM_ATTRIBUTE_KEY_TITLE = "Title";

    String SYSTEM_ATTRIBUTE_KEY_WIDTH = "Width";

    String SYSTEM_ATTRIBUTE_KEY_HEIGHT = "Height";

    String SYSTEM_ATTRIBUTE_KEY_ARTIST = "Artist";

    String SYSTEM_ATTRIBUTE_KEY_ALBUM = "Album";

    String SYSTEM_ATTRIBUTE_KEY_TRACK = "Track";

    String SYSTEM_ATTRIBUTE_KEY_GENRE = "Genre";

    String SYSTEM_ATTRIBUTE_KEY_DURATION = "Duration";

    String SYSTEM_ATTRIBUTE_KEY_FAVORITE = "Favorite";

    String SYSTEM_ATTRIBUTE_KEY_TIMELINE_DATE = "Timeline-Date";
}
