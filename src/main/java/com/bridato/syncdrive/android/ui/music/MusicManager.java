package com.bridato.syncdrive.android.ui.music;

import android.app.Activity;

import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's music section: the screen the navigation opens for music.
 */
@Singleton
public class MusicManager {

    @Inject
    public MusicManager() {
    }

    public Class<? extends Activity> getMusicActivityClass() {
        return MusicViewPager.class;
    }
}
