package com.bridato.syncdrive.android.model.gui.description.dto;

import android.text.TextUtils;

/**
 * The thumbnail link of a resource of a share: the thumbnail address the share gives for the
 * resource when it gives one (with the size asked as tw/th), else the vault thumbnail of the
 * resource's content token.
 */
public class ShareThumbnailLinkBuilder extends ThumbnailLinkBuilderImpl {

    private final String thumbnailUrl;

    /**
     * @param userAgent        the user agent the thumbnail request is sent with
     * @param clientIdentifier the client the thumbnail request names
     * @param thumbnailUrl     the share's thumbnail address for the resource, or null
     */
    public ShareThumbnailLinkBuilder(String serverUrl, String userAgent, String clientIdentifier, String version,
            String path, int quality, String format, String thumbnailUrl, String contentToken, int width, int height,
            ThumbnailLinkBuilderImpl$MediaType mediaType) {
        super(serverUrl, null, null, path, format, quality, version, contentToken, width, height, mediaType);
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String getPreviewLink(int width, int height) {
        if (TextUtils.isEmpty(thumbnailUrl)) {
            return super.getPreviewLink(width, height);
        }
        String separator = thumbnailUrl.indexOf('?') >= 0 ? "&" : "?";
        return thumbnailUrl + separator + "tw=" + width + "&th=" + height;
    }

    @Override
    public boolean isContentTokenNull() {
        return TextUtils.isEmpty(thumbnailUrl) && super.isContentTokenNull();
    }
}
