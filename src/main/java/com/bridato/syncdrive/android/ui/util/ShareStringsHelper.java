/*
 * Builds a group's title from its count, type and sub-type. Images and videos among files or
 * playlists get their own localized plural, other files get the file plural, and any other type
 * gets a plain count followed by its sub-type and type.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Texts of shares: the title of a group of shared resources, its count with the kind, for example
 * "3 photos", "2 videos" or "4 files".
 */
@Singleton
public class ShareStringsHelper {

    private final Context context;

    @Inject
    public ShareStringsHelper(Context context) {
        this.context = context;
    }

    public final String getGroupTitle(ResourceGroup group) {
        int count = group.getCount();
        String type = group.getType();
        String subType = group.getSubType();
        // This is checked before the plain "file" case, so a file with sub-type image counts as a
        // photo; a playlist of another sub-type falls through to the end.
        if (("file".equals(type) || "playlist".equals(type)) && "image".equals(subType)) {
            return context.getResources().getQuantityString(R.plurals.photo_count, count, count);
        } else if (("file".equals(type) || "playlist".equals(type)) && "video".equals(subType)) {
            return context.getResources().getQuantityString(R.plurals.video_count, count, count);
        } else if ("file".equals(type)) {
            return context.getResources().getQuantityString(R.plurals.file_count, count, count);
        }
        // For example, type "album", sub-type "music" and count 2 give "2 music album", while a
        // null type and an empty sub-type give just the number.
        StringBuilder title = new StringBuilder().append(count);
        if (subType != null && subType.length() > 0) {
            title.append(' ').append(subType);
        }
        if (type != null) {
            title.append(' ').append(type);
        }
        return title.toString();
    }
}
