package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Addresses a cloud song or movie is played (or fetched for offline use) from: its alternate on the
 * content server in the configured audio or video format.
 */
@Singleton
public class PlayableUrlHelper {

    private final ApiConfigManager apiConfigManager;

    @Inject
    public PlayableUrlHelper(ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
    }

    public final String getSongUrl(String contentToken) {
        return apiConfigManager.getContentServerUrl() + "alternate/" + contentToken + "/"
                + apiConfigManager.getAudioAlternateFormat();
    }

    public final String getMovieUrl(String contentToken) {
        return apiConfigManager.getContentServerUrl() + "alternate/" + contentToken + "/"
                + apiConfigManager.getAlternateFormat();
    }
}
