/*
 * Starts ShareActivity directly on the calling thread from the action's arguments. item_type picks
 * the adapter type and view mode, and the original arguments are copied into the intent with three
 * added flags. The listener then receives the share_item_dto taken from the arguments.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;

import javax.inject.Inject;

/**
 * Makes the action that opens a shared album, video collection or playlist ("item_type"
 * PICTURE_ALBUMS, COLLECTIONS or PLAYLISTS; "share_uid", "server", "share_location"): the share
 * screen lists what that share holds of the collection's kind.
 */
public class RetrieveSharedPlaylistInfoActionFactory {

    static final int ACTION_ID = 8;

    @Inject
    public RetrieveSharedPlaylistInfoActionFactory() {
    }

    public FileAction create(final Activity activity) {
        return new FileAction() {
            private Bundle arguments = new Bundle();

            @Override
            public boolean execute(Bundle args, FileActionListener listener) {
                arguments = args != null ? args : new Bundle();
                String shareUid = arguments.getString("share_uid");
                // Without an activity or a share uid, no screen is opened and false is returned.
                if (activity == null || shareUid == null) {
                    return false;
                }
                String type = arguments.getString("item_type");
                String listing;
                // The view mode is 1 for pictures and collections and 0 only for playlists. Any
                // other item_type, null included, gets the picture listing.
                byte viewMode = 1;
                if ("COLLECTIONS".equals(type)) {
                    listing = "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME";
                } else if ("PLAYLISTS".equals(type)) {
                    listing = "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME";
                    viewMode = 0;
                } else {
                    listing = "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME";
                }
                // A copy, so the added keys go into the intent but not into the bundle
                // getArguments returns.
                Bundle extras = new Bundle(arguments);
                extras.putString("adapter_type", listing);
                extras.putByte("adapter_view_mode", viewMode);
                extras.putBoolean("auto_init_data_on_create", true);
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtras(extras);
                activity.startActivity(intent);
                if (listener != null) {
                    // The result is whatever Serializable is stored under share_item_dto, or null
                    // if that key is absent.
                    listener.onFileActionResult(this, arguments.getSerializable("share_item_dto"));
                }
                return true;
            }

            @Override
            public int getActionId() {
                return ACTION_ID;
            }

            @Override
            public int getTransferType() {
                return ACTION_ID;
            }

            @Override
            public Bundle getArguments() {
                return arguments;
            }
        };
    }
}
