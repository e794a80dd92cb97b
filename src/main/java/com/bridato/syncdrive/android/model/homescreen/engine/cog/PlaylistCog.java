/*
 * Turns the playlist definitions fetched by CollectionCog's load into Playlist objects grouped by
 * the time interval their date falls in. The query uses the "PLAYLISTS" item type, and each
 * playlist gets a song-group description item and up to four thumbnails from buildThumbnails.
 * Results are read through getPlaylists and pile up across load calls on the same instance.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinition;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultContract$File;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistCog extends CollectionCog {

    static final String TAG3 = "Homescreen." + PlaylistCog.class.getSimpleName();
    /**
     * Keyed by Utils.getIntervalOf of each playlist's date; each list keeps the order in which the
     * definitions arrived.
     */
    final Map<TimeInterval, List<Playlist>> playlists;

    public PlaylistCog(Context context, Log log, PlaylistDefinitionManager definitionManager, QueryMapper queryMapper, VaultContract vaultContract,
            ApiConfigManager configManager, ThumbnailCacheManager thumbnailCacheManager, RemoteDescriptionFactory descriptionFactory, int pageSize) {
        // The given page size is passed to the superclass, so each load requests and keeps at most
        // that many playlists.
        super(context, log, definitionManager, queryMapper, vaultContract, configManager, thumbnailCacheManager, descriptionFactory, pageSize);
        playlists = new HashMap<TimeInterval, List<Playlist>>();
    }

    /**
     * Keeps at most pageSize playlists and returns how many it kept. With pageSize 3 and five
     * valid definitions, it builds three playlists and breaks. Definitions with no items or a zero
     * count are skipped and do not count toward the limit.
     */
    @Override protected final int processDefinitions(List<PlaylistDefinition> definitions, final VaultContract$File fileTable, final int pageSize,
            final Cog$Callback callback) {
        int c = 0;
        for (PlaylistDefinition definition : definitions) {
            int count;
            Playlist playlist;
            if (!definition.getItems().isEmpty() && (count = Integer.valueOf(definition.getCount()).intValue()) != 0) {
                Date date = definition.getDate();
                String name = definition.getName();
                SongGroupsDescriptionItem descriptionItem = descriptionFactory.createSongGroupsDescriptionItem(definition);
                playlist = new Playlist(name, count, date, definition.getId(), buildThumbnails(definition.getThumbnailPaths(), fileTable),
                        descriptionItem);
            } else {
                playlist = null;
            }
            if (playlist != null) {
                // A playlist with no matching interval is left out of the map, but it is still
                // counted and still reported to the callback.
                TimeInterval interval = Utils.getIntervalOf(playlist.getDate());
                if (interval != null) {
                    if (!playlists.containsKey(interval)) {
                        playlists.put(interval, new ArrayList<Playlist>());
                    }
                    playlists.get(interval).add(playlist);
                }
                c++;
                if (callback != null) {
                    callback.onItemProcessed();
                }
            }
            if (c == pageSize) {
                break;
            }
        }
        return c;
    }

    @Override protected final String getItemType() {
        // Item type sent in the list query, so the fetched definitions are playlists.
        return "PLAYLISTS";
    }

    /**
     * Returns the map itself, so callers also see playlists added by later loads.
     */
    public final Map<TimeInterval, List<Playlist>> getPlaylists() {
        return this.playlists;
    }
}
