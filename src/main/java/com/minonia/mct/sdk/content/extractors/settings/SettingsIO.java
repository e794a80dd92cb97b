package com.minonia.mct.sdk.content.extractors.settings;

import com.minonia.mct.sdk.engines.ExtractionEngine;
import com.minonia.mct.sdk.interfaces.ContentProgress;

/**
 * Reader of one settings category of the device (applications, bookmarks, ringtones, user
 * dictionary, Wi-Fi networks). The extraction engine runs each one in turn; the category's
 * entries are then available from the reader's getter.
 */
public interface SettingsIO {
    void extract(ContentProgress progress, ExtractionEngine engine);
}
