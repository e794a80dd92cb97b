package com.bridato.syncdrive.android.model.gui.description.dto;

import android.text.TextUtils;

/**
 * Builds the address of a vault thumbnail: {server}thumbnail/{contentToken}?tw=W&th=H, plus the
 * format, quality and version when configured. The user id, token and path (the local folder the
 * thumbnails are kept in) are kept for the request that loads the link.
 */
public class ThumbnailLinkBuilderImpl {

    private final String serverUrl;

    private final String userUid;

    private final String token;

    private final String path;

    private final String format;

    private final int quality;

    private final String version;

    private final String contentToken;

    private final int width;

    private final int height;

    private final ThumbnailLinkBuilderImpl$MediaType mediaType;

    public ThumbnailLinkBuilderImpl(String serverUrl, String userUid, String token, String path, String format, int quality,
            String version, String contentToken, int width, int height, ThumbnailLinkBuilderImpl$MediaType mediaType) {
        this.serverUrl = serverUrl;
        this.userUid = userUid;
        this.token = token;
        this.path = path;
        this.format = format;
        this.quality = quality;
        this.version = version;
        this.contentToken = contentToken;
        this.width = width;
        this.height = height;
        this.mediaType = mediaType;
    }

    /**
     * The link at the size given at construction.
     */
    public String getThumbnailLink() {
        return getPreviewLink(width, height);
    }

    /**
     * The link at the given size; null without a content token or server.
     */
    public String getPreviewLink(int width, int height) {
        if (isContentTokenNull() || TextUtils.isEmpty(serverUrl)) {
            return null;
        }
        StringBuilder link = new StringBuilder(serverUrl);
        if (!serverUrl.endsWith("/")) {
            link.append('/');
        }
        link.append("thumbnail/").append(contentToken).append("?tw=").append(width).append("&th=").append(height);
        if (!TextUtils.isEmpty(format)) {
            link.append("&format=").append(format);
        }
        if (quality > 0) {
            link.append("&quality=").append(quality);
        }
        if (!TextUtils.isEmpty(version)) {
            link.append("&version=").append(version);
        }
        return link.toString();
    }

    public boolean isContentTokenNull() {
        return contentToken == null;
    }

    public String getContentToken() {
        return contentToken;
    }

    public String getUserUid() {
        return userUid;
    }

    /**
     * The user's token, sent with the request that loads the link.
     */
    public String getToken() {
        return token;
    }

    public ThumbnailLinkBuilderImpl$MediaType getMediaType() {
        return mediaType;
    }
}
