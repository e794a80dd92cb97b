package com.bridato.syncdrive.android.model.gui.description.dto;

/**
 * Kind of media a thumbnail is built for.
 */
public enum ThumbnailLinkBuilderImpl$MediaType {
    PHOTO,
    VIDEO,
    AUDIO
}
